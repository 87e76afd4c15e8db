/*
 * Puts a 200 by 100 bitmap in a PhotoView, lays it out, and checks the scale after gestures. A
 * double tap from 1 goes to MID_SCALE, a zoomTo past the maximum stops at MAX_SCALE, and a double
 * tap from there returns to MIN_SCALE. doubleTap sends two down and up pairs at one point, 50 ms
 * apart. The second pair has its own downTime 100 ms later, so they read as two taps.
 */
package com.albevel.app.widget.photozoom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest {

	private static void doubleTap(PhotoView view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
		for (int i = 0; i < 4; i++) {
			long down = i < 2 ? t : t + 100;
			view.dispatchTouchEvent(MotionEvent.obtain(down, t + 50 * i, actions[i], x, y, 0));
		}
	}

	@Test
	public void doubleTapAndZoomToChangeTheScale() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PhotoView photo = new PhotoView(activity, null);
		photo.setImageDrawable(new BitmapDrawable(activity.getResources(),
				Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
		activity.setContentView(photo);
		shadowOf(Looper.getMainLooper()).idle();
		// The view's centre serves as the focus point for every gesture.
		float x = photo.getWidth() / 2f, y = photo.getHeight() / 2f;
		// Before any gesture the image sits at scale 1.
		assertEquals(1f, photo.getScale(), 0.001f);

		doubleTap(photo, x, y);
		assertEquals(PhotoViewAttacher.MID_SCALE, photo.getScale(), 0.001f);
		// 超出最大倍数时限制为最大倍数
		photo.zoomTo(5f, x, y);
		assertEquals(PhotoViewAttacher.MAX_SCALE, photo.getScale(), 0.001f);
		doubleTap(photo, x, y);
		assertEquals(PhotoViewAttacher.MIN_SCALE, photo.getScale(), 0.001f);
	}
}

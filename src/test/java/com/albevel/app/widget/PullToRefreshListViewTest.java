/*
 * Checks PullToRefreshListView: a short pull snaps back without refreshing, and a long pull
 * refreshes and shows the header. onRefreshComplete then hides the header again. drag sends a
 * down, a single move and an up that share one downTime, so the view sees one gesture;
 * PullToRefreshBaseTest reuses it. The header's hidden height is read from its negative top
 * padding once the list is laid out.
 */
package com.albevel.app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

	/** Down, a move down to the given y, up: the gesture a user pulls the list with. */
	public static void drag(View view, float fromY, float toY) {
		// All three events share downTime t, with event times stepping by 10 ms.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	@Test
	public void pullPastTheHeaderRefreshesAndCompleteHidesTheHeader() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView list = new PullToRefreshListView(activity, null);
		list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
		int[] refreshes = {0};
		list.setOnRefreshListener(() -> refreshes[0]++);
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
		View head = list.getChildAt(0);
		// The header is hidden by a top padding equal to minus its height, so negating that
		// padding gives the height.
		int height = -head.getPaddingTop();
		assertTrue(height > 0);

		// 手指移动距离的一半才是头部拉出的高度：拉出不足头部高度，松开不刷新
		drag(list, 10, 10 + height);
		assertEquals(0, refreshes[0]);
		// Padding back at minus the height means the header is hidden again.
		assertEquals(-height, head.getPaddingTop());

		// A move of 2*height+20 pulls the header out by height+10, which is past its height.
		// Release therefore refreshes once and sets the padding to 0, showing the whole header.
		drag(list, 10, 10 + 2 * height + 20);
		assertEquals(1, refreshes[0]);
		assertEquals(0, head.getPaddingTop());

		// Completing the refresh returns the padding to minus the height.
		list.onRefreshComplete();
		assertEquals(-height, head.getPaddingTop());
	}
}

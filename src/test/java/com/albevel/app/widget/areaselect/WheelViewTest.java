/*
 * Checks a five-row WheelView of text items. Setting the current item fires the changing listener
 * once with the old and new index, and an index past the last item fires nothing. A touch drag
 * just over one row upward advances the selection by one. A second test builds the area picker
 * with one province and no chosen id, and expects the current province to be the entry named
 * "---".
 */
package com.albevel.app.widget.areaselect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.albevel.app.bean.FindDoctorEntity.Area;
import com.albevel.app.util.popupwindow.AreaSelectUtil;
import com.albevel.app.widget.areaselect.adapter.ArrayWheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	@Test
	public void settingAndDraggingReportTheChangedItem() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WheelView wheel = new WheelView(activity, null);
		wheel.setVisibleItems(5);
		wheel.setViewAdapter(new ArrayWheelAdapter<>(activity, new String[]{"---", "北京", "天津", "河北", "山西"}));
		List<int[]> changes = new ArrayList<>();
		// The listener records each old and new index pair in the order it fires.
		wheel.addChangingListener((w, oldValue, newValue) -> changes.add(new int[]{oldValue, newValue}));
		activity.setContentView(wheel);
		// Idling lays the wheel out, giving it the height the drag step divides into rows.
		shadowOf(Looper.getMainLooper()).idle();

		wheel.setCurrentItem(2);
		// 9 is past the five items, so no change is reported and the current item stays at 2.
		wheel.setCurrentItem(9);
		assertEquals(1, changes.size());
		assertArrayEquals(new int[]{0, 2}, changes.get(0));

		// 向上拖过一行，当前项加一，并显示在中间
		int row = wheel.getHeight() / 5;
		long t = SystemClock.uptimeMillis();
		// The touch starts 3 rows down and ends 5 px above 2 rows, a move of one row plus 5 px
		// upward. The item goes from 2 to 3, and the middle child at index 2 shows the fourth
		// entry.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 3 * row, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 2 * row - 5, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 2 * row - 5, 0));
		assertEquals(2, changes.size());
		assertArrayEquals(new int[]{2, 3}, changes.get(1));
		assertEquals("河北", ((TextView) wheel.getChildAt(2)).getText().toString());
	}

	@Test
	public void areaPickerWithNoChosenIdTakesTheFirst() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AreaSelectUtil picker = new AreaSelectUtil(activity, activity.getWindow().getDecorView());
		ArrayList<Area> provinces = picker.handleAreaData(JSON.parseArray("[{id: '11', name: '北京'}]"));
		// A null chosen id makes the picker fall back to its first entry.
		picker.initAreaData(2, provinces, null);
		assertEquals("---", picker.getmCurrentProvince().getName());
	}
}

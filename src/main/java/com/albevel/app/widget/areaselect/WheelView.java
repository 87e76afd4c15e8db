/*
 * A vertical selector that rebuilds its children around the current item on each change.
 * setCurrentItem validates the index, rebuilds and notifies change listeners; onTouchEvent turns
 * drag distance into whole rows for setCurrentItem and brackets each drag with scroll start and
 * finish callbacks.
 */
package com.albevel.app.widget.areaselect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.albevel.app.widget.areaselect.adapter.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件：以当前项为中心显示visibleItems个项，上下拖动按拖过的行数切换当前项
 */
public class WheelView extends LinearLayout {
	private int visibleItems = 5;
	private int currentItem = 0;
	private WheelViewAdapter viewAdapter;

	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	private float lastTouchedY;
	private boolean isScrollingPerformed;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * 设置显示的项数
	 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuildItems();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		rebuildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项，超出范围时忽略；改变时通知 OnWheelChangedListener
	 */
	public void setCurrentItem(int index) {
		// An unchanged index returns early, so listeners only hear real changes.
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		rebuildItems();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	// 重建显示的项，超出数据范围的位置显示空项
	private void rebuildItems() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		// Centers the current item: with 5 visible and current 0, positions -2 and -1 are empty
		// items and 0 is third. With an even count the current item sits just below the middle.
		int first = currentItem - visibleItems / 2;
		for (int i = first; i < first + visibleItems; i++) {
			View item = i >= 0 && i < viewAdapter.getItemsCount()
					? viewAdapter.getItem(i, null, this) : viewAdapter.getEmptyItem(null, this);
			// 当前项高亮
			item.setAlpha(i == currentItem ? 1f : 0.4f);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchedY = event.getY();
				// Returning true on DOWN is needed to receive the following MOVE events.
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!isScrollingPerformed) {
					isScrollingPerformed = true;
					for (OnWheelScrollListener listener : scrollingListeners) {
						listener.onScrollingStarted(this);
					}
				}
				// Row height assumes children fill the view evenly, e.g. 250 px over 5 items is 50
				// px.
				int itemHeight = getHeight() / visibleItems;
				if (itemHeight > 0 && viewAdapter != null) {
					// 向上拖动一行，当前项加一
					int rows = (int) ((lastTouchedY - event.getY()) / itemHeight);
					if (rows != 0) {
						lastTouchedY -= rows * itemHeight;
						// Clamped to the data range, so dragging past either end stops at the
						// first or last item.
						setCurrentItem(Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, currentItem + rows)));
					}
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (isScrollingPerformed) {
					isScrollingPerformed = false;
					for (OnWheelScrollListener listener : scrollingListeners) {
						listener.onScrollingFinished(this);
					}
				}
				return true;
		}
		return super.onTouchEvent(event);
	}
}

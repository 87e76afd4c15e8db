/*
 * A ListView version of PullToRefreshBase. It tells the base whether the list is at its top or
 * bottom from the first and last visible children. As its own scroll listener, it reports when the
 * list comes to rest with its last rows in view.
 */
package com.albevel.app.widget.refreshable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新的ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private boolean mLastItemVisible;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This must come after super, because the ListView is created inside the base constructor.
		getRefreshableView().setOnScrollListener(this);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		// Gives the list the standard android.R.id.list id.
		lv.setId(android.R.id.list);
		// 列表头部占位，数据从第1行开始
		lv.addHeaderView(new FrameLayout(context), null, false);
		return lv;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, with 21 items, the first at 15 and 5 visible, 20 >= 20 holds, so the
		// last-but-one row in view counts as the end.
		mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Reports only when scrolling stops, not on every scroll frame.
		if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible && mOnLastItemVisibleListener != null) {
			mOnLastItemVisibleListener.onLastItemVisible();
		}
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		Adapter adapter = lv.getAdapter();
		// An empty or adapterless list can be pulled from either end.
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		// Position 1 is allowed because the placeholder header takes position 0.
		if (lv.getFirstVisiblePosition() <= 1) {
			View first = lv.getChildAt(0);
			if (first != null) {
				return first.getTop() >= lv.getPaddingTop();
			}
		}
		return false;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		Adapter adapter = lv.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int lastVisible = lv.getLastVisiblePosition();
		if (lastVisible >= lv.getCount() - 2) {
			// The child index is the adapter position minus the first visible position.
			View last = lv.getChildAt(lastVisible - lv.getFirstVisiblePosition());
			if (last != null) {
				// Ready only when the last child's bottom is inside the bottom padding.
				return last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
			}
		}
		return false;
	}
}

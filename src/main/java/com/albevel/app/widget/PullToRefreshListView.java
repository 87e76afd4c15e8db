/*
 * A ListView with a hidden header row that a downward drag from the top reveals; dragging past the
 * header's height and releasing fires OnRefreshListener. onScroll tracks the first visible
 * position, onTouchEvent turns drag distance into header padding and a state, and
 * changeHeaderViewByState shows that state. The list stays in REFRESHING, ignoring further pulls,
 * until the caller calls onRefreshComplete directly or through loadingEnd or dataLoadingFailed.
 */
package com.albevel.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albevel.app.R;
import com.albevel.app.util.DateTimeUtil;

/**
 * 下拉刷新列表：第0行为下拉头部，下拉超过头部高度后松开即触发刷新
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	// 手指移动距离与头部下拉距离的比例
	private static final int RATIO = 2;

	private LinearLayout headView;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private ProgressBar progressBar;
	/**
	 * Natural header height in pixels, measured once in init.
	 */
	private int headContentHeight;

	private int firstItemIndex;
	private int startY;
	/**
	 * Set once a drag began with the header row at the top; cleared on release.
	 */
	private boolean isRecored;
	private int state = DONE;
	private boolean headViewEnabled = true;
	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 10 dp of padding around the text block.
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		headView = new LinearLayout(context);
		headView.setGravity(Gravity.CENTER);

		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);
		headView.addView(progressBar);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding(pad, pad, pad, pad);
		tipsTextView = new TextView(context);
		tipsTextView.setText("下拉可以刷新");
		lastUpdatedTextView = new TextView(context);
		lastUpdatedTextView.setText(context.getString(R.string.pull_to_refresh_update)
				+ DateTimeUtil.getCurrentDate(DateTimeUtil.dateFormatYMDHMS));
		texts.addView(tipsTextView);
		texts.addView(lastUpdatedTextView);
		headView.addView(texts);

		// 测量头部高度，用负的上内边距隐藏头部
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Measured with UNSPECIFIED specs because the header has not been laid out yet.
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);

		// Not selectable, so the header never takes clicks or focus.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);
	}

	/**
	 * 是否启用下拉刷新头部
	 */
	public void setHeadView(boolean enabled) {
		headViewEnabled = enabled;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Position 0 is the header, so 0 means the list is at its very top.
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 下拉刷新只需要记录首项位置
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (headViewEnabled) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A gesture starting mid-list is not recorded here; the MOVE branch picks it
					// up once the list reaches the top.
					if (firstItemIndex == 0 && !isRecored) {
						startY = (int) event.getY();
						isRecored = true;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					int tempY = (int) event.getY();
					if (!isRecored && firstItemIndex == 0) {
						isRecored = true;
						startY = tempY;
					}
					if (isRecored && state != REFRESHING) {
						// Halved finger travel: a 200 px drag gives pull 100; with an 80 px header
						// the top padding becomes 20 and the state RELEASE_TO_REFRESH.
						int pull = (tempY - startY) / RATIO;
						if (pull > 0) {
							headView.setPadding(0, pull - headContentHeight, 0, 0);
							changeHeaderViewByState(pull >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
						} else {
							// Dragging back above the start point hides the header again.
							changeHeaderViewByState(DONE);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Only a release past the threshold starts a refresh; a shorter pull collapses
					// the header.
					if (state == RELEASE_TO_REFRESH) {
						changeHeaderViewByState(REFRESHING);
						if (refreshListener != null) {
							refreshListener.onRefresh();
						}
					} else if (state == PULL_TO_REFRESH) {
						changeHeaderViewByState(DONE);
					}
					isRecored = false;
					break;
			}
		}
		// Always passed on, so normal list scrolling continues during a pull.
		return super.onTouchEvent(event);
	}

	// 根据状态更新头部显示
	private void changeHeaderViewByState(int newState) {
		state = newState;
		progressBar.setVisibility(newState == REFRESHING ? View.VISIBLE : View.GONE);
		switch (newState) {
			case RELEASE_TO_REFRESH:
				tipsTextView.setText("松开可以刷新");
				break;
			case PULL_TO_REFRESH:
				tipsTextView.setText("下拉可以刷新");
				break;
			case REFRESHING:
				// Zero padding keeps the whole header in view while refreshing.
				headView.setPadding(0, 0, 0, 0);
				tipsTextView.setText("正在刷新...");
				break;
			default:
				// DONE, and any unknown state, pulls the header back above the top.
				headView.setPadding(0, -headContentHeight, 0, 0);
				tipsTextView.setText("下拉可以刷新");
				break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * 刷新完成，更新最近更新时间
	 */
	public void onRefreshComplete(String update) {
		lastUpdatedTextView.setText(update);
		onRefreshComplete();
	}

	public void onRefreshComplete() {
		changeHeaderViewByState(DONE);
	}

	/**
	 * 加载完成：隐藏底部进度条，下拉刷新(2)或重新加载(4)时收起头部并回到顶部
	 */
	public static void loadingEnd(Context context, PullToRefreshListView listView, ProgressBar progress, int action) {
		progress.setVisibility(View.GONE);
		// Action codes 2 and 4 collapse the header; 2 also stamps the update time. Other values
		// only hide the progress bar.
		if (action == 2) {
			listView.onRefreshComplete(context.getString(R.string.pull_to_refresh_update)
					+ DateTimeUtil.getCurrentDate(DateTimeUtil.dateFormatYMDHMS));
			listView.setSelection(0);
		} else if (action == 4) {
			listView.onRefreshComplete();
			listView.setSelection(0);
		}
	}

	/**
	 * 加载失败：状态置为可加载更多(1)以便滚动到底部时重试，并收起刷新头部
	 */
	public static void dataLoadingFailed(Context context, PullToRefreshListView listView, TextView more,
										 ProgressBar progress, int action) {
		listView.setTag(1);
		more.setText("加载失败，请重试");
		progress.setVisibility(View.GONE);
		// Codes 2 and 4 collapse the header as in loadingEnd, but the update time is left as it
		// was.
		if (action == 2 || action == 4) {
			listView.onRefreshComplete();
		}
	}
}

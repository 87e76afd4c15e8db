/*
 * A vertical LinearLayout that stacks a header LoadingLayout, the subclass's scrolling view and a
 * footer LoadingLayout, with both loading layouts starting at zero height. onInterceptTouchEvent
 * uses tryStartDrag to decide when a vertical drag has begun at the list's start or end.
 * onTouchEvent then feeds each move to pullEvent, which grows the current layout and switches
 * between PULL_TO_REFRESH and RELEASE_TO_REFRESH. Lifting the finger in RELEASE_TO_REFRESH enters
 * REFRESHING, which notifies the listener; onRefreshComplete resets both layouts. mMode limits
 * which ends may be pulled, and mCurrentMode records the end in use.
 */
package com.albevel.app.widget.refreshable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉/上拉刷新容器：头部、被刷新的View、底部纵向排列，
 * 拖动超过头部高度后松开触发刷新
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout implements IPullToRefresh<T> {

	// 手指移动距离与头部拉出高度的比例
	static final float FRICTION = 2.0f;

	/**
	 * DISABLED turns off all touch handling, BOTH allows either end.
	 */
	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		/** 旧名称，等同于 PULL_FROM_END */
		public static final Mode PULL_UP_TO_REFRESH = PULL_FROM_END;

		boolean permitsPullToRefresh() {
			return this != DISABLED;
		}

		boolean showHeaderLoadingLayout() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean showFooterLoadingLayout() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/**
	 * RESET means both layouts are collapsed; REFRESHING comes from a release, MANUAL_REFRESHING
	 * from setRefreshing; isRefreshing treats the two alike.
	 */
	public static enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING
	}

	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Replaces OnRefreshListener when the caller needs to tell a pull from the start apart from a
	 * pull from the end.
	 */
	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Receives every setState call, including RESET after a refresh finishes.
	 */
	public static interface OnPullEventListener<V extends View> {
		public void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	public static interface OnLastItemVisibleListener {
		public void onLastItemVisible();
	}

	private Mode mMode = Mode.PULL_FROM_START;
	/**
	 * The end currently in use; it is never BOTH because setMode maps BOTH to PULL_FROM_START and
	 * tryStartDrag sets only START or END.
	 */
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private State mState = State.RESET;
	private T mRefreshableView;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	/**
	 * Pull distance at which release triggers a refresh, and the height the loading layout keeps
	 * while refreshing.
	 */
	private final int mHeaderHeight;
	private final int mTouchSlop;

	private boolean mShowViewWhileRefreshing = true;
	private boolean mDisableScrollingWhileRefreshing = true;
	private boolean mFilterTouchEvents = true;
	private boolean mOverScrollEnabled = true;
	private Interpolator mScrollAnimationInterpolator;

	/**
	 * mInitialMotionY is where the pull started and drives the layout height; mLastMotionX/Y is
	 * the latest position and drives the slop test.
	 */
	private float mInitialMotionY, mLastMotionX, mLastMotionY;
	/**
	 * True from the moment tryStartDrag accepts a drag until the finger lifts or the state resets.
	 */
	private boolean mIsBeingDragged;

	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private OnPullEventListener<T> mOnPullEventListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Distance in pixels a finger must move before a drag counts.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60dp in pixels; for example, 120 at density 2.
		mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		// This runs inside the superclass constructor, before the subclass's own fields and
		// constructor body are set up.
		mRefreshableView = createRefreshableView(context, attrs);
		mHeaderLayout = new LoadingLayout(context, "下拉刷新", "释放立即刷新", "正在刷新...");
		mFooterLayout = new LoadingLayout(context, "上拉加载更多", "释放立即加载", "正在加载...");
		// The header and footer start at height 0; the refreshable view has weight 1, so it takes
		// whatever space they leave.
		addView(mHeaderLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooterLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/**
	 * 获取头部(includeStart)和/或底部(includeEnd)的文字设置代理
	 */
	public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		// The list is fixed when the proxy is made; with both flags false the proxy's setters do
		// nothing.
		final List<LoadingLayout> layouts = new ArrayList<LoadingLayout>();
		if (includeStart) layouts.add(mHeaderLayout);
		if (includeEnd) layouts.add(mFooterLayout);
		return new ILoadingLayout() {
			public void setLastUpdatedLabel(CharSequence label) {
				for (LoadingLayout l : layouts) l.setLastUpdatedLabel(label);
			}

			public void setLoadingDrawable(Drawable drawable) {
				for (LoadingLayout l : layouts) l.setLoadingDrawable(drawable);
			}

			public void setPullLabel(CharSequence pullLabel) {
				for (LoadingLayout l : layouts) l.setPullLabel(pullLabel);
			}

			public void setRefreshingLabel(CharSequence refreshingLabel) {
				for (LoadingLayout l : layouts) l.setRefreshingLabel(refreshingLabel);
			}

			public void setReleaseLabel(CharSequence releaseLabel) {
				for (LoadingLayout l : layouts) l.setReleaseLabel(releaseLabel);
			}
		};
	}

	private ILoadingLayout proxy(Mode mode) {
		// DISABLED yields an empty proxy, and BOTH yields one covering header and footer.
		return getLoadingLayoutProxy(mode.showHeaderLoadingLayout(), mode.showFooterLoadingLayout());
	}

	private LoadingLayout currentLayout() {
		// Every mode other than PULL_FROM_END maps to the header.
		return mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
	}

	private static void setLayoutHeight(View view, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Reuses the child's existing params; setLayoutParams requests a new layout, so the height
		// change shows.
		lp.height = height;
		view.setLayoutParams(lp);
	}

	/*************** 触摸处理 ***************/

	private boolean isReadyForPull() {
		// With BOTH, being at either end is enough; tryStartDrag later picks the end from the drag
		// direction.
		switch (mMode) {
			case PULL_FROM_START:
				return isReadyForPullStart();
			case PULL_FROM_END:
				return isReadyForPullEnd();
			case BOTH:
				return isReadyForPullStart() || isReadyForPullEnd();
			default:
				return false;
		}
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// With DISABLED, touches go straight to the child view.
		if (!isPullToRefreshEnabled()) {
			return false;
		}
		final int action = event.getAction();
		// Lifting or cancelling ends a drag, and onTouchEvent handles the release.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		// Once a drag has begun, keep intercepting, so the list gets no moves and does not scroll.
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
			case MotionEvent.ACTION_MOVE:
				// While refreshing, every move is taken so the list cannot scroll.
				if (mDisableScrollingWhileRefreshing && isRefreshing()) {
					return true;
				}
				tryStartDrag(event);
				break;
			case MotionEvent.ACTION_DOWN:
				// The start is recorded only when the list is at an end; otherwise the old
				// coordinates stay and isReadyForPull rejects the move anyway.
				if (isReadyForPull()) {
					mLastMotionY = mInitialMotionY = event.getY();
					mLastMotionX = event.getX();
					mIsBeingDragged = false;
				}
				break;
		}
		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!isPullToRefreshEnabled()) {
			return false;
		}
		// Consumes every event while refreshing, so nothing reaches the pull logic.
		if (mDisableScrollingWhileRefreshing && isRefreshing()) {
			return true;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (mIsBeingDragged) {
					mLastMotionY = event.getY();
					pullEvent();
					return true;
				}
				// A move that reaches here before a drag has started can still begin one.
				return tryStartDrag(event);
			case MotionEvent.ACTION_DOWN:
				// Returning true keeps the rest of the gesture coming to this view.
				if (isReadyForPull()) {
					mLastMotionY = mInitialMotionY = event.getY();
					mLastMotionX = event.getX();
					return true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (mIsBeingDragged) {
					mIsBeingDragged = false;
					// Without any refresh listener, a release past the threshold just resets.
					if (mState == State.RELEASE_TO_REFRESH
							&& (mOnRefreshListener != null || mOnRefreshListener2 != null)) {
						setState(State.REFRESHING);
					} else if (isRefreshing()) {
						// 刷新中被拖动，恢复头部
						setLayoutHeight(currentLayout(), mShowViewWhileRefreshing ? mHeaderHeight : 0);
					} else {
						setState(State.RESET);
					}
					return true;
				}
				break;
		}
		return false;
	}

	// 列表已到顶部/底部且纵向拖动超过阈值时开始拉出头部/底部
	private boolean tryStartDrag(MotionEvent event) {
		// Lets a drag start only when the list sits at an end allowed by mMode.
		if (!isReadyForPull()) {
			return false;
		}
		final float y = event.getY();
		// Before a drag starts, mLastMotionY still holds the down position, so dy is the distance
		// moved since the finger went down.
		final float dy = y - mLastMotionY;
		final float dx = event.getX() - mLastMotionX;
		// For example, with a slop of 16, dy=20 and dx=5 starts a drag; with dx=25 and filtering
		// on, the move counts as horizontal and is ignored.
		if (Math.abs(dy) > mTouchSlop && (!mFilterTouchEvents || Math.abs(dy) > Math.abs(dx))) {
			// A positive dy means the finger moved down, which pulls the header; a negative dy
			// pulls the footer.
			if (mMode.showHeaderLoadingLayout() && dy >= 1f && isReadyForPullStart()) {
				mCurrentMode = Mode.PULL_FROM_START;
				mIsBeingDragged = true;
			} else if (mMode.showFooterLoadingLayout() && dy <= -1f && isReadyForPullEnd()) {
				mCurrentMode = Mode.PULL_FROM_END;
				mIsBeingDragged = true;
			}
			// Sizes the layout at once, measuring from mInitialMotionY so the slop distance
			// already covered counts.
			if (mIsBeingDragged) {
				mLastMotionY = y;
				pullEvent();
			}
		}
		return mIsBeingDragged;
	}

	// 按拖动距离拉出头部/底部并切换状态
	private void pullEvent() {
		// The distance is measured in the pull's direction; moving back past the start gives a
		// negative value.
		final float distance = mCurrentMode == Mode.PULL_FROM_END
				? mInitialMotionY - mLastMotionY : mLastMotionY - mInitialMotionY;
		// For example, with a header height of 120, a 300px pull gives 150, which is
		// RELEASE_TO_REFRESH, while 200px gives 100, which is PULL_TO_REFRESH.
		final int value = Math.round(Math.max(distance, 0) / FRICTION);
		setLayoutHeight(currentLayout(), value);
		// At zero height the state stays as it is. While refreshing, only the height follows the
		// finger.
		if (value != 0 && !isRefreshing()) {
			State state = value < mHeaderHeight ? State.PULL_TO_REFRESH : State.RELEASE_TO_REFRESH;
			// Skips repeat calls so labels and the pull listener change only on a real transition.
			if (state != mState) {
				setState(state);
			}
		}
	}

	private void setState(State state) {
		mState = state;
		switch (state) {
			// Collapses and relabels both layouts, whichever end was pulled.
			case RESET:
				mIsBeingDragged = false;
				mHeaderLayout.reset();
				mFooterLayout.reset();
				setLayoutHeight(mHeaderLayout, 0);
				setLayoutHeight(mFooterLayout, 0);
				break;
			case PULL_TO_REFRESH:
				currentLayout().reset();
				break;
			case RELEASE_TO_REFRESH:
				currentLayout().releaseToRefresh();
				break;
			case REFRESHING:
			case MANUAL_REFRESHING:
				// Both refresh states share the same display and listener call.
				onRefreshing();
				break;
		}
		if (mOnPullEventListener != null) {
			mOnPullEventListener.onPullEvent(this, state, mCurrentMode);
		}
	}

	// 显示刷新中的头部/底部并通知监听器
	private void onRefreshing() {
		// For a manual refresh this is whichever end mCurrentMode last held, which is the header
		// by default.
		LoadingLayout layout = currentLayout();
		layout.refreshing();
		// The footer also uses mHeaderHeight; with mShowViewWhileRefreshing off the layout
		// collapses but the labels still change.
		setLayoutHeight(layout, mShowViewWhileRefreshing ? mHeaderHeight : 0);
		// Only one listener can be set, since each setter clears the other.
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (mCurrentMode == Mode.PULL_FROM_START) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else if (mCurrentMode == Mode.PULL_FROM_END) {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	/*************** IPullToRefresh ***************/

	@Override
	public Mode getCurrentMode() {
		return mCurrentMode;
	}

	@Override
	public boolean getFilterTouchEvents() {
		return mFilterTouchEvents;
	}

	@Override
	public Mode getMode() {
		return mMode;
	}

	@Override
	public T getRefreshableView() {
		return mRefreshableView;
	}

	@Override
	public boolean getShowViewWhileRefreshing() {
		return mShowViewWhileRefreshing;
	}

	@Override
	public State getState() {
		return mState;
	}

	@Override
	public boolean isDisableScrollingWhileRefreshing() {
		return mDisableScrollingWhileRefreshing;
	}

	@Override
	public boolean isPullToRefreshEnabled() {
		return mMode.permitsPullToRefresh();
	}

	@Override
	public boolean isPullToRefreshOverScrollEnabled() {
		return mOverScrollEnabled;
	}

	@Override
	public boolean isRefreshing() {
		return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
	}

	@Override
	public void onRefreshComplete() {
		// Does nothing unless refreshing, so extra calls cannot reset a pull in progress.
		if (isRefreshing()) {
			setState(State.RESET);
		}
	}

	@Override
	public void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing) {
		mDisableScrollingWhileRefreshing = disableScrollingWhileRefreshing;
	}

	@Override
	public void setFilterTouchEvents(boolean filterEvents) {
		mFilterTouchEvents = filterEvents;
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		getLoadingLayoutProxy(true, true).setLastUpdatedLabel(label);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		getLoadingLayoutProxy(true, true).setLoadingDrawable(drawable);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable, Mode mode) {
		proxy(mode).setLoadingDrawable(drawable);
	}

	@Override
	public void setMode(Mode mode) {
		mMode = mode;
		// BOTH has no single end, so a manual refresh falls back to the header.
		mCurrentMode = mode != Mode.BOTH ? mode : Mode.PULL_FROM_START;
	}

	@Override
	public void setOnPullEventListener(OnPullEventListener<T> listener) {
		mOnPullEventListener = listener;
	}

	@Override
	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		// The two listener kinds exclude each other; setting one clears the other.
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	@Override
	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		getLoadingLayoutProxy(true, true).setPullLabel(pullLabel);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel, Mode mode) {
		// LoadingLayout only stores the pull label, so it shows at the layout's next reset.
		proxy(mode).setPullLabel(pullLabel);
	}

	@Override
	public void setPullToRefreshOverScrollEnabled(boolean enabled) {
		mOverScrollEnabled = enabled;
	}

	@Override
	public void setRefreshing() {
		setRefreshing(true);
	}

	@Override
	public void setRefreshing(boolean doScroll) {
		// 无滚动动画，doScroll 不影响显示
		if (!isRefreshing()) {
			setState(State.MANUAL_REFRESHING);
		}
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		getLoadingLayoutProxy(true, true).setRefreshingLabel(refreshingLabel);
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel, Mode mode) {
		proxy(mode).setRefreshingLabel(refreshingLabel);
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		getLoadingLayoutProxy(true, true).setReleaseLabel(releaseLabel);
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel, Mode mode) {
		proxy(mode).setReleaseLabel(releaseLabel);
	}

	@Override
	public void setScrollAnimationInterpolator(Interpolator interpolator) {
		mScrollAnimationInterpolator = interpolator;
	}

	@Override
	public void setShowViewWhileRefreshing(boolean showView) {
		mShowViewWhileRefreshing = showView;
	}

	/**
	 * 头部/底部：进度条 + 提示文字 + 最近更新时间
	 */
	static class LoadingLayout extends LinearLayout implements ILoadingLayout {
		/**
		 * mProgress is hidden except while refreshing.
		 */
		private final ProgressBar mProgress;
		private final TextView mLabel;
		private final TextView mSubLabel;
		/**
		 * Labels stored for reset, releaseToRefresh and refreshing to put into mLabel.
		 */
		private CharSequence mPullLabel, mReleaseLabel, mRefreshingLabel;

		LoadingLayout(Context context, CharSequence pull, CharSequence release, CharSequence refreshing) {
			super(context);
			setGravity(Gravity.CENTER);
			mPullLabel = pull;
			mReleaseLabel = release;
			mRefreshingLabel = refreshing;
			mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			mProgress.setVisibility(View.GONE);
			addView(mProgress);
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(VERTICAL);
			texts.setGravity(Gravity.CENTER_HORIZONTAL);
			mLabel = new TextView(context);
			// Starts with the pull text, the same text reset sets.
			mLabel.setText(pull);
			mSubLabel = new TextView(context);
			// Stays hidden until setLastUpdatedLabel gets a non-empty text.
			mSubLabel.setVisibility(View.GONE);
			texts.addView(mLabel);
			texts.addView(mSubLabel);
			addView(texts);
		}

		void reset() {
			mProgress.setVisibility(View.GONE);
			mLabel.setText(mPullLabel);
		}

		void releaseToRefresh() {
			mLabel.setText(mReleaseLabel);
		}

		void refreshing() {
			mProgress.setVisibility(View.VISIBLE);
			mLabel.setText(mRefreshingLabel);
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mSubLabel.setText(label);
			// A null or empty label hides the line instead of leaving a blank row.
			mSubLabel.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
		}

		@Override
		public void setLoadingDrawable(Drawable drawable) {
			mProgress.setIndeterminateDrawable(drawable);
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			// Only stores the text; mLabel keeps its current text until the next state change.
			mPullLabel = pullLabel;
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			mRefreshingLabel = refreshingLabel;
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			mReleaseLabel = releaseLabel;
		}
	}
}

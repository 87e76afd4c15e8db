/*
 * Declares the contract for a pull-to-refresh container that wraps a view of type T and uses the
 * Mode, State and listener types nested in PullToRefreshBase. Its getters and setters cover the
 * current and configured mode, the state, touch filtering, over-scroll and whether scrolling is
 * disabled during a refresh. The refresh and pull-event listeners are parameterized by the same T.
 * The label and loading drawable setters each come as a pair, one form taking a Mode argument and
 * one without it.
 */
package com.albevel.app.widget.refreshable;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Interpolator;

import com.albevel.app.widget.refreshable.PullToRefreshBase.Mode;
import com.albevel.app.widget.refreshable.PullToRefreshBase.OnPullEventListener;
import com.albevel.app.widget.refreshable.PullToRefreshBase.OnRefreshListener;
import com.albevel.app.widget.refreshable.PullToRefreshBase.OnRefreshListener2;
import com.albevel.app.widget.refreshable.PullToRefreshBase.State;

public interface IPullToRefresh<T extends View> {

	public Mode getCurrentMode();
	
	public boolean getFilterTouchEvents();

	public Mode getMode();
	
	/**
	 * Returns the wrapped view as its concrete type T, so callers need no cast.
	 */
	public T getRefreshableView();

	public boolean getShowViewWhileRefreshing();

	public State getState();

	public boolean isDisableScrollingWhileRefreshing();

	public boolean isPullToRefreshEnabled();

	public boolean isPullToRefreshOverScrollEnabled();

	public boolean isRefreshing();

	public void onRefreshComplete();

	public void setDisableScrollingWhileRefreshing(
			boolean disableScrollingWhileRefreshing);

	public void setFilterTouchEvents(boolean filterEvents);

	public void setLastUpdatedLabel(CharSequence label);

	public void setLoadingDrawable(Drawable drawable);

	public void setLoadingDrawable(Drawable drawable, Mode mode);

	public void setMode(Mode mode);

	public void setOnPullEventListener(
			OnPullEventListener<T> listener);

	/**
	 * The two setOnRefreshListener overloads accept either an OnRefreshListener or an
	 * OnRefreshListener2, both typed by T.
	 */
	public void setOnRefreshListener(OnRefreshListener<T> listener);

	public void setOnRefreshListener(OnRefreshListener2<T> listener);

	public void setPullLabel(CharSequence pullLabel);

	public void setPullLabel(CharSequence pullLabel, Mode mode);

	public void setPullToRefreshOverScrollEnabled(boolean enabled);
	
	/**
	 * Declared in two forms, one without arguments and one taking a boolean doScroll.
	 */
	public void setRefreshing();

	public void setRefreshing(boolean doScroll);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel, Mode mode);

	public void setReleaseLabel(CharSequence releaseLabel);

	public void setReleaseLabel(CharSequence releaseLabel, Mode mode);

	public void setScrollAnimationInterpolator(
			Interpolator interpolator);

	public void setShowViewWhileRefreshing(boolean showView);

}

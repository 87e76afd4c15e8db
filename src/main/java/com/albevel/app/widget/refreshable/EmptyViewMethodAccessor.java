package com.albevel.app.widget.refreshable;

import android.view.View;

/**
 * Interface that allows access to some of the {@link ListView} methods.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Calls {@link AbsListView#setEmptyView(View)} on the View.
	 * 
	 * @param emptyView - View to set.
	 */
	public void setEmptyView(View emptyView);

	/**
	 * Calls {@link AbsListView#setEmptyView(View)} on the View, with the
	 * difference that it can NEVER be one of the Header or Footer Views we use
	 * internally. If that was to be the case, it doesn't get set.
	 * 
	 * @param emptyView - View to set.
	 */
	public void setEmptyViewInternal(View emptyView);
}

/*
 * Setters for the texts and spinner drawable of a pull header or footer, applied to LoadingLayout
 * itself and to proxies covering several layouts.
 */
package com.albevel.app.widget.refreshable;

import android.graphics.drawable.Drawable;

/**
 * 下拉/上拉加载头部的文字与图标设置
 */
public interface ILoadingLayout {

	public void setLastUpdatedLabel(CharSequence label);

	public void setLoadingDrawable(Drawable drawable);

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);
}

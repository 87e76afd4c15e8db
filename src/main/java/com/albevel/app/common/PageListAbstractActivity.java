package com.albevel.app.common;

import android.os.Bundle;
import android.widget.ListView;

import com.albevel.app.activity.BaseActivity;
import com.albevel.app.util.DateTimeUtil;
import com.albevel.app.widget.refreshable.PullToRefreshBase;

public abstract class PageListAbstractActivity<T extends ListView> extends
		BaseActivity implements PullToRefreshBase.OnRefreshListener2<T>  {
	/*************************************************
	 * 列表分页
	 ***********************************************/
	public int mPageSize = 10;
	public int startCursor;
	protected static final int MODE_REFRESH = 1; // 刷新
	protected static final int MODE_LOAD_MORE = 2;// 加载更多
	//对于lisfView设置mode的方式，在需要时再调用
	protected PullToRefreshBase.Mode mRefreshMode = PullToRefreshBase.Mode.PULL_UP_TO_REFRESH;
	protected PullToRefreshBase<T> mPullToRefreshWidget;
	protected abstract void loadData(boolean isRefresh);

	protected abstract void showEmptyPage(String errMsg);

	public String _RESULT_NO_MORE_DATA = "";
	public String _RESULT_NO_DATA = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	
	/*****************下拉刷新 上拉加载*******************/
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<T> refreshView) {
		// 跳转到第一页并重新查询数据
		loadData(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<T> refreshView) {
		mPullToRefreshWidget.onRefreshComplete();
		OnDataReady();
		loadData(false);
	}

	/**
	 *	更新时间标签
	 */
	protected void OnDataReady() {
		mPullToRefreshWidget.setLastUpdatedLabel(DateTimeUtil.getCurrentDate(DateTimeUtil.dateFormatYMDHMS));
	}
	
	protected void fakeRefresh(PullToRefreshBase.Mode mode) {
		if (null != mPullToRefreshWidget) {
			mPullToRefreshWidget.setMode(mode);
			mPullToRefreshWidget.setRefreshing();
		}
	}
}

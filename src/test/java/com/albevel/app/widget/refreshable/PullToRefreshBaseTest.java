/*
 * Drives the refreshable PullToRefreshListView in BOTH mode, with an OnRefreshListener2 that logs
 * which direction fired. It also checks how a page-list screen maps the two pull directions to
 * loadData arguments. The first test reuses PullToRefreshListViewTest.drag. It calls
 * onRefreshComplete after each refresh, so the next drag starts from RESET.
 */
package com.albevel.app.widget.refreshable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.albevel.app.common.PageListAbstractActivity;
import com.albevel.app.widget.PullToRefreshListViewTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshBaseTest {

	@Test
	public void dragPastTheHeaderRefreshesUntilComplete() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView list = new PullToRefreshListView(activity, null);
		list.setMode(PullToRefreshBase.Mode.BOTH);
		list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
		List<String> calls = new ArrayList<>();
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
				calls.add("down");
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
				calls.add("up");
			}
		});
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
		// The header height is taken as 60 dp in pixels, for example 60 at density 1 or 120 at
		// density 2.
		int header = (int) (60 * activity.getResources().getDisplayMetrics().density);

		// 头部只拉出拖动距离的一半，不足头部高度：松开后复位，不刷新
		PullToRefreshListViewTest.drag(list, 10, 10 + header);
		assertEquals(PullToRefreshBase.State.RESET, list.getState());
		assertTrue(calls.isEmpty());

		// A move of 2*header+20 pulls the header out by header+10, past its height. Only
		// onPullDownToRefresh runs, and the list stays refreshing until completed.
		PullToRefreshListViewTest.drag(list, 10, 10 + 2 * header + 20);
		assertEquals(Arrays.asList("down"), calls);
		assertTrue(list.isRefreshing());
		list.onRefreshComplete();
		assertEquals(PullToRefreshBase.State.RESET, list.getState());

		// 列表不满一屏时向上拖动拉出底部
		PullToRefreshListViewTest.drag(list, 2 * header + 30, 10);
		// An upward move of the same 2*header+20 fires onPullUpToRefresh, which is logged after
		// the earlier down call.
		assertEquals(Arrays.asList("down", "up"), calls);
		list.onRefreshComplete();
		assertEquals(PullToRefreshBase.State.RESET, list.getState());
	}

	@Test
	public void pageListPullUpLoadsMore() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<Boolean> refreshes = new ArrayList<>();
		PageListAbstractActivity<ListView> screen = new PageListAbstractActivity<ListView>() {
			{
				// The instance initializer sets the protected widget field before either pull
				// callback runs.
				mPullToRefreshWidget = new PullToRefreshListView(activity, null);
			}

			protected void loadData(boolean isRefresh) {
				refreshes.add(isRefresh);
			}

			protected void showEmptyPage(String errMsg) {
			}
		};
		// Both callbacks get a null view. Pulling down calls loadData(true) and pulling up calls
		// loadData(false), in that order.
		screen.onPullDownToRefresh(null);
		screen.onPullUpToRefresh(null);
		assertEquals(Arrays.asList(true, false), refreshes);
	}
}

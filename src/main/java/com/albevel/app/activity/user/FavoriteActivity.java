/*
 * Shows the signed-in user's favorites in two tabs: a pull-to-refresh list of shops loaded ten per
 * page, and an expandable list of drugs loaded in one request of up to a hundred. onCreate builds
 * both views and starts both loads through initFrameListViewData. It then clicks a tab button so
 * that the shared click listener shows one list and hides the other. Each page of shops goes from
 * the web-service callback in loadLvShopData into handleLvShopData, which keeps lvShopData and the
 * running count lvShopSumData. The shop list's tag holds the paging state that the scroll listener
 * reads before it fetches the next page.
 */
package com.albevel.app.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.adapter.listview.DrugAdapter;
import com.albevel.app.adapter.listview.FavoriteShopAdapter;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.Drug;
import com.albevel.app.bean.Shop;
import com.albevel.app.bean.User;
import com.albevel.app.util.StringUtils;
import com.albevel.app.util.UIHelper;
import com.albevel.app.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FavoriteActivity extends BaseActivity {

	private AppContext appContext;
	private Context mContext;

	// 顶部导航按钮
	private Button frame_btn_shop, frame_btn_medicine;

	private PullToRefreshListView lvShop;// 我收藏的商店组件
	private FavoriteShopAdapter lvShopAdapter;// 我收藏的商店数据适配器
	private List<Shop> lvShopData = new ArrayList<Shop>();// 我收藏的商店数据
	private View lvShop_footer;
	private TextView lvShop_foot_more;
	private ProgressBar lvShop_foot_progress;
	/**
	 * Number of shop rows received from the server so far, duplicates included; the next page to
	 * request is derived from it.
	 */
	private int lvShopSumData;

	private ExpandableListView expandListView = null;// 药品listview组件
	private DrugAdapter lvDrugAdapter;//药品列表数据适配器

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		appContext = (AppContext) this.getApplication();
		mContext = this;
		//初始化界面数据
		initFrameView();
		//初始化模式
		int type = this.getIntent().getIntExtra("type", 0);
		// An extra of 1 opens the drug tab; any other value, including a missing extra (default
		// 0), opens the shop tab. The click must come after initFrameView, because the listener
		// toggles views created there.
		switch (type) {
		case 1:// 药品
			frame_btn_medicine.performClick();
			break;
		default:// 商店
			frame_btn_shop.performClick();
			break;
		}
	}

	/**
	 * 事件按钮监听
	 */
	private View.OnClickListener frameButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each branch restyles both buttons and shows one list while hiding the other; clicks
			// from any other view id are ignored.
			switch (v.getId()) {
			case R.id.frame_btn_shop:
				frame_btn_shop.setBackgroundResource(R.drawable.tab_left_hover);
				frame_btn_shop.setTextColor(getResources().getColor(
						R.color.selected));
				frame_btn_medicine
						.setBackgroundResource(R.drawable.tab_right);
				frame_btn_medicine
						.setTextColor(getResources().getColor(
						R.color.unselected));
				lvShop.setVisibility(View.VISIBLE);
				expandListView.setVisibility( View.GONE);
				break;
			case R.id.frame_btn_medicine:
				frame_btn_shop.setBackgroundResource(R.drawable.tab_left);
				frame_btn_shop.setTextColor(getResources().getColor(
						R.color.unselected));
				frame_btn_medicine
						.setBackgroundResource(R.drawable.tab_right_hover);
				frame_btn_medicine
						.setTextColor(getResources().getColor(
						R.color.selected));
				lvShop.setVisibility(View.GONE);
				expandListView.setVisibility( View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 初始化顶部导航Frame
	 */
	private void initFrameView() {
		// 回退
		((ImageView) findViewById(R.id.back)).setOnClickListener(UIHelper
				.finish(FavoriteActivity.this));
		// 顶部导航按钮
		frame_btn_shop = (Button) findViewById(R.id.frame_btn_shop);
		frame_btn_shop.setOnClickListener(frameButtonClick);
		frame_btn_medicine = (Button) findViewById(R.id.frame_btn_medicine);
		frame_btn_medicine.setOnClickListener(frameButtonClick);
		//商店收藏
		initShopListView();
		//药品收藏
		initMedicineListView();
		//初始化数据
		initFrameListViewData();
	}

	/**
	 * 商店收藏
	 */
	private void initShopListView() {
		lvShopAdapter = new FavoriteShopAdapter(this, lvShopData);
		lvShop_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		lvShop_foot_more = (TextView) lvShop_footer
				.findViewById(R.id.listview_foot_more);
		lvShop_foot_progress = (ProgressBar) lvShop_footer
				.findViewById(R.id.listview_foot_progress);
		// 商店收藏
		lvShop = (PullToRefreshListView) findViewById(R.id.listview_shop);
		// The footer row carries the paging text and spinner that the load callbacks update, and
		// the scroll listener finds the bottom of the list by locating this footer.
		lvShop.addFooterView(lvShop_footer);// 添加底部视图
		lvShop.setAdapter(lvShopAdapter);
		lvShop.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forward to the list's own handler first so the pull-to-refresh list still sees
				// every scroll event, even when there are no shops.
				lvShop.onScrollStateChanged(view, scrollState);
				if (lvShopData.isEmpty())
					return;
				boolean scrollEnd = false;
				// Any exception while locating the footer counts as not being at the end.
				try {
					if (view.getPositionForView(lvShop_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				// Tag states: 1 more pages exist, 2 loading, 3 everything loaded, 4 empty. Only
				// state 1 triggers a fetch, and setting 2 at once keeps repeated scroll events
				// from requesting the same page twice.
				int lvDataState = StringUtils.toInt(lvShop.getTag());
				// 1：还有更多数据
				if (scrollEnd && lvDataState == 1) {
					lvShop.setTag(2);// 加载中
					lvShop_foot_more.setText(R.string.load_ing);
					lvShop_foot_progress.setVisibility(View.VISIBLE);
					// 当前pageIndex
					int pageIndex = lvShopSumData / 10 + 1;
					// The page index follows the rows received: after 20 rows, 20 / 10 + 1 = 3 is
					// requested, and action 3 means append.
					loadLvShopData(pageIndex, 3);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvShop.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		lvShop.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// Pull-down refresh reloads page 1 with action 2, which replaces the list.
				loadLvShopData(1, 2);
			}
		});
	}

	/**
	 * 药品收藏
	 */
	private void initMedicineListView() {
		expandListView = (ExpandableListView) this.findViewById( R.id.listview_medicine);
		expandListView.setGroupIndicator(null);
		expandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Returning true consumes child clicks, so tapping a drug does nothing.
				return true;
			}
		});
	}

	/**
	 * 收藏商店数据处理
	 *
	 * @param curPageIndex 当前page索引
	 * @param action 行为标识
	 */
	private void loadLvShopData(int curPageIndex, final int action) {
		// Without a network, the footer and refresh state go through dataLoadingFailed with the
		// same action, as they do on a failed response.
		if (!appContext.isNetworkConnected()) {
			UIHelper.ToastMessage(mContext, R.string.network_not_connected);
			lvShop.dataLoadingFailed(this, lvShop, lvShop_foot_more,
					lvShop_foot_progress, action);
			return;
		}
		//发送操作
		User user = appContext.getLoginInfo();
		JSONObject param = new JSONObject();
		param.put("loginName", user.getLoginName());
		param.put("password", user.getPassword());
		// x carries longitude and y latitude; both are sent as empty strings when no location is
		// known.
		AMapLocation amapLocation = appContext.getLocation();
		if (amapLocation == null) {
			param.put("x", "");
			param.put("y", "");
		} else {
			param.put("x", amapLocation.getLongitude());
			param.put("y", amapLocation.getLatitude());
		}
		param.put("loginToken", user.getLoginToken());
		param.put("nickname", user.getNickname());
		// collectType 2 selects shops; pageSize 10 must match the divisor in the scroll listener's
		// page index and the size checks in the callback.
		param.put("collectType", "2");//2为收藏商店
		param.put("currentPage", curPageIndex);
		param.put("pageSize", 10);

		WebServiceParams wsparam = new WebServiceParams();
		wsparam.setParam(param.toJSONString());
		wsparam.setMethod("getMyCollect");

		WebServiceClient.callWebService(wsparam, new WebServiceResultHandler() {
			@Override
			public void handleMessage(Message msg) {
				// Result codes: 0 is success with JSON in msg.obj, -1 and 65535 are load failures,
				// and 4 is a login failure; other codes are ignored.
				switch (msg.what) {
				case 0:// success
					String data = msg.obj.toString();
					// 最终数据
					JSONArray data_dataList=JSONArray.parseObject(data).getJSONArray("dataList");
					List<Shop> lvData = JSON.parseArray(data_dataList.toJSONString(), Shop.class);
					if (lvData.size() >= 0) {
						handleLvShopData(lvData.size(), lvData, 1, action);
						// A short page means the end, e.g. 7 rows gives tag 3; a full page of 10
						// leaves more to fetch.
						if (lvData.size() < 10) {
							lvShop.setTag(3);// 数据已全部加载
							lvShopAdapter.notifyDataSetChanged();
							lvShop_foot_more.setText(R.string.load_full);
						} else if (lvData.size() == 10) {
							lvShop.setTag(1);// 还有更多数据
							lvShopAdapter.notifyDataSetChanged();
							lvShop_foot_more.setText(R.string.load_more);
						}
					}
					// 如果是空数据
					if (lvShopAdapter.getCount() == 0) {
						lvShop.setTag(4);
						lvShop_foot_more.setText(R.string.load_empty);
					}
					lvShop_foot_progress.setVisibility(View.GONE);

					// Only refresh actions (2 for pull-down, and 4) close the refresh header and
					// jump to the top; initial and append loads keep the scroll position.
					if (action == 2) {// 下拉刷新
						lvShop.onRefreshComplete(getString(R.string.pull_to_refresh_update)
								+ new Date().toLocaleString());
						lvShop.setSelection(0);
					} else if (action == 4) {
						lvShop.onRefreshComplete();
						lvShop.setSelection(0);
					}
					break;
				case -1:// failure
					UIHelper.ToastMessage(mContext,
							R.string.loading_data_failed);
					lvShop.dataLoadingFailed(FavoriteActivity.this, lvShop, lvShop_foot_more,
							lvShop_foot_progress, action);
					break;
				case 4:// 登录失败
					UIHelper.ToastMessage(mContext, R.string.login_failure);
					// The app context handles the rejected login, and the list still goes through
					// dataLoadingFailed like the other failures.
					appContext.loginFailure(mContext);
					lvShop.dataLoadingFailed(mContext, lvShop, lvShop_foot_more,lvShop_foot_progress, action);
					break;
				case 65535:
					UIHelper.ToastMessage(mContext,
							R.string.loading_data_failed);
					lvShop.dataLoadingFailed(FavoriteActivity.this, lvShop, lvShop_foot_more,lvShop_foot_progress, action);
					break;
				}
			}
		});
	}

	/**
	 * 药品收藏数据处理
	 *
	 * @param curPageIndex 当前page索引
	 * @param action 行为标识
	 */
	private void loadLvMedicineData(int curPageIndex, final int action) {
		// Unlike the shop load, a missing network only shows a toast, since the drug list has no
		// footer state to reset.
		if (!appContext.isNetworkConnected()) {
			UIHelper.ToastMessage(mContext, R.string.network_not_connected);
			return;
		}
		//发送操作
		User user = appContext.getLoginInfo();
		JSONObject param = new JSONObject();
		param.put("loginName", user.getLoginName());
		param.put("password", user.getPassword());
		if (appContext.getLocation() == null) {
			param.put("x", "");
			param.put("y", "");
		} else {
			param.put("x", appContext.getLocation().getLongitude());
			param.put("y", appContext.getLocation().getLatitude());
		}
		param.put("loginToken", user.getLoginToken());
		param.put("nickname", user.getNickname());
		// collectType 1 selects drugs, requested as a single page of up to 100; no later pages are
		// requested.
		param.put("collectType", "1");//1为收藏商品
		param.put("currentPage", curPageIndex);
		param.put("pageSize", 100);

		WebServiceParams wsparam = new WebServiceParams();
		wsparam.setParam(param.toJSONString());
		wsparam.setMethod("getMyCollect");

		WebServiceClient.callWebService(wsparam, new WebServiceResultHandler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:// success
					String data = msg.obj.toString();
					// 最终数据
					JSONArray data_dataList=JSONArray.parseObject(data).getJSONArray("dataList");
					// Drug favorites are parsed into Shop beans, and DrugAdapter receives that
					// list as its data.
					List<Shop> lvDrugData = JSON.parseArray(data_dataList.toJSONString(), Shop.class);
					// A new adapter replaces the old one on every load, so results are never
					// merged.
					lvDrugAdapter = new DrugAdapter(FavoriteActivity.this,lvDrugData);
					expandListView.setAdapter(lvDrugAdapter);
					int size = expandListView.getCount();
			        // Each group is expanded so its drugs show without tapping the group header.
			        for(int i=0; i<size; i++){
			            expandListView.expandGroup(i);
			        }
					break;
				case -1:// failure
					UIHelper.ToastMessage(mContext,
							R.string.loading_data_failed);
					break;
				case 4:// 登录失败
					UIHelper.ToastMessage(mContext, R.string.login_failure);
					appContext.loginFailure(mContext);
					break;
				case 65535:
					UIHelper.ToastMessage(mContext,
							R.string.loading_data_failed);
					break;
				}
			}
		});
	}
	
	/**
	 * 转化数据
	 * @param shops
	 * @return
	 */
	private List<Shop> convert(List<Shop> shops) {
		// Flattens shops: a shop holding more than one drug becomes one entry per drug that copies
		// only the name and phone. For example, a shop with 3 drugs yields 3 single-drug shops
		// without ids. Shops with 0 or 1 drug are added unchanged.
		List<Shop> shops_ = new ArrayList<Shop>();
		if (shops.size() >= 0) {
			for (Shop shop : shops) {
				if (shop.getDrugs().size()>1) {
					List<Drug> drugs = shop.getDrugs();
					for (Drug d : drugs) {
						Shop shop_ = new Shop();
						shop_.setName(shop.getName());
						shop_.setPhone(shop.getPhone());
						List<Drug> drugs_ = new ArrayList<Drug>();
						drugs_.add(d);
						shop_.setDrugs(drugs_);
						shops_.add(shop_);
					}
				}else {
					shops_.add(shop);
				}
			}
		}
		return shops_;
	}

	/**
	 * 初始数据
	 */
	private void initFrameListViewData() {
		// 加载收藏数据
		this.loadLvShopData(1, 1);
		// Both requests start together with action 1 (initial load) for page 1; the shop result
		// replaces lvShopData, while the drug result installs a fresh adapter.
		this.loadLvMedicineData(1, 1);
	}

	/**
	 * 收藏商店数据处理
	 *
	 * @param what 数量
	 * @param shops 数据实体
	 * @param objtype listview类型
	 * @param actiontype 操作类型
	 */
	private void handleLvShopData(int what, List<Shop> shops, int objtype, int actiontype) {
		// Actions 1 (initial), 2 (pull-down) and 4 replace the list and reset the running count;
		// action 3 appends. Only objtype 1 (the shop list) is handled.
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			 switch (objtype) {
			case 1:
				 lvShopSumData = what;
				 lvShopData.clear();// 先清除原有数据
				 lvShopData.addAll(shops);
				 break;
		 }
			 break;
		 case 3:// 滚动加载更多
			 switch (objtype) {
			 case 1:
				 // The count grows by every received row, duplicates included, so the next page
				 // index stays aligned with server pages. With 10 rows loaded, a page of 10 that
				 // has 2 repeats gives a count of 20, though only 8 rows are appended.
				 lvShopSumData += what;
				 if (lvShopData.size() > 0) {
					 List<Shop> newShops = new ArrayList<Shop>();
					 for (Shop Shop1 : shops) {
						 boolean b = false;
						 for (Shop Shop2 : lvShopData) {
							 // Rows whose id matches one already shown are skipped, so overlapping
							 // pages do not show a shop twice.
							 if (Shop1.getId() == Shop2.getId()) {
								 b = true;
								 break;
							 }
						 }
						 if (!b)
							 newShops.add(Shop1);
					 }
					 lvShopData.addAll(newShops);
				 } else {
					 lvShopData.addAll(shops);
				 }
				 break;
		 }
			 break;
		 }
	}

}

/*
 * Backs a flat list of drug stores, one row per store, showing its name, distance, delivery
 * status, phone and address. Rows are recycled through a holder kept in the row's plain tag. The
 * coupon button and the favourite icon each carry their store as their tag, and one shared
 * listener reads that tag. The coupon branch requests a discount code for the store with an empty
 * drug list and opens the map when the store has coordinates. The favourite branch sends a
 * store-type favourite request. Results from the web service are shown as toasts.
 */
package com.albevel.app.adapter.listview;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.activity.MapActivity;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.Coordinate;
import com.albevel.app.bean.DrugStore;
import com.albevel.app.bean.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能：药店列表的ListView的适配器
 * 
 */
public class ShopAdapter extends BaseAdapter {

	private BaseActivity mActivity;
	private ArrayList<DrugStore> stores;
	private LayoutInflater listContainer;
	private AppContext appContext;
	/**
	 * Holds the position of the row most recently bound by getView, which is not necessarily the
	 * row the user tapped.
	 */
	private int currentPos;

	public ShopAdapter(BaseActivity pActivity, ArrayList<DrugStore> data,
			AppContext pApplication) {
		mActivity = pActivity;
		listContainer = LayoutInflater.from(pActivity);
		stores = data;
		appContext = pApplication;
	}

	@Override
	public int getCount() {
		return stores.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recorded on every bind, in whatever order the list requests its rows.
		currentPos = position;
		ViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = listContainer.inflate(R.layout.listitem_shop, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}

		DrugStore drugStore = stores.get(position);
		viewHolder.name.setText(drugStore.getName());
		viewHolder.name.setTag(drugStore);
		viewHolder.distance.setText("距离：" + drugStore.getDistance() + "KM");
		// The delivery flag selects one of two fixed labels for the type field.
		if (drugStore.isDelivery()) {
			viewHolder.type.setText("可送货");
		} else {
			viewHolder.type.setText("不送货");
		}
		// The listener and the tag are set on every bind, so a recycled row's buttons refer to the
		// store it currently shows.
		viewHolder.bt_coupon_code.setOnClickListener(clickListener);
		viewHolder.bt_coupon_code.setTag(drugStore);
		viewHolder.phone.setText("电话：" + drugStore.getPhone());
		viewHolder.address.setText("地址：" + drugStore.getAddress());
		viewHolder.img_fav.setOnClickListener(clickListener);
		viewHolder.img_fav.setTag(drugStore);
		return convertView;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View pView) {
			// Here the store is the view's plain tag. This is unlike the search adapter, which
			// stores its data under keyed tags.
			DrugStore drugStore = (DrugStore) pView.getTag();
			// The user is read before the login check, but it is used only inside the branches
			// that pass checkLogin.
			User user = appContext.getLoginInfo();
			switch (pView.getId()) {
			case R.id.bt_coupon_code:
					if (mActivity.checkLogin(appContext)) {
						JSONObject requestParams = new JSONObject();
						requestParams.put("loginName", user.getLoginName());
						requestParams.put("nickname", appContext.getIMEI());
						requestParams.put("loginToken", user.getLoginToken());
						requestParams.put("orgID", drugStore.getId());
						// An empty drugInfos list asks for a code for the store itself rather than
						// for particular drugs.
						requestParams.put("drugInfos", new ArrayList<Map<String, String>>());
						WebServiceParams params = new WebServiceParams();
						params.setParam(requestParams.toJSONString());
						params.setMethod("getDiscountCode");
						WebServiceClient.callWebService(params,
								new WebServiceResultHandler() {
									@Override
									public void handleMessage(Message msg) {
										switch (msg.what) {
										case 0:
											String data = msg.obj.toString();
											String disCode = JSON.parseObject(
													data).getString("disCode");
											Coordinate coordinate = drugStore.getCoordinate();
											// The same rule applies as in the search list: a zero
											// in either coordinate means the toast is shown and
											// the map is not opened.
											if (coordinate.getLongitude() == 0
													|| coordinate.getLatitude() == 0) {
												mActivity
														.showToastMessage("优惠码获取成功，但药店经纬度不存在，不能打开地图!");
											} else {
												mActivity
														.showToastMessage("优惠码获取成功!");
												Intent intent = new Intent(
														mActivity,
														MapActivity.class);
												intent.putExtra("drugStore",
														drugStore);
												intent.putExtra("disCode",
														disCode);
												mActivity
														.startActivity(intent);
											}
											break;
										// Any code other than 0 is reported as a failure to get
										// the code.
										default:
											mActivity
													.showToastMessage("获取优惠码失败,请重试!!");
										}
									}
								});
					}
				break;
			// 收藏
			case R.id.img_fav:
				if (mActivity.checkLogin(appContext)) {
					JSONObject requestParams = new JSONObject();
					requestParams.put("loginName", user.getLoginName());
					requestParams.put("password", user.getPassword());
					requestParams.put("nickname", appContext.getIMEI());
					requestParams.put("loginToken", user.getLoginToken());
					requestParams.put("orgID", drugStore.getId());
					requestParams.put("collectType", "2"); // 1-药品收藏,2-店铺收藏
					// No drugs are listed because the favourite is for the whole store.
					List<Map<String, String>> list = new ArrayList<Map<String, String>>();
					requestParams.put("drugInfos", list);
					WebServiceParams params = new WebServiceParams();
					params.setMethod("collectDrugOrStore");
					params.setParam(requestParams.toJSONString());
					WebServiceClient.callWebService(params,
							new WebServiceResultHandler() {
								@Override
								public void handleMessage(Message msg) {
									// The base handler runs first, and then the result code
									// chooses the toast.
									super.handleMessage(msg);
									switch (msg.what) {
									case 0:
										mActivity.showToastMessage("药品收藏成功!");
										break;
									// Code 4 signals a failed login, which is passed on to
									// appContext.loginFailure.
									case 4:
										mActivity.showToastMessage(R.string.login_failure);
										appContext.loginFailure(mActivity);
										break;
									default:
										mActivity.showToastMessage("药品收藏失败,请重试!!");
									}
								}
							});
				}

				break;
			}
		}
	};

	private static class ViewHolder {
		public TextView name;
		public TextView distance;
		public TextView type;
		public TextView phone;
		public TextView address;
		public ImageView img_fav;
		/**
		 * Although this field is private, the outer adapter can still read it because ViewHolder
		 * is nested inside it.
		 */
		private Button bt_coupon_code;

		public ViewHolder(View item) {
			name = (TextView) item.findViewById(R.id.name);
			distance = (TextView) item.findViewById(R.id.distance);
			type = (TextView) item.findViewById(R.id.type);
			phone = (TextView) item.findViewById(R.id.phone);
			address = (TextView) item.findViewById(R.id.address);
			img_fav = (ImageView) item.findViewById(R.id.img_fav);
			bt_coupon_code = (Button) item
					.findViewById(R.id.bt_coupon_code);
		}
	}
}

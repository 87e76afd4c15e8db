/*
 * Drives a two-level expandable list in which each group row is a drug store and each child row is
 * one of that store's drugs. Group and child rows are recycled through small holder objects kept
 * in view tags under separate keys. Every child row tags its clickable views with both its drug
 * and its store, so one shared listener can act on the tapped row. The listener opens the drug
 * detail screen, requests a discount code and then opens the map, or sends a favourite request.
 * Web service results come back as message codes and are shown to the user as toasts on the
 * hosting activity.
 */
package com.albevel.app.adapter.listview;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.activity.DrugDetailActivity;
import com.albevel.app.activity.MapActivity;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.Coordinate;
import com.albevel.app.bean.Drug;
import com.albevel.app.bean.DrugStore;
import com.albevel.app.bean.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：自定义的二级列表适配器
 * 
 */

public class SearchAdapter extends BaseExpandableListAdapter {
	private BaseActivity mActivity;
	private ArrayList<DrugStore> stores;
	private AppContext appContext;
	private LayoutInflater listContainer;// 视图容器
	/**
	 * One listener serves all child rows. It reads the drug and the store from the tags that
	 * getChildView sets on the coupon button, the row layout and the favourite icon, then branches
	 * on the id of the tapped view. A view bound without both tags yields nulls here.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View pView) {
			Drug drug = (Drug) pView.getTag(R.id.tag_drug_data);
			DrugStore drugStore = (DrugStore) pView.getTag(R.id.tag_shop_data);
			switch (pView.getId()) {
			case R.id.bt_coupon_code:
				// Only a logged-in user reaches the request. When checkLogin returns false,
				// nothing is sent.
				if (mActivity.checkLogin(appContext)) {
					// The request body carries the login name, the device IMEI in the nickname
					// field, the login token, the store id as orgID, and a drugInfos list with a
					// single entry.
					JSONObject requestParams = new JSONObject();
					requestParams.put("loginName", appContext.getLoginInfo()
							.getLoginName());
					requestParams.put("nickname", appContext.getIMEI());
					requestParams.put("loginToken", appContext.getLoginInfo()
							.getLoginToken());
					requestParams.put("orgID", drugStore.getId());

					// The map is added to the list before it is filled. The list holds the same
					// map, so the later puts still appear in the JSON.
					Map<String, String> drugInfos = new HashMap<String, String>();
					List<Map<String, String>> list = new ArrayList<Map<String, String>>();
					list.add(drugInfos);
					drugInfos.put("id", drug.getId());
					// The request always asks for the code for one unit of the tapped drug.
					drugInfos.put("num", "1");
					requestParams.put("drugInfos", list);

					WebServiceParams params = new WebServiceParams();
					params.setParam(requestParams.toJSONString());
					params.setMethod("getDiscountCode");
					WebServiceClient.callWebService(params,
							new WebServiceResultHandler() {
								@Override
								public void handleMessage(Message msg) {
									// A what of 0 means success, and msg.obj then holds JSON with
									// a disCode field. Every other code falls through to the
									// failure toast.
									switch (msg.what) {
									case 0:
										String data = msg.obj.toString();
										String disCode = JSON.parseObject(data)
												.getString("disCode");
										Coordinate coordinate = drugStore
												.getCoordinate();
										// A zero longitude or a zero latitude counts as a missing
										// location. For example, a coordinate of (0, 31.2) gives
										// only the toast, and the map is not opened.
										if (coordinate.getLongitude() == 0
												|| coordinate.getLatitude() == 0) {
											mActivity
													.showToastMessage("优惠码获取成功，但药店经纬度不存在，不能打开地图!");
										} else {
											mActivity.showToastMessage("优惠码获取成功!");
											// The map screen receives both the store and the code
											// that was just obtained.
											Intent intent = new Intent(
													mActivity,
													MapActivity.class);
											intent.putExtra("drugStore",
													drugStore);
											intent.putExtra("disCode", disCode);
											mActivity.startActivity(intent);
										}
										break;
									default:
										mActivity.showToastMessage("获取优惠码失败,请重试!!");
									}
								}
							});
				}
				break;
			case R.id.llDrug:
				// Tapping the row body opens the detail screen with the drug and also the store it
				// was listed under.
				Intent intent = new Intent(mActivity, DrugDetailActivity.class);
				intent.putExtra("drug", drug);
				intent.putExtra("drugStore", drugStore);
				mActivity.startActivity(intent);
				break;
			// 收藏
			case R.id.img_fav:
				// 判断是否登录
				if (mActivity.checkLogin(appContext)) {
					JSONObject requestParams = new JSONObject();
					User user = appContext.getLoginInfo();
					requestParams.put("loginName", user.getLoginName());
					// Unlike the coupon request, the favourite request also sends the stored
					// password.
					requestParams.put("password", user.getPassword());
					requestParams.put("nickname", appContext.getIMEI());
					requestParams.put("loginToken", user.getLoginToken());
					requestParams.put("orgID", drugStore.getId());
					requestParams.put("collectType", "1"); // 1-药品收藏,2-店铺收藏
					List<Map<String, String>> clist = new ArrayList<Map<String, String>>();
					Map<String, String> maps = new HashMap<String, String>();
					maps.put("id", drug.getId());
					clist.add(maps);
					requestParams.put("drugInfos", clist);
					WebServiceParams params = new WebServiceParams();
					params.setMethod("collectDrugOrStore");
					params.setParam(requestParams.toJSONString());
					WebServiceClient.callWebService(params,
							new WebServiceResultHandler() {
								@Override
								public void handleMessage(Message msg) {
									// The base handler runs before the result codes are checked
									// here. The coupon handler above does not call it.
									super.handleMessage(msg);
									switch (msg.what) {
									case 0:
										mActivity.showToastMessage("药品收藏成功!");
										break;
									// Code 4 means the login is no longer valid. After the toast,
									// appContext.loginFailure handles the failed login for this
									// activity.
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

	public SearchAdapter(AppContext pApplication, BaseActivity pActivity,
			ArrayList<DrugStore> data) {
		appContext = pApplication;
		mActivity = pActivity;
		stores = data;
		// The inflater is taken from the activity, so the inflated rows use the activity's
		// context.
		listContainer = LayoutInflater.from(pActivity);
	}

	@Override
	public int getGroupCount() {
		return stores.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The number of children equals the size of the store's drug list, so getDrugs must not
		// return null for any group.
		return stores.get(groupPosition).getDrugs().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return stores.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return stores.get(groupPosition).getDrugs().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are the child position alone. For example, the first drug of every store has
		// id 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A recycled row already carries its holder under tag_shop_view. Only a new row is
		// inflated and gets a new holder.
		ViewHolderStore viewHolderStore = null;
		if (convertView != null) {
			viewHolderStore = (ViewHolderStore) convertView
					.getTag(R.id.tag_shop_view);
		} else {
			convertView = listContainer.inflate(R.layout.listitem_result_shop,
					null);
			viewHolderStore = new ViewHolderStore(convertView);
			convertView.setTag(R.id.tag_shop_view, viewHolderStore);
		}
		DrugStore drugStore = (DrugStore) getGroup(groupPosition);
		viewHolderStore.name.setText(drugStore.getName());
		// The name view carries the store object in its plain tag, separate from the keyed tags.
		viewHolderStore.name.setTag(drugStore);
		viewHolderStore.distance.setText("距离：" + drugStore.getDistance() + "KM");
		viewHolderStore.phone.setText("电话：" + drugStore.getPhone());
		viewHolderStore.address.setText("地址：" + drugStore.getAddress());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderDrug viewHolderDrug = null;
		if (convertView != null) {
			viewHolderDrug = (ViewHolderDrug) convertView
					.getTag(R.id.tag_drug_view);
		} else {
			convertView = listContainer.inflate(R.layout.listitem_result_drug,
					null);
			viewHolderDrug = new ViewHolderDrug(convertView);
			convertView.setTag(R.id.tag_drug_view, viewHolderDrug);
		}
		DrugStore drugStore = (DrugStore) getGroup(groupPosition);
		Drug drug = getDrug(groupPosition, childPosition);
		viewHolderDrug.name.setText(drug.getName());
		viewHolderDrug.name.setTag(drug);
		viewHolderDrug.manufacturer.setText("厂家：" + drug.getManufacturer());
		viewHolderDrug.quantity.setText("规格：" + drug.getQuantity());
		// A price of 0 hides the price field. Visibility is set in both branches because a
		// recycled row may still be hidden from an earlier bind.
		if (drug.getMPrice() == 0) {
			viewHolderDrug.price.setVisibility(View.GONE);
		} else {
			viewHolderDrug.price.setVisibility(View.VISIBLE);
			viewHolderDrug.price.setText("价格：" + drug.getMPrice() + "￥");
		}
		// 父子视图传递数据
		viewHolderDrug.llDrug.setTag(R.id.tag_drug_data, drug);
		viewHolderDrug.llDrug.setTag(R.id.tag_shop_data, drugStore);
		// The tags and the listener are set again on every bind, so a recycled row always refers
		// to the drug and store it now shows.
		viewHolderDrug.llDrug.setOnClickListener(clickListener);
		viewHolderDrug.img_fav.setTag(R.id.tag_drug_data, drug);
		viewHolderDrug.img_fav.setTag(R.id.tag_shop_data, drugStore);
		viewHolderDrug.img_fav.setOnClickListener(clickListener);

		// The coupon button gets the same drug and store pair as the row body, which the coupon
		// branch of the listener needs.
		viewHolderDrug.bt_coupon_code.setTag(R.id.tag_drug_data, drug);
		viewHolderDrug.bt_coupon_code.setTag(R.id.tag_shop_data, drugStore);
		viewHolderDrug.bt_coupon_code.setOnClickListener(clickListener);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Returns the same object as getChild, but already typed as Drug.
	 */
	public Drug getDrug(int groupPosition, int childPosition) {
		return stores.get(groupPosition).getDrugs().get(childPosition);
	}

	/**
	 * Caches the text views of a store row so that findViewById runs only when the row is first
	 * inflated.
	 */
	private static class ViewHolderStore {
		public TextView name;
		public TextView distance;
		public TextView phone;
		public TextView address;

		public ViewHolderStore(View item) {
			name = (TextView) item.findViewById(R.id.name);
			distance = (TextView) item.findViewById(R.id.distance);
			phone = (TextView) item.findViewById(R.id.phone);
			address = (TextView) item.findViewById(R.id.address);
		}
	}

	/**
	 * Caches the views of a drug row, including the three clickable views that take the data tags.
	 */
	private static class ViewHolderDrug {
		public TextView name;
		public TextView manufacturer;
		public TextView quantity;
		public TextView price;
		public ImageView img_fav;
		public RelativeLayout llDrug;
		public Button bt_coupon_code;

		public ViewHolderDrug(View item) {
			name = (TextView) item.findViewById(R.id.name);
			manufacturer = (TextView) item.findViewById(R.id.manufacturer);
			quantity = (TextView) item.findViewById(R.id.id_Quantity);
			price = (TextView) item.findViewById(R.id.id_Price);
			img_fav = (ImageView) item.findViewById(R.id.img_fav);
			llDrug = (RelativeLayout) item.findViewById(R.id.llDrug);
			bt_coupon_code = (Button) item
					.findViewById(R.id.bt_coupon_code);
		}
	}

}

/*
 * Shows pharmacies as the groups of an expandable list and each pharmacy's drugs as that group's
 * children, reading straight from the shop list passed in. Child rows store their drug and shop as
 * view tags, and one shared click listener reads those tags at click time and branches on which
 * view was clicked. A row click opens the drug detail screen. The favourite icon and the coupon
 * button first check the login state, then send a web-service request whose result is handled
 * asynchronously, either with a toast or, for a coupon, by opening the map screen.
 */
package com.albevel.app.adapter.listview;

import android.content.Context;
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.DrugDetailActivity;
import com.albevel.app.activity.LoginActivity;
import com.albevel.app.activity.MapActivity;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.Drug;
import com.albevel.app.bean.Shop;
import com.albevel.app.util.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Group positions index the shop list and child positions index that shop's drug list; every
 * lookup goes through these two indices.
 */
public class DrugAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * Held by reference, not copied, so changes to the caller's list show up on the next redraw;
	 * each shop's drug list must be non-null for getChildrenCount and getChild to work.
	 */
	private List<Shop> mData;
	private LayoutInflater listContainer;

	public DrugAdapter(Context context, List<Shop> mData) {
		this.context = context;
		this.mData = mData;
		listContainer = LayoutInflater.from(context);
	}

	public int getGroupCount() {
		return mData.size();
	}

	public int getChildrenCount(int groupPosition) {
		return mData.get(groupPosition).getDrugs().size();
	}

	public Object getGroup(int groupPosition) {
		return mData.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return mData.get(groupPosition).getDrugs().get(childPosition);
	}

	/**
	 * Ids come from positions alone, so a group's id is its index in the list and a child's id is
	 * its index within its group.
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Reuses the recycled row when one is given and takes its holder from the tag; it inflates and
	 * builds a holder only when none exists.
	 */
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ListItemShopView listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.listitem_result_shop,
					null);
			listItemView = new ListItemShopView();

			listItemView.name = (TextView) convertView.findViewById(R.id.name);
			listItemView.distance = (TextView) convertView
					.findViewById(R.id.distance);
			listItemView.phone = (TextView) convertView
					.findViewById(R.id.phone);
			listItemView.address = (TextView) convertView
					.findViewById(R.id.address);

			// Storing the holder under a resource key instead of the plain tag leaves the view's
			// untagged slot free.
			convertView.setTag(R.id.tag_shop_view, listItemView);
		} else {
			listItemView = (ListItemShopView) convertView
					.getTag(R.id.tag_shop_view);
		}
		Shop shop = (Shop) this.getGroup(groupPosition);
		listItemView.name.setText(shop.getName());
		// The shop itself rides on the name view as a tag, next to the text.
		listItemView.name.setTag(shop);
		// The distance is printed as stored with a unit suffix, so a distance of 1.5 shows as
		// "1.5KM".
		listItemView.distance.setText(shop.getDistance() + "KM");
		listItemView.phone.setText("电话：" + shop.getPhone());
		listItemView.address.setText("地址：" + shop.getAddress());
		return convertView;
	}

	/**
	 * Builds a drug row in the same holder pattern as getGroupView, then binds this drug and its
	 * shop to the clickable views.
	 */
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ListItemDrugView listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.listitem_result_drug,
					null);
			listItemView = new ListItemDrugView();

			listItemView.name = (TextView) convertView.findViewById(R.id.name);
			listItemView.company = (TextView) convertView
					.findViewById(R.id.manufacturer);
			listItemView.describe1 = (TextView) convertView
					.findViewById(R.id.id_Quantity);
			listItemView.describe2 = (TextView) convertView
					.findViewById(R.id.id_Price);
			listItemView.img_fav = (ImageView) convertView
					.findViewById(R.id.img_fav);
			listItemView.llDrug = (RelativeLayout) convertView
					.findViewById(R.id.llDrug);
			listItemView.bt_coupon_code = (Button) convertView
					.findViewById(R.id.bt_coupon_code);
			convertView.setTag(R.id.tag_drug_view, listItemView);
		} else {
			listItemView = (ListItemDrugView) convertView
					.getTag(R.id.tag_drug_view);
		}

		Shop shop = (Shop) this.getGroup(groupPosition);
		Drug drug = this.getDrug(groupPosition, childPosition);
		listItemView.name.setText(drug.getName());
		listItemView.name.setTag(drug);
		listItemView.company.setText("厂家：" + drug.getManufacturer());

		listItemView.describe1.setText("规格：" + drug.getQuantity());
		// A price of zero is shown as empty rather than as "0"; a price of 12.5 becomes "12.5￥".
		String price =  (drug.getMPrice() == 0 ? "" : drug
				.getMPrice() + "￥");
		listItemView.describe2.setText("价格：" + price);
		// Tags are set again on every bind because recycled rows would otherwise keep the previous
		// drug and shop, and the shared listener reads these tags when a click happens.
		listItemView.llDrug.setTag(R.id.tag_drug_data, drug);
		listItemView.llDrug.setTag(R.id.tag_shop_data, shop);
		listItemView.llDrug.setOnClickListener(clickListener);

		listItemView.img_fav.setTag(R.id.tag_drug_data, drug);
		listItemView.img_fav.setTag(R.id.tag_shop_data, shop);
		listItemView.img_fav.setOnClickListener(clickListener);

		listItemView.bt_coupon_code.setTag(R.id.tag_drug_data, drug);
		listItemView.bt_coupon_code.setTag(R.id.tag_shop_data, shop);
		listItemView.bt_coupon_code.setOnClickListener(clickListener);

		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Same lookup as getChild, but returns a Drug so callers need no cast.
	 */
	public Drug getDrug(int groupPosition, int childPosition) {
		return mData.get(groupPosition).getDrugs().get(childPosition);
	}

	/**
	 * Holds the drug row's subviews so each bind skips the findViewById lookups.
	 */
	static class ListItemDrugView { // 药品列表Item
		public TextView name;
		public TextView company;
		public TextView describe1;
		public TextView describe2;
		public ImageView img_fav;
		public RelativeLayout llDrug;
		public Button bt_coupon_code;
	}

	/**
	 * Holds the shop row's subviews for the same reuse in getGroupView.
	 */
	static class ListItemShopView { // 药店列表Item
		public TextView name;
		public TextView distance;
		public TextView phone;
		public TextView address;
	}

	/**
	 * One instance serves every row; it learns which drug and shop were clicked only from the
	 * clicked view's tags.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			// The shop is converted with toDrugStore before being passed along, so the detail
			// screen gets a drug store object, not a Shop.
			case R.id.llDrug: {
				Drug drug = (Drug) v.getTag(R.id.tag_drug_data);
				Shop shop = (Shop) v.getTag(R.id.tag_shop_data);
				Intent intent = new Intent();
				intent.putExtra("drug", drug);
				intent.putExtra("drugStore", shop.toDrugStore());
				intent.setClass(context, DrugDetailActivity.class);
				context.startActivity(intent);
				break;
			}

			// A user who is not logged in gets a toast and the login screen, and no request is
			// sent.
			case R.id.img_fav: {
				boolean isLogin = AppContext.getInstance().isLogin();
				if (!isLogin) {
					Intent intent = new Intent(context, LoginActivity.class);
					UIHelper.ToastMessage(context, "请先登陆！");
					context.startActivity(intent);
				} else {
					final Drug mydrug = (Drug) v.getTag(R.id.tag_drug_data);
					final Shop myshop = (Shop) v.getTag(R.id.tag_shop_data);

					// The body names the shop by orgID, sets collectType to "1" and sends
					// drugInfos as a one-element list holding only the drug's id.
					JSONObject requestParams = new JSONObject();
					requestParams.put("loginName", AppContext.getInstance()
							.getLoginInfo().getLoginName());
					requestParams.put("password", AppContext.getInstance()
							.getLoginInfo().getPassword());
					requestParams.put("nickname", AppContext.getInstance()
							.getIMEI());
					requestParams.put("loginToken", AppContext.getInstance()
							.getLoginInfo().getLoginToken());
					requestParams.put("orgID", myshop.getId());
					requestParams.put("collectType", "1");
					List<Map<String, String>> clist = new ArrayList<>();
					Map<String, String> maps = new HashMap<>();
					maps.put("id", mydrug.getId());
					clist.add(maps);
					requestParams.put("drugInfos", clist);

					WebServiceParams params = new WebServiceParams();
					params.setMethod("collectDrugOrStore");
					params.setParam(requestParams.toJSONString());

					// The call returns at once and the handler runs later with a result code;
					// codes 0, 4, -1 and 65535 each show their own toast, and any other code shows
					// nothing.
					WebServiceClient.callWebService(params,
							new WebServiceResultHandler() {
								public void handleMessage(android.os.Message msg) {
									super.handleMessage(msg);
									switch (msg.what) {
									case 0: {
										Toast.makeText(context, "药品收藏成功！",
												Toast.LENGTH_SHORT).show();
										break;
									}
									case 4: {
										Toast.makeText(context, "对不起，您还没有登录！",
												Toast.LENGTH_SHORT).show();
										break;
									}
									case -1: {
										Toast.makeText(context, "网络连接失败！",
												Toast.LENGTH_SHORT).show();
										break;
									}
									case 65535: {
										Toast.makeText(context, "系统异常，请重试！",
												Toast.LENGTH_SHORT).show();
										break;
									}
									}
								};
							});
				}
				break;
			}

			// Returning here ends onClick early, so the request below is sent only for a logged-in
			// user.
			case R.id.bt_coupon_code: {
				boolean isLogin = AppContext.getInstance().isLogin();
				if (!isLogin) {
					Intent intent = new Intent(context, LoginActivity.class);
					UIHelper.ToastMessage(context, "请先登陆！");
					context.startActivity(intent);
					return;
				}
				final Drug drug = (Drug) v.getTag(R.id.tag_drug_data);
				final Shop shop = (Shop) v.getTag(R.id.tag_shop_data);

				JSONObject requestParams = new JSONObject();
				requestParams.put("loginName", AppContext.getInstance()
						.getLoginInfo().getLoginName());
				requestParams.put("nickname", AppContext.getInstance()
						.getIMEI());
				requestParams.put("loginToken", AppContext.getInstance()
						.getLoginInfo().getLoginToken());
				requestParams.put("orgID", shop.getId());

				// The map is added to the list before it is filled; because the list holds the
				// same map object, the id and the count of "1" are still in it when it is
				// serialized.
				Map<String, String> drugInfos = new HashMap<String, String>();
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				list.add(drugInfos);
				drugInfos.put("id", drug.getId());
				drugInfos.put("num", "1");
				requestParams.put("drugInfos", list);
				WebServiceParams params = new WebServiceParams();
				params.setParam(requestParams.toJSONString());
				params.setMethod("getDiscountCode");

				WebServiceClient.callWebService(params,
						new WebServiceResultHandler() {
							@Override
							public void handleMessage(Message msg) {
								switch (msg.what) {
								case 0: { // 优惠码获取成功，则获取药店相关信息
									// On code 0, msg.obj is read as a JSON string and disCode is
									// taken from it; the map opens only when both shop coordinates
									// are non-null and non-empty.
									String data= msg.obj.toString();
									String disCode = JSON.parseObject(data).getString("disCode");
									// 判断获取的药店经纬度是否存在
									if (shop.getX() != null
											&& !shop.getX().equals("")
											&& shop.getY() != null
											&& !shop.getY().equals("")) {
										// Reached only when both X and Y are present; the map
										// screen receives the drug store and the discount code.
										UIHelper.ToastMessage(
												DrugAdapter.this.context, "优惠码获取成功！");
										Intent intent = new Intent();
										intent.putExtra("drugStore", shop.toDrugStore());
										intent.putExtra("disCode", disCode);
										intent.setClass(DrugAdapter.this.context,
												MapActivity.class);
										DrugAdapter.this.context
												.startActivity(intent);
									} else
										// 如果获取的药店经纬度不存在，则不能打开地图，打开地图失败
										UIHelper.ToastMessage(v.getContext(),
												"优惠码获取成功，但药店经纬度不存在，不能打开地图！");

									break;
								}
								// Only code -1 gets a message here; other non-zero codes end with
								// no feedback.
								case -1: { // 系统异常，连接超时
									UIHelper.ToastMessage(v.getContext(),
											"系统异常，请重试！");
								}
								}
							}
						});

				break;
			}
			default:
				break;
			}
		}
	};

}

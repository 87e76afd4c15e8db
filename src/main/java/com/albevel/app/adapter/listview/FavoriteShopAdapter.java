/*
 * Shows one row per shop, with its name, distance, delivery flag, phone and address. The row's
 * coupon button carries the shop as its tag. A single listener picks its action by view id. On the
 * favorite image it posts "collectDrugOrStore" with the login data, collectType "2" and an empty
 * drug list, and toasts by result code. On the coupon button it posts "getDiscountCode" with an
 * empty drug list and, on success, opens MapActivity when the shop has coordinates. getView hides
 * the favorite image in every row and attaches the listener only to the coupon button.
 */
package com.albevel.app.adapter.listview;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.MapActivity;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.Shop;
import com.albevel.app.util.BitmapManager;
import com.albevel.app.util.UIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FavoriteShopAdapter extends BaseAdapter {
	private Context context;					//运行上下文
	private List<Shop> listItems;	//数据集合
	private LayoutInflater listContainer;		//视图容器
	private BitmapManager bmpManager;

	private int currentPos = 0;
	
	/**
	 * Each branch casts the clicked view's tag to Shop, so any view routed here must carry a Shop
	 * tag.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener(){
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.img_fav:
				Shop item = (Shop) view.getTag();				
				JSONObject json = new JSONObject();
				json.put("loginName", AppContext.getInstance().getLoginInfo().getLoginName());
				// Unlike the coupon request, the favorite request also sends the stored password.
				json.put("password", AppContext.getInstance().getLoginInfo().getPassword());
				json.put("nickname", AppContext.getInstance().getIMEI());
				json.put("loginToken", AppContext.getInstance().getLoginInfo().getLoginToken());
				json.put("orgID", item.getId());
				// The drug list is sent empty, so orgID is the only target the request names.
				json.put("collectType", "2");
				List<Map<String,String>> drugInfos = new ArrayList<Map<String,String>>();
				json.put("drugInfos", drugInfos);

				WebServiceParams params = new WebServiceParams();
				params.setMethod("collectDrugOrStore");
				params.setParam(json.toJSONString());
				
				WebServiceClient.callWebService(params, new WebServiceResultHandler() {
					@Override
					public void handleMessage(Message msg) {
						// The base handler runs first, then codes 0, 4, -1 and 65535 each map to
						// their own toast; any other code shows nothing.
						super.handleMessage(msg);
						switch(msg.what) {
						case 0:
							Toast.makeText(context, "药店收藏成功！", Toast.LENGTH_SHORT).show();
							break;
						case 4:
							Toast.makeText(context, "对不起，您还没有登录！", Toast.LENGTH_SHORT).show();
							break;
						case -1: 
							Toast.makeText(context, "网络连接失败！", Toast.LENGTH_SHORT).show();
							break;
						case 65535:
							Toast.makeText(context, "系统异常，请重试！", Toast.LENGTH_SHORT).show();
							break;
						}
					}
				});
				break;
			case R.id.bt_coupon_code:
				// Declared final so the anonymous result handler below can read it after the
				// request returns.
				final Shop shop = (Shop)view.getTag();
				JSONObject js = new JSONObject();
				js.put("loginName", AppContext.getInstance().getLoginInfo().getLoginName());
				js.put("nickname", AppContext.getInstance().getIMEI());
				js.put("loginToken", AppContext.getInstance().getLoginInfo().getLoginToken());
				js.put("orgID", shop.getId());
				// An empty drugInfos list is sent, so the code is requested for the shop as a
				// whole rather than for a drug.
				js.put("drugInfos", new ArrayList());
				
				WebServiceParams webServiceParams = new WebServiceParams();
				webServiceParams.setParam(js.toJSONString());
				webServiceParams.setMethod("getDiscountCode");
				
				WebServiceClient.callWebService(webServiceParams, new WebServiceResultHandler() {
					@Override
					public void handleMessage(Message msg) {
						// This local shadows the adapter's context field, so toasts and the map
						// launch use the context of the clicked button.
						Context context = view.getContext();
						switch (msg.what) {
						case 0:
							String result = msg.obj.toString();
							JSONObject resultJson = JSON.parseObject(result);
							String code = resultJson.getString("disCode");
							
							// Both coordinates must be non-null and non-empty before MapActivity
							// is started; otherwise only a toast appears.
							if(shop.getX() == null || shop.getX().equals("") || shop.getY() == null || shop.getY().equals("")) {
								UIHelper.ToastMessage(context, "优惠码获取成功，但药店经纬度不存在，不能打开地图！");
							} else {
								UIHelper.ToastMessage(context, "优惠码获取成功！");
								Intent intent = new Intent();
								intent.putExtra("drugStore", shop.toDrugStore());
								intent.putExtra("disCode", code);
								intent.setClass(context, MapActivity.class);
								context.startActivity(intent);
							}
							break;
						case -1:
							UIHelper.ToastMessage(context, "系统异常，请重试！");
							break;
						}
					}
				});
				break;
			default:	
				break;
			}
		}
	};
	
	public FavoriteShopAdapter(Context context, List<Shop> data) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.listItems = data;
		bmpManager = new BitmapManager();
	}
	
	@Override
	public int getCount() {
		return listItems.size();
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
		currentPos = position;
		ListItemView listItemView = null;
		
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.listitem_shop, null);

			listItemView = new ListItemView();
			listItemView.name = (TextView)convertView.findViewById(R.id.name);
			listItemView.distance = (TextView)convertView.findViewById(R.id.distance);
			listItemView.type = (TextView)convertView.findViewById(R.id.type);
			listItemView.phone = (TextView)convertView.findViewById(R.id.phone);
			listItemView.address = (TextView)convertView.findViewById(R.id.address);
			listItemView.img_fav = (ImageView) convertView.findViewById(R.id.img_fav);
			listItemView.bt_coupon_code = (Button) convertView.findViewById(R.id.bt_coupon_code);
			
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView)convertView.getTag();
		}	

		Shop item = listItems.get(position);
		listItemView.name.setText(item.getName());
		// The name view carries the bound shop as its tag, next to the coupon button's own copy.
		listItemView.name.setTag(item);
		
		// A null or empty distance empties the text, so a recycled row does not keep the previous
		// shop's distance.
		if (item.getDistance() != null && item.getDistance().length() != 0) {
			listItemView.distance.setText(item.getDistance() + "KM");
		} else {
			listItemView.distance.setText("");
		}
		
		// Only the string "1" shows delivery available, while null or any other value shows none,
		// and equals on the literal avoids a call on null.
		if ("1".equals(item.getIsDelivery())) {
			listItemView.type.setText("可送货");
		} else {
			listItemView.type.setText("不送货");
		}
		// The listener and tag are reset on every bind, so a recycled button always refers to this
		// row's shop.
		listItemView.bt_coupon_code.setOnClickListener(clickListener);
		listItemView.bt_coupon_code.setTag(item);
		
		listItemView.phone.setText("电话：" + item.getPhone());
		listItemView.address.setText("地址：" + item.getAddress());
		// The favorite image is hidden in every row, so a click on it never reaches the listener
		// from here.
		listItemView.img_fav.setVisibility(View.GONE);
		
		return convertView;
	}
	
	/**
	 * Caches the row's views after the first inflate so later binds only refresh content.
	 */
	static class ListItemView{				//自定义控件集合  
        public TextView name;
        public TextView distance;
        public TextView type;
        public TextView phone;
        public TextView address;
        public ImageView img_fav;
        private Button bt_coupon_code;
    }

}

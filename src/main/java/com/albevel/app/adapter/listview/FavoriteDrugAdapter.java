/*
 * Shows one row per shop, with the shop's first drug, its prices, its maker, and the shop's name
 * and phone. getView stores that drug and shop on the row's nav button under two keyed tags. One
 * shared listener reads them back on a click and sends a "getDiscountCode" web-service request for
 * one unit of that drug at that shop. On success the result handler opens MapActivity with the
 * shop and the returned code, but only when the shop has both coordinates; otherwise it shows a
 * toast.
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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.MapActivity;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.Drug;
import com.albevel.app.bean.Shop;
import com.albevel.app.util.BitmapManager;
import com.albevel.app.util.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoriteDrugAdapter extends BaseAdapter{
	private Context context;					//运行上下文
	private List<Shop> listItems;	//数据集合
	private LayoutInflater listContainer;		//视图容器
	private BitmapManager bmpManager;
	
	/**
	 * One listener serves every row, because each click reads its drug and shop from the clicked
	 * button's tags rather than from adapter state.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener(){
		public void onClick(View view) {
			switch(view.getId()) {
			case (R.id.btnNav):
				// Both tags are keyed by resource id so one button can carry two objects, and
				// getView sets both before the button can be clicked.
				final Drug temp = (Drug) view.getTag(R.id.tag_drug_data);
				final Shop tempShop = (Shop) view.getTag(R.id.tag_shop_data);

				// The request carries the login name, the login token, the device IMEI in the
				// "nickname" field, the shop id as orgID, and a one-entry drugInfos list.
				JSONObject jObject = new JSONObject();
				jObject.put("loginName", AppContext.getInstance().getLoginInfo().getLoginName());
				jObject.put("nickname", AppContext.getInstance().getIMEI());
				jObject.put("loginToken", AppContext.getInstance().getLoginInfo().getLoginToken());
				jObject.put("orgID", tempShop.getId());
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				Map<String, String> map = new HashMap<String, String>();
				// The map is added to the list before it is filled, but the list holds the same
				// reference, so the later puts still appear in the serialized body.
				list.add(map);
				map.put("id", temp.getId());
				map.put("num", "1");
				jObject.put("drugInfos", list);
				
				WebServiceParams params = new WebServiceParams();
				params.setParam(jObject.toJSONString());
				params.setMethod("getDiscountCode");
				
				// A msg.what of 0 carries the response JSON in msg.obj and -1 shows an error
				// toast; any other code is ignored without feedback.
				WebServiceClient.callWebService(params, new WebServiceResultHandler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 0:
							String result = msg.obj.toString();
							JSONObject resultJson = JSON.parseObject(result);
							String code = resultJson.getString("disCode");
							
							// The map needs both coordinates, and a null or empty X or Y counts as
							// missing, so the code is still reported but no map opens.
							if(tempShop.getX() == null || tempShop.getX().equals("") || tempShop.getY() == null || tempShop.getY().equals("")) {
								UIHelper.ToastMessage(context, "优惠码获取成功，但药店经纬度不存在，不能打开地图！");
							} else {
								UIHelper.ToastMessage(context, "优惠码获取成功！");
								Intent intent = new Intent();
								// The map screen receives the shop converted by toDrugStore plus
								// the discount code as extras.
								intent.putExtra("drugStore", tempShop.toDrugStore());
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
			}
		}
	};
	
	public FavoriteDrugAdapter(Context context, List<Shop> data) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.listItems = data;
		bmpManager = new BitmapManager();
	}
	
	@Override
	public int getCount() {
		// The list is held by reference, so the caller's changes show up once the adapter is
		// notified.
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
	public View getView(int position, View convertView, ViewGroup parent) {

		ListItemView  listItemView = null;
		
		if (convertView == null) {
			// The row is inflated once and its views are cached in the tag, so recycled rows skip
			// findViewById.
			convertView = listContainer.inflate(R.layout.listitem_medicine, null);

			listItemView = new ListItemView();
			listItemView.name = (TextView)convertView.findViewById(R.id.name);
			listItemView.company = (TextView)convertView.findViewById(R.id.company);
			listItemView.describe = (TextView)convertView.findViewById(R.id.describe);
			listItemView.shopName = (TextView)convertView.findViewById(R.id.shopName);
			listItemView.phone = (TextView)convertView.findViewById(R.id.shopPhone);
			listItemView.btnNav = (Button)convertView.findViewById(R.id.btnNav);
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView)convertView.getTag();
		}	

		Shop csi = listItems.get(position);
		// Only the first drug of each shop is shown, and each shop must have at least one drug, or
		// get(0) throws IndexOutOfBoundsException.
		Drug temp = csi.getDrugs().get(0);

		listItemView.name.setText(temp.getName());
		
		// The three %s slots take unit price, member price and specification in that order, and
		// the labels use full-width spaces for alignment.
		String v = "单　价：%s  会员价：%s  规　格：%s";
		listItemView.describe.setText(String.format(v, temp.getCPrice(),temp.getMPrice(),temp.getQuantity()));
		listItemView.company.setText(temp.getManufacturer());
		
		listItemView.shopName.setText(csi.getName());
		listItemView.phone.setText("(" + csi.getPhone() + ")");
		
		// The listener and both tags are set on every bind, so a recycled button always points at
		// the current row's drug and shop.
		listItemView.btnNav.setOnClickListener(clickListener);
		listItemView.btnNav.setTag(R.id.tag_drug_data, temp);
		listItemView.btnNav.setTag(R.id.tag_shop_data, csi);
		
		return convertView;
	}
	
	/**
	 * Holds the row's views after the first lookup so rebinding only sets text and tags.
	 */
	static class ListItemView{				//自定义控件集合  
        public TextView name;
        public TextView company;
        public TextView describe;
        public TextView shopName;
        public Button btnNav;
        public TextView phone;
 }

}

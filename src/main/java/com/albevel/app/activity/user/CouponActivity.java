/*
 * Loads the logged-in user's discount codes from the getMyNewDiscountCodes web service when the
 * screen is created. It shows them in an ExpandableListView grouped by Shop. The request carries
 * the user's login fields and, when a location is known, its longitude and latitude. The wait
 * dialog opened before the call is closed in the result handler for every result code.
 */
package com.albevel.app.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.adapter.listview.CouponAdapter;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.Shop;
import com.albevel.app.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class CouponActivity extends BaseActivity {
	private AppContext app;
	private Context mContext;
	private List<Shop> coupons = new ArrayList<Shop>();
	private ExpandableListView expandListView = null;
	private CouponAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		app = (AppContext)getApplication();
		mContext = this;
		((ImageView)findViewById(R.id.back)).setOnClickListener(UIHelper.finish(this));

		expandListView = (ExpandableListView)findViewById(R.id.listview);
		// Removes the default expand/collapse arrow from group rows.
		expandListView.setGroupIndicator(null);
		// Returning true marks a child click as handled, and nothing else happens on tap.
		expandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				return true;
			}
		});
		loadData();
	}
	
	protected void loadData() {
		// Without a network only a toast is shown. No wait dialog is opened, so none needs
		// closing.
		if (!app.isNetworkConnected()) {
			UIHelper.ToastMessage(mContext, R.string.network_not_connected);			
		} else {
			showWaitDialog("请稍后...");
			JSONObject requestParams = new JSONObject();
			requestParams.put("loginName", app.getLoginInfo().getLoginName());
			requestParams.put("password", app.getLoginInfo().getPassword());
			requestParams.put("nickname", app.getLoginInfo().getNickname());
			// With no known location, x and y are sent as empty strings; otherwise x is the
			// longitude and y the latitude.
			if (app.getLocation() == null) {
				requestParams.put("x", "");
				requestParams.put("y", "");
			} else {
				requestParams.put("x", app.getLocation().getLongitude());
				requestParams.put("y", app.getLocation().getLatitude());
			}
			requestParams.put("loginToken", app.getLoginInfo().getLoginToken());
			WebServiceParams params = new WebServiceParams();
			params.setParam(requestParams.toJSONString());
			params.setMethod("getMyNewDiscountCodes");
			WebServiceClient.callWebService(params, new WebServiceResultHandler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						String result = msg.obj.toString();
						JSONArray jsonArray = JSONArray.parseObject(result).getJSONArray("dataList");
						// The dataList array is serialized again and bound to Shop objects. Each
						// successful load builds a new CouponAdapter and sets it on the list.
						List<Shop> list  = JSON.parseArray(jsonArray.toJSONString(), Shop.class);
						adapter = new CouponAdapter(CouponActivity.this, list);
						expandListView.setAdapter(adapter);
						break;
					case 4:
						UIHelper.ToastMessage(mContext, R.string.login_failure);
						app.loginFailure(mContext);
						break;
					// -1 and 65535 both show the load-failure toast. Any code not listed shows
					// nothing.
					case -1:
						UIHelper.ToastMessage(mContext, R.string.loading_data_failed);
						break;
					case 65535:
						UIHelper.ToastMessage(mContext, R.string.loading_data_failed);
						break;
					default:
						break;
					}
					// Runs after every branch, so the dialog closes on success and failure alike.
					closeWaitDialog();
				}
			});
		}
	}
}

/*
 * Shows one store reply, received as the "recipeFeedback" extra: store name, address, a call row
 * when there is a phone, and either a priced drug list with total (type 1) or the reply text.
 * Opening an unread reply sends "updateReadFlag" to the web service and ignores the result. The
 * class also takes AMap location callbacks, keeping the last non-null fix in aMapLocation, and
 * startLocation and stopLocation open and release the location manager that delivers them.
 */
package com.albevel.app.activity.recipe;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.adapter.listview.RecipeFeedbackDrugAdapter;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.RecipeDrug;
import com.albevel.app.bean.RecipeFeedback;
import com.albevel.app.bean.User;

import java.util.ArrayList;

public class RecipeFeedbackDetailActivity extends BaseActivity implements AMapLocationListener, View.OnClickListener
{
	/**地图定位**/
	private LocationManagerProxy aMapLocManager = null;
	/**
	 * Last non-null location from the AMap callback.
	 */
	private AMapLocation aMapLocation;
	
	private Context mContext;
	private AppContext app;
	
	private RecipeFeedback feedback;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_recipe_feedback_detail);

		this.mContext = this;
		this.app = (AppContext) this.getApplication();
		
		Intent intent = this.getIntent();
		// With no intent the screen closes at once and no views are filled.
		if (intent != null)
		{
			this.feedback = intent.getParcelableExtra("recipeFeedback");
			
			// The read update is sent before the views are built and only for replies that arrived
			// unread.
			if (!this.feedback.getReadFlag())
			{
				this.setFeedbackAsRead();
			}
			
			initView();
		}
		else
		{
			this.finish();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	private void initView()
	{
		findViewById(R.id.back).setOnClickListener(this);
		
		TextView title = (TextView) findViewById(R.id.id_Recipe_Feedback_Detail_Title);
		title.setText(feedback.getStoreName());
		
		TextView address = (TextView) findViewById(R.id.id_Recipe_Feedback_Detail_Address);
		address.setText("地址："+feedback.getAddress());
		
		LinearLayout phoneCall = (LinearLayout) findViewById(R.id.id_Recipe_Feedback_Detail_Call);
		String phone = feedback.getPhone();
		// With no phone the call row is hidden and gets no listener, so the call branch in onClick
		// always has a number.
		if (TextUtils.isEmpty(phone))
		{
			phoneCall.setVisibility(View.GONE);
		}
		else
		{
			TextView phoneTV = (TextView) findViewById(R.id.id_Recipe_Feedback_Detail_Phone);
			phoneTV.setText("电话："+phone);
			
			phoneCall.setOnClickListener(this);
		}
		
		// Type 1 shows the drug list and total; every other type shows the reply text instead.
		if (feedback.getType() == 1)
		{
			findViewById(R.id.id_Recipe_Feedback_Detail_DrugLL).setVisibility(View.VISIBLE);
			
			ListView drugListView = (ListView) findViewById(R.id.id_Recipe_Feedback_Detail_DrugLV);
			
			TextView totalPriceTV = (TextView) findViewById(R.id.id_Recipe_Feedback_Detail_TotalPrice);
			// The total is appended by float string concatenation, so 12.5 shows as "合计：12.5￥".
			totalPriceTV.setText("合计："+feedback.getTotalPrice()+"￥");
			
			ArrayList<RecipeDrug> recipeDrugs = feedback.getDrugs();
			RecipeFeedbackDrugAdapter drugAdapter = new RecipeFeedbackDrugAdapter(mContext, recipeDrugs);
			drugListView.setAdapter(drugAdapter);
		}
		else
		{
			findViewById(R.id.id_Recipe_Feedback_Detail_ContentLL).setVisibility(View.VISIBLE);
			
			TextView drugTV = (TextView) findViewById(R.id.id_Recipe_Feedback_Detail_Content);
			drugTV.setText("回复："+feedback.getAppHdlContent());
		}
	}
	
	private void setFeedbackAsRead()
	{
		JSONObject requestParams = new JSONObject();
		User user = this.app.getLoginInfo();
		requestParams.put("loginName", user.getLoginName());
		requestParams.put("nickname", user.getNickname());
		requestParams.put("loginToken", user.getLoginToken());
		requestParams.put("preID", this.feedback.getPreId());
		requestParams.put("storeID", this.feedback.getStoreId());
		
		WebServiceParams params = new WebServiceParams();
		params.setParam(requestParams.toJSONString());
		params.setMethod("updateReadFlag");
		
		// The handler ignores every result, so a failed update leaves the server unchanged and
		// only the read flag set on the list screen shows it.
		WebServiceClient.callWebService(params, new WebServiceResultHandler()
		{
			@Override
			public void handleMessage(Message msg)
			{
			}
		});
	}
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.back:
				this.finish();
				break;
			case R.id.id_Recipe_Feedback_Detail_Call:
				String phone = feedback.getPhone();
				// ACTION_CALL dials the number directly instead of opening the dialer.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
		}
	}
	
	@Override
	public void onLocationChanged(AMapLocation location)
	{
		// Null updates are ignored so the last good fix is kept.
		if (location != null)
		{
			this.aMapLocation = location;
		}
	}

	@Override
	public void onLocationChanged(Location location)
	{

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{

	}

	@Override
	public void onProviderEnabled(String provider)
	{

	}

	@Override
	public void onProviderDisabled(String provider)
	{

	}
	
	private void startLocation()
	{
		aMapLocManager = LocationManagerProxy.getInstance(this);
		// Updates are delivered to this activity through its onLocationChanged(AMapLocation)
		// callback.
		aMapLocManager.requestLocationData("lbs", 5000, 10, this);
	}
	
	private void stopLocation()
	{
		if (aMapLocManager != null)
		{
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destroy();
		}
		// Cleared even when already null, so calling stopLocation twice is harmless and
		// startLocation always makes a fresh instance.
		aMapLocManager = null;
	}
}

/*
 * Lists drug search results, each row showing name with quantity, manufacturer and two optional
 * prices. Tapping a row, for a logged-in user, hands the chosen drug back to the calling activity
 * as its result and closes it. Rows whose drug has an event id show an icon; tapping it fetches
 * that event over the web service and opens its detail screen for a result. Each bind attaches
 * fresh listeners that capture the row's position or event id.
 */
package com.albevel.app.adapter.listview;

import android.content.Intent;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.activity.givemedical.GiveMedicalActivity;
import com.albevel.app.activity.givemedical.GiveMedicalEventDetailActivity;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.DrugSearch;
import com.albevel.app.bean.GiveMedicalEvent;
import com.albevel.app.bean.User;
import com.albevel.app.widget.PullToRefreshListView;

import java.util.ArrayList;

public class DrugSearchAdpter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * The caller's list is held by reference, so getCount and getView always read its current
	 * contents.
	 */
	private ArrayList<DrugSearch> drugs;
	private PullToRefreshListView listView;
	private BaseActivity activity;
	private AppContext appContext;

	public DrugSearchAdpter(BaseActivity activity,ArrayList<DrugSearch> datas,PullToRefreshListView listView, AppContext appContext) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		drugs = datas;
		this.listView = listView;
		this.appContext = appContext;
	}

	@Override
	public int getCount() {
		return drugs.size();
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
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated against the list view without attaching it, so the row gets layout
			// parameters suited to that parent.
			convertView = inflater.inflate(R.layout.listitem_drug_search,listView, false);
			holder = new ViewHolder(convertView,position);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		DrugSearch drugSearch = drugs.get(position);
		// Name and quantity share one line, separated by a space, such as "Aspirin 100mg".
		holder.title.setText(drugSearch.getName()+" " +drugSearch.getQuantity());
		holder.manufacturer.setText(drugSearch.getManufacturer());
		String cPrice = drugSearch.getcPrice();
		String ywtPrice = drugSearch.getYwtPrice();
		// A missing price leaves its view empty, so a recycled row shows no price from the drug it
		// showed before.
		if (!TextUtils.isEmpty(cPrice)) {
			holder.cPrice.setText("￥" + drugSearch.getcPrice());
		} else {
			holder.cPrice.setText("");
		}
		if (!TextUtils.isEmpty(ywtPrice)) {
			holder.ywtPrice.setText("￥" + ywtPrice);
		} else {
			holder.ywtPrice.setText("");
		}
		// 点击药品行选中该药品;有活动的药品显示活动图标,点击打开活动
		convertView.setOnClickListener(new BookListener(position));
		// The icon is hidden when the event id is null or empty, so only drugs with an event show
		// it.
		holder.drugIco.setVisibility(TextUtils.isEmpty(drugSearch.getEventId()) ? View.GONE : View.VISIBLE);
		holder.drugIco.setOnClickListener(new EventListener(drugSearch.getEventId()));

		return convertView;
	}

	private class ViewHolder {
		TextView title, manufacturer,cPrice, ywtPrice;
		ImageView drugIco;

		public ViewHolder(View itemView,int position) {
			drugIco = (ImageView) itemView.findViewById(R.id.id_Item_Search_DrugIco);
			title = (TextView) itemView.findViewById(R.id.id_Item_Search_Title);
			manufacturer = (TextView) itemView.findViewById(R.id.id_Item_Search_Manufacturer);
			cPrice = (TextView) itemView.findViewById(R.id.id_Item_Search_CPrice);
			ywtPrice = (TextView) itemView.findViewById(R.id.id_Item_Search_YwtPrice);
		}
	}

	/**
	 * Sends the selected drug back instead of opening a screen; nothing happens if checkLogin
	 * returns false.
	 */
	private class BookListener implements View.OnClickListener {
		int position;

		public BookListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			boolean isLogin = activity.checkLogin(appContext);
			if (isLogin) {
				Intent intent = new Intent();
				intent.putExtra("recipe_SearchKey", true);
				// The cast requires DrugSearch to be Parcelable; the caller tells this result
				// apart by recipe_SearchKey set to true and type set to 1.
				intent.putExtra("data", (Parcelable) drugs.get(position));
				intent.putExtra("type", 1);
				activity.setResult(BaseActivity.RESULT_OK, intent);
				activity.finish();
			}
		}
	}

	private class EventListener implements View.OnClickListener {
		private String eventId;

		public EventListener(String eventId) {
			this.eventId = eventId;
		}

		@Override
		public void onClick(View v) {
			// Without a network connection the click does nothing and no request is built.
			if (!activity.checkNetworkConnected(appContext))
				return;
			
			JSONObject json = new JSONObject();
			User user = appContext.getLoginInfo();
			json.put("loginName",user.getLoginName());
			json.put("loginToken", user.getLoginToken());
			json.put("nickname", user.getNickname());
			json.put("activityID", eventId);
			
			// The JSON body and the method name are passed to the constructor directly instead of
			// through setters.
			WebServiceParams params = new WebServiceParams(json.toJSONString(),"getActivityByID");
			
			WebServiceClient.callWebService(params, new WebServiceResultHandler() {
				public void handleMessage(Message msg) {
					// Code 0 parses msg.obj into a GiveMedicalEvent and opens its detail screen
					// with APPLY_SUCCESS_CODE, so the result returns to this activity.
					switch (msg.what) {
					case 0: {
						String result = msg.obj.toString();
						JSONObject json = JSONObject.parseObject(result);
						GiveMedicalEvent event = new GiveMedicalEvent(json);
						Intent intent = new Intent(activity,GiveMedicalEventDetailActivity.class);
						intent.putExtra("event", event);
						activity.startActivityForResult(intent, GiveMedicalActivity.APPLY_SUCCESS_CODE);
						break;
					}	
					// Code 4 shows the login-failure message and passes the activity to
					// loginFailure.
					case 4:	
						activity.showToastMessage(R.string.login_failure);
						appContext.loginFailure(activity);
						break;
					// Every code other than 0 and 4 shows the same retry message.
					default:activity.showToastMessage("获取活动信息失败,请重试!!");
						break;
					}				
				};
			});			
			
		}
	}

}

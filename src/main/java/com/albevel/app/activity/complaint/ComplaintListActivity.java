/*
 * Shows the signed-in user's complaints in a pull-to-refresh list that loads ten rows per page
 * from the getComplaints web service. getComplaintData sends each request, and its action code
 * says what kind of load it is: 1 is the first load, 2 is a pull or broadcast refresh, and 3 is a
 * load-more. handleData merges the rows into the list shared with the adapter. It also records the
 * paging state as an integer tag on the list view: 1 means more pages, 2 means loading, 3 means
 * the list is full, 4 means it is empty. The scroll listener reads this tag to decide when to
 * fetch the next page. Each parsed complaint also starts a status request that adds steps to its
 * dispose list.
 */
package com.albevel.app.activity.complaint;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.adapter.listview.ComplaintAdapter;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.Complaint;
import com.albevel.app.bean.ComplaintDispose;
import com.albevel.app.bean.User;
import com.albevel.app.util.DateTimeUtil;
import com.albevel.app.util.StringUtils;
import com.albevel.app.util.UIHelper;
import com.albevel.app.widget.PullToRefreshListView;

import java.util.ArrayList;

public class ComplaintListActivity extends BaseActivity {

	private AppContext appContext;
	private Context mContext;
	
	private PullToRefreshListView complaintLV;
	private View footerLayout;
	private TextView footerInfo;
	private ProgressBar footerProgress;
	private Button newBtn;
	
	/**
	 * Page most recently requested; handleData resets it to 1 whenever rows replace the list.
	 */
	private int currentPage ;
	/**
	 * The same list object is handed to the adapter, so rows added here appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<Complaint> complaints;
	private ComplaintAdapter complaintAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_complaint_list);
		
		initView();
		initData();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume so that a refresh broadcast, such as the one sent after a
		// complaint is created, reloads the first page.
		registerReceiver(this.onRefreshReceiver, new IntentFilter("on_refresh_action"));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(this.onRefreshReceiver);
	}
	
	/**
	 * 初始化布局组件
	 */
	private void initView(){
		this.findViewById(R.id.back).setOnClickListener(UIHelper.finish(this));
		complaintLV = (PullToRefreshListView) this.findViewById(R.id.id_Complaint_List_LV);
		// Inflated with no parent; it is attached to the list only as a footer.
		footerLayout   = this.getLayoutInflater().inflate(R.layout.listview_footer, null);  
		footerInfo 	 = (TextView) footerLayout.findViewById(R.id.listview_foot_more);
		footerProgress = (ProgressBar) footerLayout.findViewById(R.id.listview_foot_progress);
		// Added before initData calls setAdapter, because older platform versions reject a footer
		// added after the adapter is set.
		complaintLV.addFooterView(footerLayout);
		
		newBtn = (Button) this.findViewById(R.id.id_Complaint_List_New);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		appContext	   = (AppContext) this.getApplication();
		mContext   	   = this;
		currentPage    = 1;
		complaints = new ArrayList<Complaint>();
		complaintAdapter = new ComplaintAdapter(this, complaints, complaintLV);
		complaintLV.setAdapter(complaintAdapter);
		
		// Action 1 is the first load. On success it replaces the list and sets the footer state.
		getComplaintData(currentPage, 1);
	}
	
	/**
	 * 初始化监听器
	 */
	private void initListener(){
		complaintLV.setOnItemClickListener(new ComplaintItemClickListener()); 
		complaintLV.setOnScrollListener(new ComplaintScrollListener());
		complaintLV.setOnRefreshListener(new ComplaintRefreshListener());  
		
		newBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, ComplaintNewActivity.class));
			}
		});
	}
	
	/**
     * 监听ListView 条目点击事件
     *
     */
    private class ComplaintItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is the list's header, and the footer is not a complaint row.
			if(position == 0 || view == footerLayout) { return;  } // 点击ListView头部 、 底部
			
			Complaint complaint = null;
			// The complaint object is read from a view tag, either on the row itself or on its
			// hospital-name child, depending on the row's view type.
			if(view instanceof TextView) {
				complaint = (Complaint) view.getTag();
			} else {
				View title = view.findViewById(R.id.id_Complaint_Item_HosName);
				complaint = (Complaint)title.getTag();
			}
			Intent intent = new Intent(mContext, ComplaintDetailActivity.class);
			intent.putExtra("complaint", complaint);
			startActivity(intent);
		}
    }
    
    private class ComplaintScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Forwarded so that the pull-to-refresh list keeps tracking scroll state for its own
			// header.
			complaintLV.onScrollStateChanged(view, scrollState);
			// With no rows there is no next page to fetch.
			if(complaints.isEmpty()) {
				return;
			}
			boolean scrollEnd = false;
			try {
				// The end is reached only when the footer is the last visible item. Any exception
				// while locating it counts as not at the end.
				if(view.getPositionForView(footerLayout) == view.getLastVisiblePosition()) {
					scrollEnd = true;
				}
			} catch (Exception e) {
				scrollEnd = false;
			}
			
			// The tag holds the paging state. Only state 1 (more pages available) allows a new
			// request, and setting it to 2 blocks repeat requests until the response arrives.
			int loadDataStatus = StringUtils.toInt(complaintLV.getTag());
			if(scrollEnd && loadDataStatus == 1) {
				complaintLV.setTag(2);
				footerInfo.setText(R.string.load_ing);
				footerProgress.setVisibility(View.VISIBLE);
				
				// The next page follows the rows loaded, so a failed fetch asks for the same page again.
				currentPage = complaints.size() / 10 + 1;
				// Action 3 appends the result to the current rows. For example, 20 rows loaded
				// gives page 20 / 10 + 1 = 3.
				getComplaintData(currentPage, 3);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			complaintLV.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
    	
    }
    
    private class ComplaintRefreshListener implements PullToRefreshListView.OnRefreshListener{
		@Override
		public void onRefresh() {
			// Action 2 reloads the first page and replaces the list when rows come back.
			getComplaintData(1, 2);
		}
	}
    
    /**
     * Requests one page of ten complaints. The request carries the stored login fields and
     * pageInfo. When offline, the failure is reported to the list straight away with the same
     * action code, so the list can reset its refresh or loading state.
     */
    private void getComplaintData(int pageIndex, final int action) {
    	if(!appContext.isNetworkConnected()) {
    		this.showToastMessage(R.string.network_not_connected);
    		complaintLV.dataLoadingFailed(mContext, complaintLV, footerInfo, footerProgress, action);
    	} else {
    		JSONObject json = new JSONObject();
    		User user = appContext.getLoginInfo();
    		json.put("loginName", user.getLoginName());
    		json.put("loginToken", user.getLoginToken());
    		json.put("nickname", user.getNickname());
    		
    		JSONObject pageJson = new JSONObject();
    		pageJson.put("currentPage", pageIndex);
    		pageJson.put("pageSize", 10);
    		json.put("pageInfo", pageJson);
    		
    		WebServiceParams params = new WebServiceParams();
    		params.setParam(json.toJSONString());
    		params.setMethod("getComplaints");
    		
    		WebServiceClient.callWebService(params, new WebServiceResultHandler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					// What 0 means success; the dataList array is parsed into complaints and
					// merged according to the action.
					case 0:
						String jsonStr = msg.obj.toString();
						JSONObject json = JSONObject.parseObject(jsonStr);
						JSONArray jsonArray = json.getJSONArray("dataList");
						ArrayList<Complaint> datas = handleJsonData(jsonArray);
						handleData(datas, action);
						break;
					// What 4 is a login failure, which the application context handles.
					case 4:
						showToastMessage(R.string.login_failure);
						appContext.loginFailure(mContext);
						break;
					// Any other result is a failed load and is passed back to the list with the
					// action code.
					default:
						showToastMessage(R.string.loading_data_failed);
						complaintLV.dataLoadingFailed(mContext, complaintLV, footerInfo, footerProgress, action);
						break;
					}
				}
			});
    	}
    }
    
    /**
     * A null array gives an empty list, which handleData treats as no rows.
     */
    private ArrayList<Complaint> handleJsonData(JSONArray jsonArray){
    	ArrayList<Complaint> datas = new ArrayList<Complaint>();
    	if(null != jsonArray){
    		for(int index=0;index<jsonArray.size();index++){
    			JSONObject json = jsonArray.getJSONObject(index);
    			Complaint complaint = new Complaint(json.getString("id"), 
    												json.getString("hosName"), 
    												json.getString("hosAddress"), 
    												json.getString("hosRank"), 
    												json.getString("userName"), 
    												json.getString("phone"), 
    												json.getString("userAddress"), 
    												getDisposes(json.getJSONArray("disposes")), 
    												json.getInteger("status"), 
    												json.getString("createDate"));
    			// Starts a separate request per complaint that later appends status steps to its
    			// dispose list and redraws the rows.
    			getAllComplaintStatus(complaint);
    			datas.add(complaint);
    		}
    	}
    	return datas;
    }
    
    /**
     * Each new dispose is inserted at index 0, so the result is in reverse server order. For
     * example, server steps A, B, C become C, B, A.
     */
    private ArrayList<ComplaintDispose> getDisposes(JSONArray jsonArray){
    	ArrayList<ComplaintDispose> disposes = new ArrayList<ComplaintDispose>();
    	for(int index=0;index<jsonArray.size();index++){
			JSONObject json = jsonArray.getJSONObject(index);
			ComplaintDispose dispose = new ComplaintDispose(json.getString("label"), 
											 json.getString("opinion"), 
											 json.getInteger("status")); 
			disposes.add(0, dispose);
		}
    	return disposes;
    }
    
    /**
     * Merges one page according to the action. A non-empty result replaces the rows unless the
     * action is load-more. A full page of 10 leaves paging open (tag 1), while a shorter page
     * marks the list full (tag 3).
     */
    private void handleData(ArrayList<Complaint> datas, int action) {
    	int size = datas.size();
    	if(size > 0) {
    		// Only load-more keeps the existing rows; the first load and refresh start again from
    		// page 1.
    		if(action != 3) {
    			currentPage = 1;
    			complaints.clear();
    		}
    		
    		complaints.addAll(datas);
    		if(size == 10) {
    			complaintLV.setTag(1);
    			footerInfo.setText(R.string.load_more);
    		} else {
    			complaintLV.setTag(3);
    			footerInfo.setText(R.string.load_full);
    		}
    		complaintAdapter.notifyDataSetChanged();
    	} else if(action == 3) {
    		// An empty next page after a full one: the list is complete.
    		complaintLV.setTag(3);
    		footerInfo.setText(R.string.load_full);
    	}
    	
    	// Checked after the merge, so an empty first load or refresh shows the empty footer (tag
    	// 4) even though no rows were added.
    	if(complaintAdapter.getCount() == 0) {
    		complaintLV.setTag(4);
    		footerInfo.setText(R.string.load_empty);
    	}
    	footerProgress.setVisibility(View.GONE);
    	// Refresh actions close the pull header and scroll to the top. Action 2 also shows the
    	// update time, built from the current date.
    	switch (action) {
    	case 2:
    		complaintLV.onRefreshComplete(getString(R.string.pull_to_refresh_update) + DateTimeUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
    		complaintLV.setSelection(0);
    		break;
    	case 4:
    		complaintLV.onRefreshComplete();
    		complaintLV.setSelection(0);
    	}
    }
    
    /**
     * Sends getCompStatus without parameters. On success it appends, as dispose steps with no
     * opinion, any status whose value is greater than the number of disposes the complaint already
     * has.
     */
    private void getAllComplaintStatus(final Complaint complaint){
    	WebServiceParams params = new WebServiceParams();
		params.setMethod("getCompStatus");
		
		WebServiceClient.callWebService(params, new WebServiceResultHandler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					JSONObject json = JSONObject.parseObject(msg.obj.toString());
					JSONArray jsonArray = json.getJSONArray("dataList");
					// The count is taken once before the loop, so steps appended in this loop do
					// not raise the threshold.
					int size = complaint.getDisposes().size();
					ComplaintDispose dispose = null;
					int value;
					ArrayList<ComplaintDispose> disposes = complaint.getDisposes();
					for(int index=0;index<jsonArray.size();index++){
						json = jsonArray.getJSONObject(index);
						value = json.getInteger("value"); 
						// Example: with 2 disposes and server values 1 to 4, only the steps with
						// values 3 and 4 are appended.
						if(value > size){
							dispose = new ComplaintDispose(json.getString("label"), null, value); 
							disposes.add(dispose);
						}
					}
					// The response arrives after the row has been added, so the list is redrawn to
					// show the new steps.
					complaintAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		});
    }
    
    /**
     * 广播监听器
     *
     */
    private BroadcastReceiver onRefreshReceiver = new BroadcastReceiver() {
    	
		@Override
		public void onReceive(Context context, Intent intent) {
			// Handles the on_refresh_action broadcast, such as the one ComplaintSuccessActivity
			// sends, by reloading page 1 as a refresh.
			getComplaintData(1, 2);
		}
    }; 
}

/*
 * Shows the signed-in user's give-medical records in two pull-to-refresh lists: activities they
 * took part in, and their bookings. Two tab buttons switch which list is visible. Each list has
 * its own web-service call, which refills that list's backing ArrayList in place and sets that
 * list's footer text. Reloads come from a pull-down, from the two broadcasts registered in
 * onCreate and unregistered in onDestroy, from an OK result of a detail screen, and from a
 * successful delete. Long-pressing a row puts its id on one shared delete dialog, and `flag`, kept
 * by the tab buttons, picks which delete call the confirm button sends.
 */
package com.albevel.app.activity.givemedical;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.adapter.listview.GiveMedicalBespeakAdapter;
import com.albevel.app.adapter.listview.GiveMedicalPartakeAdapter;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.GiveMedicalBespeakRecord;
import com.albevel.app.bean.GiveMedicalPartakeRecord;
import com.albevel.app.bean.User;
import com.albevel.app.constants.JPushConstants;
import com.albevel.app.util.PreferenceUtil;
import com.albevel.app.widget.PullToRefreshListView;
import com.albevel.app.widget.dialog.MyDialog;

import java.util.ArrayList;

public class GiveMedicalRecordListActivity extends BaseActivity {

	//参与
	private View partakeLVFooter;
	/**
	 * The footer's progress bar and text are handed to the list's loading helpers; after a
	 * successful load, the text shows the empty or full message.
	 */
	private ProgressBar partakeLVFooterProgress;
	private TextView partakeLVFooterContent;
	private PullToRefreshListView partakeListView;
	/**
	 * The adapter is built once in initData over this same list instance, so reloads clear and
	 * refill it rather than replace it. Click handlers treat list position 0 as not a record and
	 * read index position - 1.
	 */
	private ArrayList<GiveMedicalPartakeRecord> partakeRecords;
	private GiveMedicalPartakeAdapter partakeAdapter;

	//预约
	private View bespeakLVFooter;
	private ProgressBar bespeakLVFooterProgress;
	private TextView bespeakLVFooterContent;
	private PullToRefreshListView bespeakListView;
	/**
	 * Booking records, kept the same way as the participation records: filled in place and read at
	 * index position - 1.
	 */
	private ArrayList<GiveMedicalBespeakRecord> bespeakRecords;
	private GiveMedicalBespeakAdapter bespeakAdapter;

	/**
	 * The activity itself, set in initData and used as the Context for the list helpers and for
	 * Intents built inside listener classes.
	 */
	private Context mContext;
	private AppContext appContext;
	private PreferenceUtil preferenceUtil;

	//参与-预约按钮
	private Button partakeBtn,bespeakBtn;

	//删除记录对话框
	private MyDialog deleteDialog;

	//参与数据为true,预约数据为false
	private boolean flag ;

	/**
	 * The call order matters: initView must find the list views and buttons before initData hands
	 * them to adapters and starts loading, and before initListener attaches listeners to them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_give_medical_record_list);
		initView();
		initData();
		initListener();
		// Both receivers registered here must stay paired with the unregister calls in onDestroy.
		registerReceiver(onRefreshReceiver,    new IntentFilter("on_refresh_action"));
		registerReceiver(newMessageReceiver, new IntentFilter("new.message.state.action"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag stored under the per-login "<loginName>_give_medical" key is reset whenever
		// this screen comes forward, and again when a give-medical (type 10) broadcast arrives.
		preferenceUtil.putBoolean(appContext.getLoginInfo().getLoginName()
				+ "_give_medical", false);
	}
	/**
	 * Reloads both lists whatever tab is showing. Reloads pass action 2, while the first load in
	 * initData passes 1; the value is only forwarded to the list's loading helpers.
	 */
	private BroadcastReceiver onRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			getPartakeData(2);
			getBespeakData(2);
		}
	};
	private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only give-medical broadcasts (type 10) trigger a reload. A missing extra reads as
			// -1 and is ignored.
			int type = intent.getIntExtra("type", JPushConstants.DEFUALT_TYPE);
			if(type == JPushConstants.GIVE_MEDICAL_TYPE){
				getPartakeData(2);
				getBespeakData(2);
				preferenceUtil.putBoolean(appContext.getLoginInfo().getLoginName()
						+ "_give_medical", false);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters exactly the two receivers registered in onCreate, so no broadcast reaches
		// this activity after it is destroyed.
		unregisterReceiver(onRefreshReceiver);
		unregisterReceiver(newMessageReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is ignored because both detail screens are started with code 1. Any
		// result other than RESULT_OK, such as a back press, leaves both lists unchanged.
		if (resultCode == Activity.RESULT_OK) {
			getPartakeData(2);
			getBespeakData(2);
		}
	}

	/**
	 * Each list gets its own inflated footer because one view can have only one parent. The click
	 * handlers later compare the clicked view with these footer instances.
	 */
	private void initView() {
		partakeListView = (PullToRefreshListView) findViewById(R.id.id_Give_Medical_Record_Partake_LV);
		bespeakListView = (PullToRefreshListView) findViewById(R.id.id_Give_Medical_Record_Bespeak_LV);
		partakeBtn = (Button) findViewById(R.id.id_Give_Medical_Record_PartakeBtn);
		bespeakBtn = (Button) findViewById(R.id.id_Give_Medical_Record_BespeakBtn);


		partakeLVFooter = getLayoutInflater().inflate(R.layout.listview_footer,null);
		partakeLVFooterContent = (TextView) partakeLVFooter.findViewById(R.id.listview_foot_more);
		partakeLVFooterProgress = (ProgressBar) partakeLVFooter.findViewById(R.id.listview_foot_progress);
		partakeListView.addFooterView(partakeLVFooter);
		bespeakLVFooter = getLayoutInflater().inflate(R.layout.listview_footer,null);
		bespeakLVFooterContent = (TextView) bespeakLVFooter.findViewById(R.id.listview_foot_more);
		bespeakLVFooterProgress = (ProgressBar) bespeakLVFooter.findViewById(R.id.listview_foot_progress);
		bespeakListView.addFooterView(bespeakLVFooter);

	}

	/**
	 * appContext must be set before the adapters are built and before the loads start, because
	 * getPartakeData and getBespeakData read the login info from it.
	 */
	private void initData() {
		appContext = (AppContext) getApplication();
		preferenceUtil = new PreferenceUtil(this);
		mContext = this;
		// Starts with the participation tab counted as selected, so a delete confirmed before any
		// tab press takes the participation path.
		flag = true;

		partakeRecords = new ArrayList<GiveMedicalPartakeRecord>();
		bespeakRecords = new ArrayList<GiveMedicalBespeakRecord>();
		partakeAdapter = new GiveMedicalPartakeAdapter(appContext,this,partakeListView,partakeRecords);
		bespeakAdapter = new GiveMedicalBespeakAdapter(appContext,this,bespeakListView,bespeakRecords);
		partakeListView.setAdapter(partakeAdapter);
		bespeakListView.setAdapter(bespeakAdapter);
		// Both first loads run independently, and each callback touches only its own list and
		// footer.
		getPartakeData(1);
		getBespeakData(1);

		initDeleteDialogData();
	}


	/**
	 * One dialog serves both lists. The record id is stored in its tag right before it is shown,
	 * and the confirm listener reads it back from there.
	 */
	private void initDeleteDialogData(){
		MyDialog.Builder builder = new MyDialog.Builder(this);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The width is 90% of the screen width, truncated by the int cast; for example, 1080 px
		// gives 972 px.
		deleteDialog = builder.setDialogWidth((int)(metrics.widthPixels * 0.9))
				.setTitle("您确定要删除该条记录吗?")
				.setPositiveListener(null, new RecordDeleteConfirmClickListener())
				.setNegativeListener(null, new RecordDeleteCancelClickListener())
				.create();
		// Tapping outside or pressing back closes the dialog without deleting anything.
		deleteDialog.setCanceledOnTouchOutside(true);
		deleteDialog.setCancelable(true);
	}

	private void initListener() {
		// One listener serves both buttons and tells them apart by view id.
		BtnOnClickListener listener = new BtnOnClickListener();
		partakeBtn.setOnClickListener(listener);
		bespeakBtn.setOnClickListener(listener);

		partakeListView.setOnItemClickListener(new PartakeItemClickListener());
		bespeakListView.setOnItemClickListener(new BespeakItemClickListener());
		partakeListView.setOnRefreshListener(new PartakeListRefreshListener());
		bespeakListView.setOnRefreshListener(new BespeakListRefreshListener());
		partakeListView.setOnItemLongClickListener(new PartakeItemLongClickListener());
		bespeakListView.setOnItemLongClickListener(new BespeakItemLongClickListener());
	}

	//获取参与的数据
	private void getPartakeData(final int action) {
		// With no network, the list is marked as failed and no request is sent.
		if (!checkNetworkConnected(appContext)) {
			partakeListView.dataLoadingFailed(mContext, partakeListView, partakeLVFooterContent,
					partakeLVFooterProgress, action);
			return;
		}
		// The request body holds only the login fields. The bookings call builds the same body and
		// differs only in the method name.
		JSONObject json = new JSONObject();
		User user = appContext.getLoginInfo();
		json.put("loginName", user.getLoginName());
		json.put("loginToken", user.getLoginToken());
		json.put("nickname", user.getNickname());
		WebServiceParams params = new WebServiceParams();
		params.setParam(json.toJSONString());
		params.setMethod("getMyActivityRecords");
		// Result code 0 is success, 4 is a login failure (toast, then appContext.loginFailure),
		// and any other code shows a generic toast. Every branch ends the list's loading state.
		WebServiceClient.callWebService(params, new WebServiceResultHandler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						JSONObject json = JSONObject.parseObject(msg.obj.toString());
						JSONArray array = json.getJSONArray("dataList");
						// The records and footer text are updated before loadingEnd, so the list
						// leaves its loading state already showing the new rows.
						handlePartakeData(array);
						partakeListView.loadingEnd(mContext, partakeListView,
								partakeLVFooterProgress, action);
						break;
					case 4: //登录失败
						showToastMessage(R.string.login_failure);
						appContext.loginFailure(mContext);
						partakeListView.dataLoadingFailed(mContext, partakeListView,
								partakeLVFooterContent, partakeLVFooterProgress, action);
						break;
					default:
						showToastMessage("获取参与的活动数据失败，请重试!!");
						partakeListView.dataLoadingFailed(mContext, partakeListView,
								partakeLVFooterContent, partakeLVFooterProgress, action);
						break;
				}
			}
		});
	}

	//获取预约的数据
	private void getBespeakData(final int action) {
		// With no network, the bookings list is marked as failed and no request is sent.
		if (!checkNetworkConnected(appContext)) {
			bespeakListView.dataLoadingFailed(mContext, bespeakListView, bespeakLVFooterContent,
					bespeakLVFooterProgress, action);
			return;
		}
		JSONObject json = new JSONObject();
		User user = appContext.getLoginInfo();
		json.put("loginName", user.getLoginName());
		json.put("loginToken", user.getLoginToken());
		json.put("nickname", user.getNickname());
		WebServiceParams params = new WebServiceParams();
		params.setParam(json.toJSONString());
		// Same login body as the participation call; only this method name differs.
		params.setMethod("getMyActivityApplys");
		WebServiceClient.callWebService(params, new WebServiceResultHandler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						JSONObject json = JSONObject.parseObject(msg.obj.toString());
						JSONArray array = json.getJSONArray("dataList");
						// The bookings are updated before loadingEnd so the rows show as loading
						// finishes.
						handleBespeakData(array);
						bespeakListView.loadingEnd(mContext, bespeakListView,
								bespeakLVFooterProgress, action);
						break;
					case 4: //登录失败
						showToastMessage(R.string.login_failure);
						appContext.loginFailure(mContext);
						bespeakListView.dataLoadingFailed(mContext, bespeakListView,
								bespeakLVFooterContent, bespeakLVFooterProgress, action);
						break;
					default:
						showToastMessage("获取参与的活动数据失败，请重试!!");
						bespeakListView.dataLoadingFailed(mContext, bespeakListView,
								bespeakLVFooterContent, bespeakLVFooterProgress, action);
						break;
				}
			}
		});
	}

	/**
	 * Replaces the whole participation list with the server's array, in order. The footer then
	 * reads load_empty when the adapter count is zero and load_full otherwise; for example, an
	 * array of 3 gives load_full.
	 */
	private void handlePartakeData(JSONArray array) {
		partakeRecords.clear();
		for (int i = 0; i < array.size(); i++) {
			partakeRecords.add(new GiveMedicalPartakeRecord(array.getJSONObject(i),true));
		}
		partakeAdapter.notifyDataSetChanged();
		if(partakeAdapter.getCount() == 0){
			partakeLVFooterContent.setText(R.string.load_empty);
		} else {
			partakeLVFooterContent.setText(R.string.load_full);
		}
	}

	/**
	 * Same refill as the participation list, but the booking constructor takes only the JSON
	 * object.
	 */
	private void handleBespeakData(JSONArray array) {
		bespeakRecords.clear();
		for (int i = 0; i < array.size(); i++) {
			bespeakRecords.add(new GiveMedicalBespeakRecord(array.getJSONObject(i)));
		}
		bespeakAdapter.notifyDataSetChanged();
		if(bespeakAdapter.getCount() == 0){
			bespeakLVFooterContent.setText(R.string.load_empty);
		} else {
			bespeakLVFooterContent.setText(R.string.load_full);
		}
	}



	//参与-刷新监听事件
	private class PartakeListRefreshListener implements PullToRefreshListView.OnRefreshListener {

		@Override
		public void onRefresh() {
			getPartakeData(2);
		}
	}
	//预约-刷新监听事件
	private class BespeakListRefreshListener implements PullToRefreshListView.OnRefreshListener{

		@Override
		public void onRefresh() {
			getBespeakData(2);
		}
	}

	//参与-预约按钮切换监听事件
	private class BtnOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The participation button highlights the left tab, shows only that list and sets flag
			// to true. Any other id, which here can only be the bookings button, does the reverse
			// and sets flag to false.
			if (v.getId() == R.id.id_Give_Medical_Record_PartakeBtn) {
				partakeBtn.setBackgroundResource(R.drawable.tab_left_hover);
				bespeakBtn.setBackgroundResource(R.drawable.tab_right);
				partakeBtn.setTextColor(getResources().getColor(R.color.selected));
				bespeakBtn.setTextColor(getResources().getColor(R.color.unselected));
				partakeListView.setVisibility(View.VISIBLE);
				bespeakListView.setVisibility(View.GONE);
				flag = true;
			} else {
				partakeBtn.setBackgroundResource(R.drawable.tab_left);
				bespeakBtn.setBackgroundResource(R.drawable.tab_right_hover);
				partakeBtn.setTextColor(getResources().getColor(R.color.unselected));
				bespeakBtn.setTextColor(getResources().getColor(R.color.selected));
				partakeListView.setVisibility(View.GONE);
				bespeakListView.setVisibility(View.VISIBLE);
				flag = false;
			}
		}
	}
	//参与-详细信息监听事件
	private class PartakeItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Skips position 0 and the footer. Position p maps to index p - 1; for example,
			// tapping position 3 opens the record at index 2.
			if(position == 0 || view == partakeLVFooter){
				return;
			}
			GiveMedicalPartakeRecord partakeRecord = partakeRecords.get(position - 1);
			Intent intent = new Intent();
			intent.putExtra("partakeRecord", partakeRecord);
			// The status picks the screen: examining opens the input screen in update mode,
			// not-passed opens the failure screen, and any other status opens the success screen.
			switch (partakeRecord.getStatus()){
				case GiveMedicalPartakeRecord.STATUS_EXAMINING:
					intent.setClass(mContext, GiveMedicalPartakeInputActivity.class);
					intent.putExtra("type", GiveMedicalPartakeInputActivity.TYPE_PARTAKE_UPDATE);
					break;
				case GiveMedicalPartakeRecord.STATUS_NOT_PASS:
					intent.setClass(mContext, GiveMedicalPartakeFailedActivity.class);
					break;
				default:
					intent.setClass(mContext, GiveMedicalPartakeSuccessActivity.class);
					break;
			}
			// Request code 1; an OK result reloads both lists in onActivityResult.
			startActivityForResult(intent, 1);
		}
	}

	//预约-详细信息监听事件
	private class BespeakItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(position == 0 || view == bespeakLVFooter){
				return;
			}
			GiveMedicalBespeakRecord bespeakRecord = bespeakRecords.get(position - 1);
			Intent intent = new Intent();
			intent.putExtra("bespeakRecord", bespeakRecord);
			// A booking with status STATUS_HAVE opens the event detail screen with type 2. Any
			// other status reopens the booking input screen with updateFlag set.
			if(bespeakRecord.getStatus() == GiveMedicalBespeakRecord.STATUS_HAVE){
				intent.setClass(mContext, GiveMedicalEventDetailActivity.class);
				intent.putExtra("type", 2);
			} else {
				intent.setClass(mContext, GiveMedicalBespeakInputActivity.class);
				intent.putExtra("updateFlag", true);
			}
			startActivityForResult(intent, 1);
		}
	}


	//参与-删除监听事件
	private class PartakeItemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Returning true consumes the long press even for skipped rows, so no item click
			// follows it.
			if(position == 0 || view == partakeLVFooter){
				return true;
			}
			GiveMedicalPartakeRecord record = partakeRecords.get(position - 1);
			// Only records whose status is not STATUS_PASS can be deleted; a passed record only
			// gets a toast.
			if(record.getStatus() != GiveMedicalPartakeRecord.STATUS_PASS){
				deleteDialog.setTag(record.getId());
				deleteDialog.show();
			} else {
				showToastMessage("您参与的活动已通过审核,不能删除!!");
			}
			return true;
		}
	}


	//预约-删除监听事件
	private class BespeakItemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			if(position == 0 || view == bespeakLVFooter){
				return true;
			}
			// Bookings have no status check, so any booking row can be offered for deletion.
			GiveMedicalBespeakRecord record = bespeakRecords.get(position - 1);
			deleteDialog.setTag(record.getId());
			deleteDialog.show();
			return true;
		}
	}

	//删除记录对话框-取消按钮监听事件
	private class RecordDeleteCancelClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only closes the dialog; the tag keeps the last id until the next long press
			// overwrites it.
			deleteDialog.dismiss();
		}
	}

	//删除记录对话框-确认按钮监听事件
	private class RecordDeleteConfirmClickListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The confirm dialog closes before the wait dialog appears, so only one is on screen
			// at a time.
			deleteDialog.dismiss();
			showWaitDialog("删除记录中,请等待...");
			JSONObject json = new JSONObject();
			User user = appContext.getLoginInfo();
			json.put("loginName", user.getLoginName());
			json.put("loginToken", user.getLoginToken());
			json.put("nickname", user.getNickname());
			WebServiceParams params;
			WebServiceResultHandler handler;
			//如果是参与数据
			if(flag){
				// A long press can only reach the visible list, and flag follows the visible tab,
				// so the id in the tag matches this branch. true sends recodeID to deleRecode;
				// false sends applyID to deleApply.
				json.put("recodeID", deleteDialog.getTag().toString());
				params = new WebServiceParams(json.toJSONString(), "deleRecode");
				handler = new PartakeDeleteHandler();
			} else {
				json.put("applyID", deleteDialog.getTag().toString());
				params = new WebServiceParams(json.toJSONString(), "deleApply");
				handler = new BespeakDeleteHandler();
			}
			// Each handler closes the wait dialog that was shown above.
			WebServiceClient.callWebService(params, handler);
		}
	}

	//参与-删除记录
	private class PartakeDeleteHandler extends WebServiceResultHandler{
		@Override
		public void handleMessage(Message msg) {
			// The wait dialog is closed before the switch, so every result code clears it.
			closeWaitDialog();
			switch (msg.what){
				case 0:
					showToastMessage("删除记录成功!!");
					// On success only the participation list is reloaded; a failure leaves both
					// lists unchanged.
					getPartakeData(2);
					break;
				case 4: //登录失败
					showToastMessage(R.string.login_failure);
					appContext.loginFailure(mContext);
					break;
				default:
					showToastMessage("删除记录失败,请重试!!");
					break;
			}
		}
	}

	//预约-删除记录
	private class BespeakDeleteHandler extends WebServiceResultHandler{
		@Override
		public void handleMessage(Message msg) {
			closeWaitDialog();
			switch (msg.what) {
				case 0:
					showToastMessage("删除记录成功!!");
					// On success only the bookings list is reloaded.
					getBespeakData(2);
					break;
				case 4: //登录失败
					showToastMessage(R.string.login_failure);
					// On a login failure no reload is attempted; only appContext.loginFailure runs
					// after the toast.
					appContext.loginFailure(mContext);
					break;
				default:
					showToastMessage("删除记录失败,请重试!!");
					break;
			}
		}
	}
}

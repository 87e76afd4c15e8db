/*
 * Collects a new complaint in a form and submits it to the createComplaint web service. The
 * hospital level is not typed: it is picked from a fixed list in DialogListActivity. The selection
 * comes back through onActivityResult as an index into that list. Submitting first checks network
 * and login, then checks each field in order and shows a toast for the first one that is missing
 * or wrong. Once the server accepts the complaint, the success screen opens and this form closes.
 */
package com.albevel.app.activity.complaint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.activity.other.DialogListActivity;
import com.albevel.app.activity.other.share.ShareActivity;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.User;
import com.albevel.app.util.StringUtils;
import com.albevel.app.util.UIHelper;

import java.util.ArrayList;

public class ComplaintNewActivity extends BaseActivity implements View.OnClickListener{

	private AppContext appContext;
	private Context mContext;
	
	private TextView noticeTV;
	private EditText hosNameET, hosAddressET, nameET, phoneET, addressET;
	private Button submitBtn, shareBtn;
	private LinearLayout hosLevelLL;
	private TextView hosLevel;
	private CheckBox voluntaryCB;
	
	private ArrayList<String> hosLevelData;
	
	/**
	 * Index into hosLevelData. A value of -1 means no level has been chosen, and checkData refuses
	 * to submit in that case.
	 */
	private int selectPosition = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_complaint_new);
		
		initView();
		initData();
		initListener();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			// The picker returns the chosen index as the position extra, or 0 if the extra is
			// absent. The hint text is then replaced in black with the level's name.
			selectPosition = data.getIntExtra("position", 0);
			hosLevel.setTextColor(this.getResources().getColor(R.color.black));
			hosLevel.setText(hosLevelData.get(selectPosition));
		}
	}
	
	/**
	 * 初始化布局组件
	 */
	private void initView(){
		this.findViewById(R.id.back).setOnClickListener(UIHelper.finish(this));
		
		noticeTV = (TextView) this.findViewById(R.id.id_Complaint_New_Notice);
		hosNameET = (EditText) this.findViewById(R.id.id_Complaint_New_HosName);
		hosLevelLL = (LinearLayout) this.findViewById(R.id.id_Complaint_New_HosLevelLL);
		hosLevel = (TextView) this.findViewById(R.id.id_Complaint_New_HosLevel);
		hosAddressET = (EditText) this.findViewById(R.id.id_Complaint_New_HosAddress);
		nameET = (EditText) this.findViewById(R.id.id_Complaint_New_Name);
		phoneET = (EditText) this.findViewById(R.id.id_Complaint_New_Phone);
		addressET = (EditText) this.findViewById(R.id.id_Complaint_New_Address);
		voluntaryCB = (CheckBox) this.findViewById(R.id.id_Complaint_New_Voluntary);
		submitBtn = (Button) this.findViewById(R.id.id_Complaint_New_Submit);
		shareBtn = (Button) this.findViewById(R.id.id_Complaint_New_Share);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		appContext = (AppContext) this.getApplication();
		mContext = this;
		// The notice text is styled by character offset, so the spans below depend on its exact
		// wording.
		SpannableString promptStyle = new SpannableString("提示:请您填写下方的投诉信息,填写的投诉信息药省钱将会为您保密。(除医院等级外,其余的信息为必填)");
		int length = promptStyle.length();
		// Colours the first 3 characters and the last 17; the 17 is tied to the exact length of
		// the trailing bracketed note, so editing the text means recounting.
		promptStyle.setSpan(new ForegroundColorSpan(Color.RED), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		promptStyle.setSpan(new ForegroundColorSpan(Color.RED), length-17, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		noticeTV.setText(promptStyle);
		
		this.getHosLevelData();
	}
	
	/**
	 * 初始化监听器
	 */
	private void initListener(){
		submitBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		hosLevelLL.setOnClickListener(this);
	}
	
	/**
	 * The list order defines the index that the picker returns and that hosRank is read from, so
	 * reordering it changes what a stored index means.
	 */
	private void getHosLevelData(){
		hosLevelData = new ArrayList<String>();
		hosLevelData.add("三级甲等医院");
		hosLevelData.add("三级乙等医院");
		hosLevelData.add("三级丙等医院");
		hosLevelData.add("二级甲等医院");
		hosLevelData.add("二级乙等医院");
		hosLevelData.add("二级丙等医院");
		hosLevelData.add("一级甲等医院");
		hosLevelData.add("一级乙等医院");
		hosLevelData.add("一级丙等医院");
	}
	
	/**
	 * 校验数据
	 */
	private void checkData() {
		// The && stops the checks at the first one that fails, so the login check runs only when a
		// network is available.
		if(checkNetworkConnected(appContext) && checkLogin(appContext)) {
			String hosName = hosNameET.getText().toString().trim();
			String hosAddress = hosAddressET.getText().toString().trim();
			String name = nameET.getText().toString().trim();
			String phone = phoneET.getText().toString().trim();
			String address = addressET.getText().toString().trim();
			
			if("".equals(hosName)){
				this.showToastMessage("请输入医院全称!!");
			}else if(selectPosition == -1){
				this.showToastMessage("请选择医院等级!!");
			}else if("".equals(hosAddress)){
				this.showToastMessage("请输入医院地址!!");
			}else if("".equals(name)){
				this.showToastMessage("请输入您的真实姓名!!");
			}else if(!StringUtils.isPhone(phone)){
				this.showToastMessage("请输入正确的电话号码(手机要11位,座机前面要加上区号)!!");
			}else if("".equals(address)){
				this.showToastMessage("请输入您的地址!!");
			}else{
				JSONObject json = new JSONObject();
				User user = appContext.getLoginInfo();
				json.put("loginName", user.getLoginName());
				json.put("loginToken", user.getLoginToken());
				json.put("nickname", user.getNickname());
				json.put("hosName", hosName);
				// The level is sent as its display text, not as its index.
				json.put("hosRank", hosLevelData.get(selectPosition));
				json.put("hosAddress", hosAddress);
				json.put("userName", name);
				json.put("userAddress", address);
				json.put("phone", phone);
				// An empty id, together with the createComplaint method, marks this as a new
				// record.
				json.put("id", "");
				// The checkbox is sent as the string "1" or "0".
				json.put("assist", "" + (voluntaryCB.isChecked() ? 1 : 0));
				
				this.submitData(json.toJSONString());
			}
		}
	}
	
	private void submitData(String data) {
		this.showWaitDialog("正在提交中...");
		
		WebServiceParams params = new WebServiceParams();
		params.setParam(data);
		params.setMethod("createComplaint");
		
		WebServiceClient.callWebService(params, new WebServiceResultHandler() {
			@Override
			public void handleMessage(Message msg) {
				// The wait dialog is closed first so that it is gone in every result branch.
				closeWaitDialog();
				switch (msg.what) {
				case 0:
					// What 0 means the server accepted the complaint. The success screen opens and
					// this form finishes, so back navigation does not return to it.
					startActivity(new Intent(mContext, ComplaintSuccessActivity.class));
					finish();
					break;
				case 4:
					showToastMessage(R.string.login_failure);
					appContext.loginFailure(mContext);
					break;
				default:
					showToastMessage("提交投诉失败,请重试!!");
					break;
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_Complaint_New_Submit:
			this.checkData();
			break;
		case R.id.id_Complaint_New_Share:
			Intent shareIntent = new Intent(mContext, ShareActivity.class);
			shareIntent.putExtra("type", ShareActivity.SHARE_TYPE_COMPLAINT);
			startActivity(shareIntent);
			break;
		// Passes the current index and the level list so the picker can mark the existing choice.
		// Its result comes back through onActivityResult.
		case R.id.id_Complaint_New_HosLevelLL:
			Intent intent = new Intent(mContext, DialogListActivity.class);
			intent.putExtra("position", selectPosition);
			intent.putExtra("data", hosLevelData);
			intent.putExtra("title", "医院等级");
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}
}

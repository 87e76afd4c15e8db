/*
 * A user hub screen whose login button and menu rows open the profile, favourites, feedback list,
 * coupons, complaints and the give-medical screen, plus a version check. Every row except the
 * version check goes through checkLogin first. onResume syncs the button text and the give-medical
 * icon with the stored state and registers a receiver for "new.message.state.action" broadcasts,
 * which onPause unregisters. The receiver switches the icon between its red and normal image.
 * Logging out clears the local login info, calls "appLogout", and then broadcasts the default type
 * so the icon is reset.
 */
package com.albevel.app.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.activity.LoginActivity;
import com.albevel.app.activity.complaint.ComplaintListActivity;
import com.albevel.app.activity.givemedical.GiveMedicalActivity;
import com.albevel.app.activity.user.userinfo.UserInfoActivity;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.User;
import com.albevel.app.constants.JPushConstants;
import com.albevel.app.util.PreferenceUtil;
import com.albevel.app.util.VersionUpdateUtil;

public class UserActivity extends BaseActivity implements View.OnClickListener {
	private AppContext appContext;
	private Context mContext;

	private TextView versionNum;// 版本号
	private Button loginBtn;

	private FrameLayout myInfoFL;// 我的资料
	private FrameLayout myCollectionFL;// 我的收藏
	private FrameLayout myMessageFL;// 我的一点通
	private FrameLayout myCodeFL;// 我的优惠券
	private FrameLayout myComplaintFL;// 投诉建议

	private FrameLayout giveMedicalFL;// 给我开药
	private ImageView giveMedicalImg;

	private FrameLayout versionFL;// 检查新版本
	private PreferenceUtil preferenceUtil;
	private VersionUpdateUtil version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);

		initView();
		initData();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The button text is refreshed on every resume, so returning from LoginActivity or logging
		// out updates it without recreating the screen.
		if (!appContext.isLogin()) {
			loginBtn.setText("登录");
		} else {
			loginBtn.setText("注销");
		}
		// 注册一个广播，用于接收新消息的通知
		IntentFilter filter = new IntentFilter("new.message.state.action");
		// The receiver is registered here and unregistered in onPause, so it only reacts while
		// this screen is in the foreground; registering it anywhere else would break that pairing.
		registerReceiver(messageReceiver, filter);

		// The icon state is kept per user under the login name followed by "_give_medical". It
		// defaults to false, which shows the normal icon.
		setGiveMedicalImg(preferenceUtil.getBoolean(appContext.getLoginInfo()
				.getLoginName() + "_give_medical", false));
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(messageReceiver);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		myInfoFL = (FrameLayout) findViewById(R.id.id_User_Info_FL);
		myCollectionFL = (FrameLayout) findViewById(R.id.id_User_Collection_FL);
		myMessageFL = (FrameLayout) findViewById(R.id.id_User_Message_FL);
		myCodeFL = (FrameLayout) findViewById(R.id.id_User_Code_FL);
		myComplaintFL = (FrameLayout) findViewById(R.id.id_User_Complaint_FL);
		giveMedicalFL = (FrameLayout) findViewById(R.id.id_User_Give_Medical_FL);
		giveMedicalImg = (ImageView) findViewById(R.id.id_User_Give_Medical_Img);
		versionFL = (FrameLayout) findViewById(R.id.id_User_Version_FL);
		loginBtn = (Button) findViewById(R.id.id_User_Login_Btn);
		versionNum = (TextView) findViewById(R.id.id_User_Version_Num);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		appContext = (AppContext) getApplication();
		mContext = UserActivity.this;
		preferenceUtil = new PreferenceUtil(this);
		// Built once with the activity context. It provides the local version number shown on
		// screen and runs the version check from the menu.
		version = new VersionUpdateUtil(mContext, false);
		versionNum.setText(version.getLocalVersionNum());
	}

	/**
	 * 初始化Listener
	 */
	private void initListener() {
		loginBtn.setOnClickListener(this);
		myInfoFL.setOnClickListener(this);
		myCollectionFL.setOnClickListener(this);
		myMessageFL.setOnClickListener(this);
		myCodeFL.setOnClickListener(this);
		myComplaintFL.setOnClickListener(this);
		versionFL.setOnClickListener(this);
		giveMedicalFL.setOnClickListener(this);
	}

	/**
	 * 新消息通知广播
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "type" extra counts as the default type and clears the red icon. Types
			// other than the two handled ones leave the icon unchanged.
			switch (intent.getIntExtra("type", JPushConstants.DEFUALT_TYPE)) {
			case JPushConstants.DEFUALT_TYPE:
				setGiveMedicalImg(false);
				break;
			case JPushConstants.GIVE_MEDICAL_TYPE:
				setGiveMedicalImg(true);
				break;
			}
		}
	};

	/**
	 * 设置给我开药的图片
	 */
	private void setGiveMedicalImg(boolean state) {
		if (state) {
			giveMedicalImg.setImageResource(R.drawable.ico_user_give_medical_red);
		} else {
			giveMedicalImg.setImageResource(R.drawable.ico_user_give_medical);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_User_Login_Btn:
			// The same button logs out when a user is logged in and otherwise opens the login
			// screen.
			if (appContext.isLogin()) {
				unregisterLogin();
			} else {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
			}
			break;
		case R.id.id_User_Info_FL://我的资料
			if (checkLogin(appContext)) {
					Intent myInfoIntent = new Intent(mContext,
							UserInfoActivity.class);
					startActivity(myInfoIntent);
			}
			break;
		case R.id.id_User_Collection_FL://我的收藏
			if (checkLogin(appContext)) {
				Intent myPointIntent = new Intent(mContext,
						FavoriteActivity.class);
				startActivity(myPointIntent);
			}
			break;
		case R.id.id_User_Message_FL:// 我的一点通
			if (checkLogin(appContext)) {
				Intent myMessageIntent = new Intent(mContext,
						FeedbackListActivity.class);
				startActivity(myMessageIntent);
			}
			break;
		case R.id.id_User_Code_FL:// 我的优惠码
			if (checkLogin(appContext)) {
				Intent myCodeIntent = new Intent(mContext, CouponActivity.class);
				startActivity(myCodeIntent);
			}
			break;
		case R.id.id_User_Complaint_FL:// 投诉建议
			if (checkLogin(appContext)) {
				Intent complaintIntent = new Intent(mContext,
						ComplaintListActivity.class);
				startActivity(complaintIntent);
			}
			break;
		case R.id.id_User_Give_Medical_FL:// 给我开药
			if (checkLogin(appContext)) {
				Intent giveIntent = new Intent(mContext,
						GiveMedicalActivity.class);
				// The give-medical screen is opened with "onclick_Notice_Key" set to true.
				giveIntent.putExtra("onclick_Notice_Key", true);
				startActivity(giveIntent);
			}
			break;
		case R.id.id_User_Version_FL:// 获取最新版本
			version.checkVersion();
			break;
		}
	}

	// 注销登录
	private void unregisterLogin() {
		// The wait dialog opened here is closed only inside the result handler.
		showWaitDialog("请稍后...");
		JSONObject json = new JSONObject();
		User user = appContext.getLoginInfo();
		json.put("loginName", user.getLoginName());
		json.put("nickname", user.getNickname());
		json.put("loginToken", user.getLoginToken());

		WebServiceParams params = new WebServiceParams();
		// The login info is read into the request first and only then cleared locally, so the user
		// counts as logged out before the server replies, whatever it answers.
		appContext.cleanLoginInfo();
		params.setParam(json.toJSONString());
		params.setMethod("appLogout");
		WebServiceClient.callWebService(params, new WebServiceResultHandler() {

			@Override
			public void handleMessage(Message msg) {
				// This handler does not look at msg.what, so any result, including a failure code,
				// shows the logged-out message and resets the UI.
				closeWaitDialog();
				showToastMessage("用户已注销!");
				loginBtn.setText("登录");
				JPushInterface.clearAllNotifications(mContext);// 清空所有通知栏的通知
				Intent _intent = new Intent();
				_intent.setAction("new.message.state.action");
				_intent.putExtra("type", JPushConstants.DEFUALT_TYPE);
				// The default type tells a registered receiver, including this screen's own when
				// it is resumed, to show the normal give-medical icon.
				sendBroadcast(_intent);
			}
		});
	}
}

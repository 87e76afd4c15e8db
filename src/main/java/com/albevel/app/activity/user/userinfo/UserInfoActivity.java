/*
 * Shows the logged-in user's profile and sends each row to an edit screen. onCreate builds the
 * views, then requests getMyInfo with the stored login credentials. The parsed UserInfo fills the
 * labels and is cached in the app so edit screens can update it. Most rows pass the current value
 * to their edit screen with a request code. When that screen returns RESULT_OK, onActivityResult
 * re-reads the cached user info and refreshes only the label for that request code. The password
 * and followed-items rows are plain starts with no result.
 */
package com.albevel.app.activity.user.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.User;
import com.albevel.app.bean.UserInfo;
import com.albevel.app.util.UIHelper;

/***
 * 个人资料Activity 
 * 
 */
public class UserInfoActivity extends BaseActivity {
	private AppContext app;
	private Context mContext;
	/** 修改手机号 */
	public static final int REQUEST_CODE_CHANGE_PHONE = 1;
	/** 修改邮箱 */
	public static final int REQUEST_CODE_CHANGE_EMAIL = 2;
	/** 修改真实姓名 */
	public static final int REQUEST_CODE_CHANGE_NAME = 3;
	/** 修改性别 */
	public static final int REQUEST_CODE_CHANGE_GENDER = 4;
	/** 修改出生日期 */
	public static final int REQUEST_CODE_CHANGE_BIRTH = 5;
	/** 修改收货地址 */
	public static final int REQUEST_CODE_CHANGE_ADDRESS = 6;

	/** 用户名 */
	private TextView tvUserName;
	/** 电话 */
	private TextView tvPhone;
	/** 邮箱 */
	private TextView tvemail;
	/** 真实姓名 */
	private TextView tvTrueName;
	/** 性别 */
	private TextView tvGenter;
	/** 出生年月 */
	private TextView tvBirth;
	/** 配送地址 */
	private TextView tvAddress;
	/** 修改密码 */
	private FrameLayout fmPassword;
	/** 修改电话 */
	private FrameLayout fmPhone;
	/** 修改邮箱 */
	private FrameLayout fmEmail;
	/** 修改姓名 */
	private FrameLayout fmTrueName;
	/** 修改性别 */
	private FrameLayout fmGender;
	/** 修改出生日期 */
	private FrameLayout fmBirth;
	/** 修改收货地址 */
	private FrameLayout fmAddress;
	/** 进入已关注药材Activity */
	private FrameLayout fmFavorite;
	private boolean getUserInfoFlag = false;

	private TextView tvSave;// 保存
	private View setting;// 设置

	/**
	 * Null until getMyInfo succeeds; the click listener checks it before opening any edit screen,
	 * and onActivityResult replaces it with the app's cached copy.
	 */
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		app = (AppContext) getApplication();
		mContext = this;
		initView();
		// Called after initView because the response callback writes straight into the labels
		// found there.
		getUserInfo();
	}

	/**
	 * Only calls super, so coming back from an edit screen does not reload from the server;
	 * refreshing happens in onActivityResult.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private void initView() {
		findViewById(R.id.back)
				.setOnClickListener(UIHelper.finish(this));
		tvSave = (TextView) findViewById(R.id.tvSave);
		tvSave.setOnClickListener(clickListener);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvemail = (TextView) findViewById(R.id.tvemail);
		tvTrueName = (TextView) findViewById(R.id.tvTrueName);
		tvGenter = (TextView) findViewById(R.id.tvGenter);
		tvBirth = (TextView) findViewById(R.id.tvBirth);
		tvAddress = (TextView) findViewById(R.id.tvAddress);

		fmPhone = (FrameLayout) findViewById(R.id.fmPhone);
		fmPhone.setOnClickListener(clickListener);
		fmPassword = (FrameLayout) findViewById(R.id.fmPassword);
		fmPassword.setOnClickListener(clickListener);
		fmEmail = (FrameLayout) findViewById(R.id.fmEmail);
		fmEmail.setOnClickListener(clickListener);
		fmTrueName = (FrameLayout) findViewById(R.id.fmTrueName);
		fmTrueName.setOnClickListener(clickListener);
		fmGender = (FrameLayout) findViewById(R.id.fmGender);
		fmGender.setOnClickListener(clickListener);
		fmBirth = (FrameLayout) findViewById(R.id.fmBirth);
		fmBirth.setOnClickListener(clickListener);
		fmAddress = (FrameLayout) findViewById(R.id.fmAddress);
		fmAddress.setOnClickListener(clickListener);
		fmFavorite = (FrameLayout) findViewById(R.id.fmFavorite);
		fmFavorite.setOnClickListener(clickListener);
	}

	// 监听事件集合
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each edit screen is fed from userInfo and its user, so until getMyInfo has succeeded
			// with both every click is treated as a login failure instead of opening a screen.
			if (userInfo == null || userInfo.getUser() == null) {
				// Reached whenever getMyInfo failed or returned no nested user, including when
				// there was no network at startup and no request was made.
				UIHelper.ToastMessage(UserInfoActivity.this, "获取用户信息失败,请重新登录！");
				app.loginFailure(mContext);
			} else {
				// Built once per click and given its target per row; a click on a view with no
				// matching case creates the intent but starts nothing.
				Intent intent = new Intent();
				switch (v.getId()) {
				case R.id.fmPhone: // 更改手机号
					intent.setClass(UserInfoActivity.this,
							ChangePhoneActivity.class);
					intent.putExtra("phone", userInfo.getUser().getPhone());
					startActivityForResult(intent, REQUEST_CODE_CHANGE_PHONE);
					break;
				case R.id.fmPassword: // 修改密码
					intent.setClass(UserInfoActivity.this,
							ChangePasswordActivity.class);
					// Started without a request code, so returning from the password screen
					// refreshes nothing here.
					startActivity(intent);
					break;
				case R.id.fmEmail: // 修改邮箱
					intent.setClass(UserInfoActivity.this,
							ChangeEmailActivity.class);
					intent.putExtra("email", userInfo.getUser().getEmail());
					startActivityForResult(intent, REQUEST_CODE_CHANGE_EMAIL);
					break;
				case R.id.fmTrueName: // 更改姓名
					intent.setClass(UserInfoActivity.this,
							ChangeTruenameActivity.class);
					// Real name is read from UserInfo itself, while phone and email come from its
					// nested user.
					intent.putExtra("name", userInfo.getRealName());
					startActivityForResult(intent, REQUEST_CODE_CHANGE_NAME);
					break;
				case R.id.fmGender: // 更改性别
					intent.setClass(UserInfoActivity.this,
							ChangeSexActivity.class);
					intent.putExtra("sex", userInfo.getSex());
					startActivityForResult(intent, REQUEST_CODE_CHANGE_GENDER);
					break;
				case R.id.fmBirth: // 更改出生日期
					intent.setClass(UserInfoActivity.this,
							ChangeBirthdayActivity.class);
					intent.putExtra("birthday", userInfo.getBirthday());
					startActivityForResult(intent, REQUEST_CODE_CHANGE_BIRTH);
					break;
				case R.id.fmAddress: // 更改配送地址
					intent.setClass(UserInfoActivity.this,
							ChangeAddressActivity.class);
					// The receiving screen must read these exact keys, including "provice", to get
					// the values.
					intent.putExtra("provice", userInfo.getProvince());
					intent.putExtra("city", userInfo.getCity());
					intent.putExtra("county", userInfo.getCounty());
					intent.putExtra("street", userInfo.getStreet());
					intent.putExtra("address", userInfo.getAddress());
					startActivityForResult(intent, REQUEST_CODE_CHANGE_ADDRESS);
					break;
				case R.id.fmFavorite: // 跳转到已关注药材
					intent.setClass(UserInfoActivity.this,
							CareDrugActivity.class);
					startActivity(intent);
					break;
				}
			}
		}
	};

	// 资料修改成功后,收到返回结果 则从 app 读取最新用户信息,并显示
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Re-reads the app-wide user info because the edit screens update that object rather
			// than this activity's field.
			userInfo = app.getUserInfo();
			switch (requestCode) {
			case REQUEST_CODE_CHANGE_PHONE: // 修改手机号成功 回调 获取用户信息
				tvPhone.setText(userInfo.getUser().getPhone());
				break;
			case REQUEST_CODE_CHANGE_EMAIL: // 修改邮箱成功 回调 获取用户信息
				tvemail.setText(userInfo.getUser().getEmail());
				break;
			case REQUEST_CODE_CHANGE_NAME: // 修改姓名成功 回调 获取用户信息
				tvTrueName.setText(userInfo.getRealName());
				break;
			case REQUEST_CODE_CHANGE_GENDER: // 修改性别成功 回调 获取用户信息
				// Same mapping as in getUserInfo: "1" shows 男, "2" shows 女, and an empty or other
				// code leaves the label unchanged.
				String sex = userInfo.getSex();
				if (!TextUtils.isEmpty(sex)) {
					if (sex.equals("1")) {
						tvGenter.setText("男");
					} else if (sex.equals("2")) {
						tvGenter.setText("女");
					}
				}
				break;
			case REQUEST_CODE_CHANGE_BIRTH: // 修改出生日期成功 回调 获取用户信息
				tvBirth.setText(userInfo.getBirthday());
				break;
			case REQUEST_CODE_CHANGE_ADDRESS: // 修改配送地址成功 回调 获取用户信息
				tvAddress.setText(userInfo.getAddress());
				break;
			}
		}
	}

	/** 获取当前登录用户信息 */
	private void getUserInfo() {
		if (!app.isNetworkConnected()) {
			UIHelper.ToastMessage(this, R.string.network_not_connected);
		} else {
			showWaitDialog("请稍后...");
			// Credentials go out as a JSON object with keys loginName, loginToken and nickname.
			JSONObject json = new JSONObject();
			User user = app.getLoginInfo();
			json.put("loginName", user.getLoginName());
			json.put("loginToken", user.getLoginToken());
			json.put("nickname", user.getNickname());

			WebServiceParams params = new WebServiceParams();
			params.setMethod("getMyInfo");
			params.setParam(json.toJSONString());
			WebServiceClient.callWebService(params,
					new WebServiceResultHandler() {
						@Override
						public void handleMessage(Message msg) {
							switch (msg.what) {
							case 0:
								// msg.obj holds the response text; an empty string shows a toast
								// and breaks before parsing, so userInfo and the app cache keep
								// their previous values.
								String data = msg.obj.toString();
								if (TextUtils.isEmpty(data)) {
									UIHelper.ToastMessage(UserInfoActivity.this,
											"无法获取用户信息！");
									break;
								}
								// fastjson maps the response fields onto UserInfo; the labels are
								// filled only when both it and its nested user are present.
								userInfo = JSON.parseObject(data,
										UserInfo.class);
								if (userInfo != null
										&& userInfo.getUser() != null) {
									tvUserName.setText(userInfo.getUser()
											.getLoginName());
									tvPhone.setText(userInfo.getUser()
											.getPhone());
									tvemail.setText(userInfo.getUser()
											.getEmail());
									tvTrueName.setText(userInfo.getRealName());
									String sex = userInfo.getSex();
									if (!TextUtils.isEmpty(sex)) {
										if (sex.equals("1")) {
											tvGenter.setText("男");
										} else if (sex
												.equals("2")) {
											tvGenter.setText("女");
										}
									}
									tvBirth.setText(userInfo.getBirthday());
									tvAddress.setText(userInfo.getAddress());
								}
								// Stored even when the nested user is null; later clicks then
								// take the login-failure path.
								app.setUserInfo(userInfo);
								break;
							case -1:
								UIHelper.ToastMessage(mContext, "获取用户信息失败!");
								break;
							// Code 4 is treated as a login failure: a toast, then
							// app.loginFailure.
							case 4:
								UIHelper.ToastMessage(mContext,
										R.string.login_failure);
								app.loginFailure(mContext);
								break;
							case 0xFFFF:
								UIHelper.ToastMessage(mContext, "获取用户信息失败!");
								break;
							}
							// Runs for every code, including ones with no case here such as 5.
							closeWaitDialog();

						}
					});
		}
	}
}

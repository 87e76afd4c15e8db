/*
 * Registration screen that collects a login name, a password entered twice, an 11-character phone
 * number, a 6-character SMS code and agreement consent, checks them locally, then calls the
 * "appRegiste" web service. A separate "getCheckcodeByMobile" call requests the SMS code, and its
 * success starts a once-per-second countdown on tvCode. The tag on tvCode works as a busy flag: it
 * is 1 while a request or countdown is running and 0 when a new request is allowed. After a
 * successful registration, the returned User gets the IMEI and the typed password, is saved
 * through AppContext, and the screen closes. onDestroy removes any pending countdown tick.
 */
package com.albevel.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.User;
import com.albevel.app.util.UIHelper;

public class RegisterActivity extends BaseActivity {

	/**
	 * Countdown length in seconds; seconds is reset to this after each finished countdown.
	 */
	private static final int waitTime = 60;
	private AppContext app;
	private Context mContext;
	private TextView tvView;
	private LinearLayout llRegister;

	private EditText etLoginName;
	private EditText etPassword;
	private EditText etConfirmPassword;
	private EditText etPhone;
	private EditText etCode;
	private CheckBox cbAgreement;
	private TextView tvCode;
	
	/**
	 * Seconds remaining as shown in tvCode; only runnable changes it.
	 */
	private int seconds = waitTime;
	/**
	 * Created when the activity is constructed, so its ticks run on that thread and can update
	 * tvCode.
	 */
	private Handler countdownHandler = new Handler();
	/**
	 * Each run lowers seconds by one and reposts itself 1000 ms later. Starting from 60, the first
	 * run shows "(59)" and the sixtieth shows "(0)". The sixty-first run drops seconds to -1,
	 * clears the busy tag, restores black text and resets seconds to 60 without reposting.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			seconds--;
			if (seconds < 0) {
				tvCode.setTag(0);
				tvCode.setText("重新获取");
				tvCode.setTextColor(Color.parseColor("#000000"));
				seconds = waitTime;
			} else {
				String text = "重新获取(%d)";
				tvCode.setTextColor(Color.parseColor("#cecebf"));
				tvCode.setText(String.format(text, seconds));
				countdownHandler.postDelayed(this, 1000);
			}
		}
	};
	
	/**
	 * A single listener serves three views and dispatches on view id; the back button gets its own
	 * listener from UIHelper.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvCode:
				getValidateCode();
				break;
			case R.id.tvView:
				getServiceAgreement();
				break;
			case R.id.llRegister:
				register();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取验证码
	 */
	private void getValidateCode(){
		// Tag 1 means a code request or countdown is already running, so repeated taps return
		// here.
		if (Integer.parseInt(tvCode.getTag().toString()) == 1) {
			return;
		}
		// The flag is set before validation so a second tap during the network call is blocked;
		// the validation failure below resets it to 0.
		tvCode.setTag(1);
		final String phone = etPhone.getText().toString().trim();
		// Only the length is checked, so any 11 characters pass whether or not they are digits.
		if(phone.equals("") || phone.length() != 11){
			tvCode.setTag(0);
			UIHelper.ToastMessage(this, "请填写正确的手机号码！");
			return;
		}
		
		JSONObject json = new JSONObject();
		json.put("phone", phone);
		
		WebServiceParams params = new WebServiceParams();
		params.setMethod("getCheckcodeByMobile");
		params.setParam(json.toString());
		
		// On success the tag stays 1 until runnable ends the countdown. On the two failure codes
		// the tag is cleared at once so the user can try again.
		WebServiceClient.callWebService(params, new WebServiceResultHandler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0://验证码获取成功
					UIHelper.ToastMessage(RegisterActivity.this, "验证码获取成功！");
					// The first tick comes one second later, so "(59)" appears one second after
					// the success toast.
					countdownHandler.postDelayed(runnable, 1000);
					break;
					
				case -1://系统异常，请重试！
					UIHelper.ToastMessage(RegisterActivity.this, "系统异常，请重试！");
					tvCode.setTag(0);
					tvCode.setText("重新获取");
					tvCode.setTextColor(Color.parseColor("#000000"));
					break;
					
				case 65535://获取验证码失败
					UIHelper.ToastMessage(RegisterActivity.this, "获取验证码失败，请检查网络！");
					tvCode.setTag(0);
					tvCode.setText("重新获取");
					tvCode.setTextColor(Color.parseColor("#000000"));
					break;
				}
			}
		});
	}
	
	/**
	 * 服务协议
	 */
	private void getServiceAgreement(){
		Intent intent = new Intent();
		intent.setClass(this, ServiceAgreementActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 注册
	 */
	private void register(){
		// The checks run in screen order and stop at the first failure, so each tap shows at most
		// one toast.
		String loginName = etLoginName.getText().toString().trim();
		if(loginName.equals("") || loginName.length() < 6 || loginName.length() > 18){
			UIHelper.ToastMessage(this, "用户名长度是6-18位的字符！");
			return;
		}
		
		final String password = etPassword.getText().toString().trim();
		if(password.equals("") || password.length() < 6 || password.length() > 16){
			UIHelper.ToastMessage(this, "密码长度是6-16位的字符！");
			return;
		}
		
		String confirmPassword = etConfirmPassword.getText().toString().trim();
		if(confirmPassword.equals("") || confirmPassword.length() < 6 || confirmPassword.length() > 16){
			UIHelper.ToastMessage(this, "确认密码长度是6-16位的字符！");
			return;
		}
		
		// Both values were trimmed, so passwords that differ only by leading or trailing spaces
		// count as equal.
		if(!password.equals(confirmPassword)){
			UIHelper.ToastMessage(this, "两次输入的密码不匹配，请重新输入！");
			return;
		}
		
		String phone = etPhone.getText().toString().trim();
		if(phone.equals("") || phone.length() != 11){
			UIHelper.ToastMessage(this, "请填写正确的手机号码！");
			return;
		}
		
		String validateCode = etCode.getText().toString().trim();
		if(validateCode.equals("") || validateCode.length() != 6){
			UIHelper.ToastMessage(this, "请填写正确的验证码！");
			return;
		}
		
		if(!cbAgreement.isChecked()){
			UIHelper.ToastMessage(this, "请选择接受服务条款！");
			return;
		}

		// The device IMEI from AppContext goes in as nickname, and loginToken is sent empty.
		JSONObject json = new JSONObject();
		json.put("loginName", loginName);
		json.put("nickname", app.getIMEI());
		json.put("loginToken", "");
		json.put("password", password);
		json.put("phone", phone);
		json.put("validateCode", validateCode);
		
		WebServiceParams params = new WebServiceParams();
		params.setMethod("appRegiste");
		params.setParam(json.toString());
		
		// msg.what selects the outcome; only code 0 saves data and closes the screen, and the
		// other codes only show a toast.
		WebServiceClient.callWebService(params, new WebServiceResultHandler() {
			@Override
			public void handleMessage(Message msg) {
				String resultJson;
				User user;
				switch (msg.what) {
				case 0://用户注册成功！
					resultJson = msg.obj.toString();
					System.out.println(resultJson);
					// The reply is parsed into a User, then nickname and password are overwritten
					// locally so the saved login info holds the same values that were sent.
					user = JSON.parseObject(resultJson, User.class);
					
					user.setNickname(app.getIMEI());
					user.setPassword(password);
					app.saveLoginInfo(user);
					UIHelper.ToastMessage(RegisterActivity.this, "用户注册成功！");
					finish();
					break;
					
				case 1://用户名已存在！
					UIHelper.ToastMessage(RegisterActivity.this, "用户名已存在！");
					break;
					
				case 5://手机验证码不正确！
					UIHelper.ToastMessage(RegisterActivity.this, "手机验证码不正确！");
					break;
					
				case -1://注册失败，请重试！
					UIHelper.ToastMessage(RegisterActivity.this, "注册失败，请重试！");
					break;
					
				case 65535://注册失败，请重试！
					UIHelper.ToastMessage(RegisterActivity.this, "注册失败，请重试！");
					break;
				}
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// The cast requires the manifest's application class to be AppContext, otherwise it throws
		// ClassCastException.
		app = (AppContext)getApplication();
		mContext = this;
		// Must run before any click is handled, because the listeners and all view fields are set
		// there.
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止倒计时
		countdownHandler.removeCallbacks(runnable);
	}
	
	/**
	 * Looks up every view the other methods read; reading those fields before this runs would give
	 * null.
	 */
	private void initView() {
		findViewById(R.id.back).setOnClickListener(UIHelper.finish(this));
		tvCode = (TextView) findViewById(R.id.tvCode);
		tvCode.setOnClickListener(clickListener);
		tvView = (TextView) findViewById(R.id.tvView);
		tvView.setOnClickListener(clickListener);
		llRegister = (LinearLayout) findViewById(R.id.llRegister);
		llRegister.setOnClickListener(clickListener);
		
		etLoginName = (EditText) findViewById(R.id.etLoginName);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etConfirmPassword = (EditText) findViewById(R.id.etConfirmPassword);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etCode = (EditText) findViewById(R.id.etCode);
		cbAgreement = (CheckBox) findViewById(R.id.cbAgreement);
	}
	
}

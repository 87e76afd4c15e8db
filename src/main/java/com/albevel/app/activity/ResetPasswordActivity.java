/*
 * Password-reset screen: the user enters a login name, a new password twice and a 6-character SMS
 * code. "getCheckcodeByMobile" is called with the login name and an empty phone, and success
 * starts the same 60-second tvCode countdown, with the tag on tvCode as the busy flag. doReset
 * validates the inputs and calls "getPwdByMobile", taking the phone number from the saved login
 * info. On success the returned User gets the IMEI and the new password, is saved via AppContext,
 * and the screen closes; onDestroy removes any pending countdown tick.
 */
package com.albevel.app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

/**
 * 重置密码
 * 
 */
public class ResetPasswordActivity extends BaseActivity {

	/**
	 * Countdown length in seconds; seconds returns to this value when a countdown ends.
	 */
	private static final int waitTime = 60;
	private AppContext app;
	private LinearLayout llReset;

	private EditText etLoginName;
	private EditText etPassword;
	private EditText etConfirmPassword;
	private EditText etCode;
	private TextView tvCode;
	
	private int seconds = waitTime;
	private Handler countdownHandler = new Handler();
	/**
	 * Lowers seconds and reposts every 1000 ms, showing 59 down to 0. On the next run, when
	 * seconds reaches -1, it clears the busy tag, restores black text and resets seconds to 60.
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
	 * Handles taps on tvCode and llReset, dispatching on view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvCode:
				getValidateCode();
				break;
			case R.id.llReset:
				doReset();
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
		// Tag 1 marks a request or countdown in progress, so the tap is ignored.
		if (Integer.parseInt(tvCode.getTag().toString()) == 1) {
			return;
		}
		// Set before validation to block double taps; the validation failure and the failure codes
		// below reset it to 0.
		tvCode.setTag(1);
		final String loginName = etLoginName.getText().toString().trim();
		// Only a minimum of 2 characters is required here, with no upper limit.
		if(loginName.equals("") || loginName.length() < 2){
			tvCode.setTag(0);
			UIHelper.ToastMessage(this, "用户名长度必须大于等于2位！");
			return;
		}
		
		JSONObject json = new JSONObject();
		// Phone is sent empty, so the login name is the only identifying value in this request.
		json.put("phone", "");
		json.put("loginName", loginName);
		
		WebServiceParams params = new WebServiceParams();
		params.setMethod("getCheckcodeByMobile");
		params.setParam(json.toString());
		
		WebServiceClient.callWebService(params, new WebServiceResultHandler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0://验证码获取成功
					UIHelper.ToastMessage(ResetPasswordActivity.this, "验证码获取成功！");
					// The first tick comes after one second and shows "(59)"; the tag stays 1
					// until the countdown finishes.
					countdownHandler.postDelayed(runnable, 1000);
					break;
					
				case -1://系统异常，请重试！
					UIHelper.ToastMessage(ResetPasswordActivity.this, "系统异常，请重试！");
					// Clearing the tag and restoring the label lets the user request a code again
					// straight away.
					tvCode.setTag(0);
					tvCode.setText("重新获取");
					tvCode.setTextColor(Color.parseColor("#000000"));
					break;
					
				case 65535://获取验证码失败
					UIHelper.ToastMessage(ResetPasswordActivity.this, "获取验证码失败，请检查网络！");
					tvCode.setTag(0);
					tvCode.setText("重新获取");
					tvCode.setTextColor(Color.parseColor("#000000"));
					break;
				}
			}
		});
	}
	
	/**
	 * 重置密码
	 */
	private void doReset(){
		String loginName = etLoginName.getText().toString().trim();
		// Same login-name rule as getValidateCode; checks stop at the first failure with a single
		// toast.
		if(loginName.equals("") || loginName.length() < 2){
			UIHelper.ToastMessage(this, "用户名长度必须大于等于2位！");
			return;
		}
		
		final String password = etPassword.getText().toString().trim();
		// The new password needs at least 6 characters, with no maximum.
		if(password.equals("") || password.length() < 6){
			UIHelper.ToastMessage(this, "密码长度必须大于等于6位！");
			return;
		}
		
		String confirmPassword = etConfirmPassword.getText().toString().trim();
		if(confirmPassword.equals("") || confirmPassword.length() < 6){
			UIHelper.ToastMessage(this, "确认密码长度必须大于等于6位！");
			return;
		}
		
		if(!password.equals(confirmPassword)){
			UIHelper.ToastMessage(this, "两次输入的密码不匹配，请重新输入！");
			return;
		}
		
		String validateCode = etCode.getText().toString().trim();
		if(validateCode.equals("") || validateCode.length() != 6){
			UIHelper.ToastMessage(this, "请填写正确的验证码！");
			return;
		}

		// verifyPassword gets the same value as password, because the two were already checked
		// equal above.
		JSONObject json = new JSONObject();
		json.put("loginName", loginName);
		json.put("nickname", app.getIMEI());
		json.put("loginToken", "");
		json.put("password", password);
		json.put("verifyPassword", password);
		json.put("loginToken", "");
		// The phone number comes from AppContext's saved login info, since this screen has no
		// phone field.
		json.put("phone", app.getLoginInfo().getPhone());
		json.put("validateCode", validateCode);
		
		WebServiceParams params = new WebServiceParams();
		params.setMethod("getPwdByMobile");
		params.setParam(json.toString());
		
		// Only code 0 saves the User and closes the screen; codes 5, -1 and 65535 only show a
		// toast.
		WebServiceClient.callWebService(params, new WebServiceResultHandler() {
			@Override
			public void handleMessage(Message msg) {
				String resultJson;
				User user;
				switch (msg.what) {
				case 0://密码重置成功！
					resultJson = msg.obj.toString();
					// The reply is parsed into a User, then nickname and password are set locally
					// so the stored login info matches the new password.
					user = JSON.parseObject(resultJson, User.class);
					
					user.setNickname(app.getIMEI());
					user.setPassword(password);
					app.saveLoginInfo(user);
					UIHelper.ToastMessage(ResetPasswordActivity.this, "密码重置成功！");
					finish();
					break;
					
				case 5://手机验证码不正确！
					UIHelper.ToastMessage(ResetPasswordActivity.this, "手机验证码不正确！");
					break;
					
				case -1://重置密码失败,请重试！
					UIHelper.ToastMessage(ResetPasswordActivity.this, "重置密码失败,请重试！");
					break;
					
				case 65535://重置密码失败,请重试！
					UIHelper.ToastMessage(ResetPasswordActivity.this, "重置密码失败,请重试！");
					break;
				}
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		app = (AppContext)getApplication();
		// initView must run before any tap, because it assigns the fields and listeners.
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止倒计时
		countdownHandler.removeCallbacks(runnable);
	}
	
	private void initView() {
		((ImageView) findViewById(R.id.back)).setOnClickListener(UIHelper.finish(this));
		tvCode = (TextView) findViewById(R.id.tvCode);
		tvCode.setOnClickListener(clickListener);
		llReset = (LinearLayout) findViewById(R.id.llReset);
		llReset.setOnClickListener(clickListener);
		
		etLoginName = (EditText) findViewById(R.id.etLoginName);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etConfirmPassword = (EditText) findViewById(R.id.etConfirmPassword);
		etCode = (EditText) findViewById(R.id.etCode);
	}
	
}

/*
 * Changes the user's password. Three fields (old, new, confirm) must each be at least 6 characters
 * after trimming, and new must equal confirm. The request goes out as updateMyPwd with the login
 * name, both passwords, the login token and the device IMEI. On code 0 the response's loginToken
 * replaces the stored token and the confirmed password is saved into the login info before the
 * screen closes; other codes map to toasts. A second path requests a check code for a phone number
 * and drives a countdown on tvCode through the shared seconds counter, countdownHandler and the
 * tvCode tag.
 */
package com.albevel.app.activity.user.userinfo;

import android.content.Context;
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
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.User;
import com.albevel.app.util.UIHelper;

public class ChangePasswordActivity extends BaseActivity {
	private AppContext app;
	private Context mContext;

	private LinearLayout llOK;
	private TextView tvCode;
	private EditText etPassword, etNewPassword, etConfirmPassword, etPhone,
			etCode;
	/**
	 * Starts at 300. The runnable decrements before showing, so the first label shows 299.
	 */
	private int seconds = 60 * 5;
	private Handler countdownHandler = new Handler();

    /**
     * Each run decrements seconds and reposts itself after 1000 ms while the value stays at 0 or
     * above. Once it drops below 0, it sets tag 0 and stops reposting. Starting from 300, labels
     * run 299 down to 0, and the 301st run resets the text, about 301 seconds in all.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            seconds--;
            if(seconds<0){
            	tvCode.setTag(0);
            	tvCode.setText("重新获取");
				tvCode.setTextColor(Color.parseColor("#000"));
            }else{
            	String text = "重新获取(%d)";
            	tvCode.setTextColor(Color.parseColor("#cecebf"));
            	tvCode.setText(String.format(text, seconds));
            	countdownHandler.postDelayed(this, 1000);
            }
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		app = (AppContext) getApplication();
		mContext = ChangePasswordActivity.this;
		initView();
	}

	private void initView() {
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(UIHelper.finish(this));

		llOK = (LinearLayout) findViewById(R.id.llOK);
		llOK.setOnClickListener(clickListener);

		etPassword = (EditText) findViewById(R.id.etPassword);
		etNewPassword = (EditText) findViewById(R.id.etNewPassword);
		etConfirmPassword = (EditText) findViewById(R.id.etConfirmPassword);
	}

	/**
	 * Network is checked once for both buttons before dispatching by view id. Ids not listed are
	 * ignored.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!app.isNetworkConnected()) {
				UIHelper.ToastMessage(mContext, R.string.network_not_connected);
			} else {
				switch (v.getId()) {
				case R.id.llOK:
					changePassword();
					break;
				case R.id.tvCode:
					getValidateCode();
					break;
				}
			}
		}
	};

	private void getValidateCode() {
		// tag 1 means a code was sent and the countdown is still running
		int requested = Integer.parseInt(tvCode.getTag().toString());
		// Any tag other than 1 allows a new request.
		if (requested != 1) {
			String phone = etPhone.getText().toString().trim();
			// Exactly 11 characters after trimming are required. The non-empty test is already
			// implied by the length test.
			if (!phone.equals("") && phone.length() == 11) {
				JSONObject json = new JSONObject();
				json.put("phone", phone);

				WebServiceParams params = new WebServiceParams();
				params.setMethod("getCheckcodeByMobile");
				params.setParam(json.toString());
				WebServiceClient.callWebService(params,
						new WebServiceResultHandler() {

							@Override
							public void handleMessage(Message msg) {
								switch (msg.what) {
								case 0:
									UIHelper.ToastMessage(
											ChangePasswordActivity.this,
											"验证码获取成功！");
									// The first tick comes one second later. Tag 1 is set at the
									// same time, so further taps do nothing until the runnable
									// puts it back to 0.
									countdownHandler.postDelayed(runnable, 1000);
									tvCode.setTag(1);
									break;
								case 65535:
									UIHelper.ToastMessage(
											ChangePasswordActivity.this,
											"获取验证码失败，请检查网络！");
									// On failure the tag goes back to 0 so the user can request
									// again at once, without waiting for a countdown.
									tvCode.setTag(0);
					            	tvCode.setText("重新获取");
									tvCode.setTextColor(Color.parseColor("#000"));
									break;
								case -1:
									UIHelper.ToastMessage(
											ChangePasswordActivity.this,
											"系统异常，请重试！");
									tvCode.setTag(0);
					            	tvCode.setText("重新获取");
									tvCode.setTextColor(Color.parseColor("#000"));
									break;
								}
							}
						});
			} else {
				UIHelper.ToastMessage(ChangePasswordActivity.this, "请填写正确的手机号码！");
			}
		}
	}

	/**
	 * Checks run in order: old password, new password, confirm, then equality. Only the first
	 * failing check toasts, and nothing is sent.
	 */
	private void changePassword() {
		final String password = etPassword.getText().toString().trim();
		// Length is measured after trim. For example, "abc12 " becomes "abc12" (5 characters) and
		// is rejected.
		if (!password.equals("") && password.length() >= 6) {
			final String newPassword = etNewPassword.getText().toString()
					.trim();
			final String confirm = etConfirmPassword.getText().toString()
					.trim();
			if (!newPassword.equals("") && newPassword.length() >= 6) {
				if (!confirm.equals("") && confirm.length() >= 6) {
					if (!newPassword.equals(confirm)) {
						UIHelper.ToastMessage(mContext, "新密码与确认密码不一致！");
					} else {
						// The wait dialog opens only once every local check has passed, so a
						// rejected input never leaves it showing.
						showWaitDialog("请稍后...");
						
						JSONObject json = new JSONObject();
						json.put("loginName", app.getLoginInfo().getLoginName());
						json.put("oldPassword", password);
						json.put("newPassword", newPassword);
						json.put("verifyPassword", confirm);
						json.put("loginToken", app.getLoginToken());
						// The nickname key carries app.getIMEI(), not the stored nickname.
						json.put("nickname", app.getIMEI());

						WebServiceParams params = new WebServiceParams();
						params.setMethod("updateMyPwd");
						params.setParam(json.toString());
						WebServiceClient.callWebService(params,
								new WebServiceResultHandler() {

									@Override
									public void handleMessage(Message msg) {
										// Codes 7, 6, -1 and 65535 only toast; 4 also calls
										// app.loginFailure. The dialog is closed after the switch
										// whatever the code.
										switch (msg.what) {
										case 0:
											// On success msg.obj is parsed as JSON and its
											// loginToken replaces the stored one. Saving confirm
											// (equal to newPassword here) means later reads of the
											// login info carry the new credentials.
											String data = msg.obj.toString();
											JSONObject json = JSON
													.parseObject(data);
											User user = app.getLoginInfo();
											user.setLoginToken(json
													.getString("loginToken"));
											user.setPassword(confirm);
											app.saveLoginInfo(user);
											UIHelper.ToastMessage(
													ChangePasswordActivity.this,
													"修改密码成功！");
											finish();
											break;
										case -1:
											UIHelper.ToastMessage(mContext,
													"修改密码失败,请重试！");
											break;
										case 7:
											UIHelper.ToastMessage(mContext,
													"原密码不正确！");
											break;
										case 4:
											UIHelper.ToastMessage(mContext,
													R.string.login_failure);
											app.loginFailure(mContext);
											break;
											
										case 6:
											UIHelper.ToastMessage(mContext,
													"新密码与确认密码不一致！");
											break;
										case 65535:
											UIHelper.ToastMessage(mContext,
													"修改密码失败,请重试！");
											break;
										}
										closeWaitDialog();
									}
								});
					}
				} else {
					UIHelper.ToastMessage(mContext, "确认密码长度必须大于等于6位！");
				}
			} else {
				UIHelper.ToastMessage(mContext, "新密码长度必须大于等于6位！");
			}
		} else {
			UIHelper.ToastMessage(mContext, "密码长度必须大于等于6位！");
		}
	}
}

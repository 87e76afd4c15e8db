/*
 * Changes the user's phone number in two steps. First, tapping tvCode requests a check code for
 * the phone field via getCheckcodeByMobile and starts a 60-second countdown label. Then tapping
 * llOK sends updateMyInfo with the phone and a 6-character code. The tvCode tag is state shared by
 * the request handler and the countdown runnable: 1 blocks new requests, 0 allows them. On code 0
 * the new phone is written into both the stored login info and the cached user info, RESULT_OK is
 * set and the screen closes.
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
import com.albevel.app.bean.UpdateUser;
import com.albevel.app.bean.User;
import com.albevel.app.util.UIHelper;

public class ChangePhoneActivity extends BaseActivity {
	private AppContext app;
	private Context mContext;

	private LinearLayout llOK;
	private TextView tvCode;
	private EditText etPhone, etCode;
	/**
	 * Reset to 60 on every successful code request.
	 */
	private int seconds = 60;
	private Handler countdownHandler = new Handler();

    /**
     * Each run decrements seconds and reposts after 1000 ms while the value is 0 or above. From 60
     * the label shows 59 down to 0, and the 61st run sets tag 0 and restores the retry text.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            seconds--;
            if(seconds<0){
            	tvCode.setTag(0);
            	tvCode.setText("重新获取");
				tvCode.setTextColor(Color.parseColor("#000000"));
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
		setContentView(R.layout.activity_change_phone);
		app = (AppContext) getApplication();
		mContext = ChangePhoneActivity.this;
		initView();
	}

	/**
	 * Removing the pending runnable stops it from reposting and touching tvCode after the activity
	 * is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		countdownHandler.removeCallbacks(runnable);
	}

	private void initView() {
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(UIHelper.finish(this));

		tvCode = (TextView) findViewById(R.id.tvCode);
		tvCode.setOnClickListener(clickListener);
		llOK = (LinearLayout) findViewById(R.id.llOK);
		llOK.setOnClickListener(clickListener);
		etPhone = (EditText) findViewById(R.id.etPhone);
		String phone = getIntent().getStringExtra("phone");
		if (phone != null) {
			etPhone.setText(phone);
		}
		etCode = (EditText) findViewById(R.id.etCode);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Unlike the other activity, there is no network check here; each branch checks the
			// network itself.
			switch (v.getId()) {
			case R.id.llOK:
				changePhone();
				break;
			case R.id.tvCode:
				getValidateCode();
				break;
			}
		}
	};

	private void getValidateCode() {
		// tag 1 means a code was sent and the countdown is still running
		int requested = Integer.parseInt(tvCode.getTag().toString());
		// The tag is tested before the network, so taps during a countdown do nothing, not even
		// the offline toast.
		if (requested != 1) {
			if (!app.isNetworkConnected()) {
				UIHelper.ToastMessage(mContext, R.string.network_not_connected);
			}else{
				String phone = etPhone.getText().toString().trim();
				// Exactly 11 characters after trim are required.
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
										UIHelper.ToastMessage(mContext,
												"验证码获取成功,有效期5分钟！");
										// After a finished countdown seconds is -1. Without this
										// reset, the next run would drop it to -2 and restore the
										// retry text right away instead of counting.
										seconds = 60;
										// The tag is set to 1 right after posting, which blocks
										// extra requests until the runnable sets it back to 0; a
										// countdown of an earlier request is dropped.
										countdownHandler.removeCallbacks(runnable);
										countdownHandler.postDelayed(runnable, 1000);
										tvCode.setTag(1);
										break;
									case 65535:
										UIHelper.ToastMessage(mContext,
												"获取验证码失败，请重试！");
										// On failure the tag goes back to 0 and the label is
										// restored, so a retry is possible at once.
										tvCode.setTag(0);
						            	tvCode.setText("重新获取");
										tvCode.setTextColor(Color.parseColor("#000000"));
										break;
									case -1:
										UIHelper.ToastMessage(mContext,
												"获取验证码失败，请重试！");
										tvCode.setTag(0);
						            	tvCode.setText("重新获取");
										tvCode.setTextColor(Color.parseColor("#000000"));
										break;
									}
								}
							});
				} else {
					UIHelper.ToastMessage(ChangePhoneActivity.this, "请填写正确的手机号码！");
				}
			}
		}
	}

	private void changePhone() {
		// Checks run in order: network, phone length 11, code length exactly 6. The first failing
		// check toasts and nothing is sent.
		if (!app.isNetworkConnected()) {
			UIHelper.ToastMessage(mContext, R.string.network_not_connected);
		}else{
			final String phone = etPhone.getText().toString().trim();
			if (!phone.equals("") && phone.length() == 11) {
				final String validateCode = etCode.getText().toString().trim();
				if (!validateCode.equals("") && validateCode.length() == 6) {
					// The dialog opens only after every check passes, and the handler closes it
					// after any code.
					showWaitDialog("请稍后...");
					UpdateUser user = new UpdateUser();
					User oldUser = app.getLoginInfo();
					user.setLoginToken(oldUser.getLoginToken());
					user.setNickname(oldUser.getNickname());
					user.setLoginName(oldUser.getLoginName());
					user.setPhone(phone);
					// The code travels with the update itself; the server's code 5 is shown as an
					// incorrect check code.
					user.setValidateCode(validateCode);

					WebServiceParams params = new WebServiceParams();
					params.setMethod("updateMyInfo");
					params.setParam(JSON.toJSONString(user));
					WebServiceClient.callWebService(params,
							new WebServiceResultHandler() {

								@Override
								public void handleMessage(Message msg) {
									// Code 4 also calls app.loginFailure. 65535 and -1 share one
									// retry toast. Unlisted codes just close the dialog.
									switch (msg.what) {
									case 0:
										User user = app.getLoginInfo();
										user.setPhone(phone);
										app.saveLoginInfo(user);

										// The in-memory user object is updated along with the
										// persisted login, so reads through either one see the new
										// number.
										app.getUserInfo().getUser().setPhone(phone);

										setResult(RESULT_OK);
										finish();
										break;
									case 65535:
										UIHelper.ToastMessage(mContext, "保存手机号失败,请重试！");
										break;
									case 5:
										UIHelper.ToastMessage(mContext, "手机验证码不正确！");
										break;
									case 4:
										UIHelper.ToastMessage(mContext, R.string.login_failure);
										app.loginFailure(mContext);
										break;
									case -1:
										UIHelper.ToastMessage(mContext, "保存手机号失败,请重试！");
										break;
									}
									closeWaitDialog();
								}
							});
				} else {
					UIHelper.ToastMessage(ChangePhoneActivity.this, "请填写正确的验证码！");
				}
			} else {
				UIHelper.ToastMessage(ChangePhoneActivity.this, "请填写正确的手机号码！");
			}
		}
	}

}

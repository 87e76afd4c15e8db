/*
 * Lets the signed-in user change their email. The field is prefilled from the "email" intent
 * extra, and the value is checked locally: it must be non-empty and must match an address pattern.
 * The new address is then sent as an updateMyInfo call built from the stored login info. On code 0
 * the address is written into both the saved login info and the cached user info, RESULT_OK is set
 * and the screen closes; other codes only toast. The wait dialog is closed after every result.
 */
package com.albevel.app.activity.user.userinfo;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.UpdateUser;
import com.albevel.app.bean.User;
import com.albevel.app.util.UIHelper;

public class ChangeEmailActivity extends BaseActivity {
	private AppContext app;
	private Context mContext;
	private LinearLayout llSave;
	private EditText etEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_email);
		app = (AppContext) getApplication();
		mContext = ChangeEmailActivity.this;
		initView();
	}

	private void initView() {
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(UIHelper.finish(this));

		etEmail = (EditText) findViewById(R.id.etEmail);
		// The extra is optional; without it the field keeps whatever the layout gives it.
		String email = getIntent().getStringExtra("email");
		if (email != null) {
			etEmail.setText(email);
		}

		llSave = (LinearLayout) findViewById(R.id.llSave);
		llSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The value is trimmed first, so input of only spaces counts as empty and gets the
				// empty-field toast.
				String email = etEmail.getText().toString().trim();
				if (email.equals("")) {
					UIHelper.ToastMessage(ChangeEmailActivity.this,
							"请输入您的Email！");
				} else {
					if (email.matches("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+")) {
						doUpdate(email);
					} else {
						UIHelper.ToastMessage(ChangeEmailActivity.this,
								"您输入的Email地址格式不对！");
					}
				}
			}
		});
	}

	private void doUpdate(final String email) {
		// Network is checked before the wait dialog opens, so going offline never leaves a dialog
		// showing.
		if (!app.isNetworkConnected()) {
			UIHelper.ToastMessage(mContext, R.string.network_not_connected);
		} else {
			showWaitDialog("请稍后...");
			// Token, nickname and login name are copied from the stored login so the request names
			// the account; only the email differs from the stored values.
			UpdateUser user = new UpdateUser();
			User oldUser = app.getLoginInfo();
			user.setLoginToken(oldUser.getLoginToken());
			user.setNickname(oldUser.getNickname());
			user.setLoginName(oldUser.getLoginName());
			user.setEmail(email);

			WebServiceParams params = new WebServiceParams();
			params.setMethod("updateMyInfo");
			params.setParam(JSON.toJSONString(user));
			WebServiceClient.callWebService(params, new WebServiceResultHandler() {

				@Override
				public void handleMessage(Message msg) {
					// Code 4 also calls app.loginFailure after its toast. 65535 and -1 give the
					// same retry toast. Any other code falls through to closing the dialog.
					switch (msg.what) {
					case 0:
						User user = app.getLoginInfo();
						user.setEmail(email);
						app.saveLoginInfo(user);

						// Both the persisted login copy and the in-memory user object are updated,
						// so reads through either one see the new address.
						app.getUserInfo().getUser().setEmail(email);

						setResult(RESULT_OK);
						finish();
						break;
					case 65535:
						UIHelper.ToastMessage(mContext, "保存邮箱失败,请重试！");
						break;
					case 4:
						UIHelper.ToastMessage(mContext, R.string.login_failure);
						app.loginFailure(mContext);
						break;
					case -1:
						UIHelper.ToastMessage(mContext, "保存邮箱失败,请重试！");
						break;
					}
					closeWaitDialog();
				}
			});
		}
	}
}

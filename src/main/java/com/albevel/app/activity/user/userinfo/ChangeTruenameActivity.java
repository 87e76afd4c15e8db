/*
 * Edits the user's real name and saves it through the updateMyInfo service. The current name
 * arrives in the "name" extra. The save row trims the text, rejects an empty result and passes it
 * to doUpdate, which sends the stored login credentials with the new name. On success the name is
 * written to both the persisted login info and the in-memory user info, then RESULT_OK tells the
 * profile screen to re-read it.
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

/**
 * 修改姓名 Activity
 * 
 */
public class ChangeTruenameActivity extends
		BaseActivity {
	private AppContext app;
	private Context mContext;
	private EditText etTrueName;
	private LinearLayout llSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_name);
		app = (AppContext) getApplication();
		mContext = this;
		initView();
	}

	private void initView() {
		((ImageView) findViewById(R.id.back))
				.setOnClickListener(UIHelper.finish(this));
		etTrueName = (EditText) findViewById(R.id.etTrueName);
		String name = getIntent().getStringExtra("name");
		// A missing extra leaves the field empty rather than filling it with anything.
		if (name != null) {
			etTrueName.setText(name);
		}
		llSave = (LinearLayout) findViewById(R.id.llSave);
		llSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed first, so input made only of spaces counts as empty and is refused.
				final String name = etTrueName.getText().toString().trim();
				if (name.equals("")) {
					UIHelper.ToastMessage(ChangeTruenameActivity.this,
							"请输入您的姓名！");
				} else {
					doUpdate(name);
				}
			}
		});
	}

	/** 修改姓名 */
	private void doUpdate(final String name) {
		if (!app.isNetworkConnected()) {
			UIHelper.ToastMessage(mContext, R.string.network_not_connected);
		} else {
			showWaitDialog("请稍后...");

			UpdateUser user = new UpdateUser();
			User oldUser = app.getLoginInfo();
			user.setLoginToken(oldUser.getLoginToken());
			user.setNickname(oldUser.getNickname());
			user.setLoginName(oldUser.getLoginName());
			user.setRealname(name);

			WebServiceParams params = new WebServiceParams();
			params.setMethod("updateMyInfo");
			params.setParam(JSON.toJSONString(user));
			WebServiceClient.callWebService(params,
					new WebServiceResultHandler() {
						@Override
						public void handleMessage(Message msg) {
							switch (msg.what) {
							case 0:
								// Saved through saveLoginInfo so the new name outlives this
								// session, then also set on the cached user info; the profile
								// screen shows getRealName, so setRealName is what updates its
								// label.
								User user = app.getLoginInfo();
								user.setName(name);
								app.saveLoginInfo(user);// 已登录用户信息暂存到手机
								app.getUserInfo().getUser().setName(name);// 更新已登录用户信息
								app.getUserInfo().setRealName(name);// 更新已登录用户信息
								setResult(RESULT_OK);
								finish();
								break;
							case -1:
								UIHelper.ToastMessage(mContext, "保存姓名失败,请重试！");
								break;
							case 4:
								UIHelper.ToastMessage(mContext,
										R.string.login_failure);
								app.loginFailure(mContext);
								break;
							case 0xFFFF:
								UIHelper.ToastMessage(mContext, "保存姓名失败,请重试！");
								break;
							}
							// Dismissed after any code, including ones with no case.
							closeWaitDialog();

						}
					});
		}
	}
}

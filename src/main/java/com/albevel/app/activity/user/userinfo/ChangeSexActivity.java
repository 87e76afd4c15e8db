/*
 * Lets the user choose male or female and saves the choice to the server. initView reads the
 * current value from the "sex" extra, shows the matching check image and seeds sexType. Taps on
 * the two rows overwrite sexType and swap the check marks, and the OK row calls doSaveGender.
 * doSaveGender sends an updateMyInfo call built from the stored login plus the new code; on
 * success it stores the code in the app's user info and returns RESULT_OK so the caller can
 * refresh its label.
 */
package com.albevel.app.activity.user.userinfo;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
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
 * 修改性别
 * 
 * @ClassName:ChangeSexActivity
 */
public class ChangeSexActivity extends BaseActivity {

	/**
	 * Codes 1 and 2 become the strings sent to the server and compared by the profile screen; 0
	 * only means nothing is picked yet and blocks saving.
	 */
	private static final int NOT_SELECTED_SEX_TYPE = 0; // 未选择性别
	private static final int MALE_SEX_TYPE = 1; // 男
	private static final int FEMALE_SEX_TYPE = 2; // 女

	private AppContext app;
	private Context mContext;

	private FrameLayout fmMale;
	private FrameLayout fmFemale;

	private LinearLayout llOK;

	private ImageView ivMale;
	private ImageView ivFemale;

	// 用户当前选择的性别类型
	private int sexType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_sex);
		app = (AppContext) getApplication();
		mContext = this;
		initView();
	}

	private void initView() {
		((ImageView) findViewById(R.id.back))
				.setOnClickListener(UIHelper.finish(this));
		ivMale = (ImageView) findViewById(R.id.ivMale);
		ivFemale = (ImageView) findViewById(R.id.ivFemale);
		String sex = getIntent().getStringExtra("sex");
		if (sex != null && !sex.equals("")) {
			// Only "1" counts as male; any other non-empty value, not just "2", shows the female
			// mark and selects female.
			if (sex.equals("1")) {
				ivMale.setVisibility(View.VISIBLE);
				ivFemale.setVisibility(View.GONE);
				sexType = MALE_SEX_TYPE;
			} else {
				ivMale.setVisibility(View.GONE);
				ivFemale.setVisibility(View.VISIBLE);
				sexType = FEMALE_SEX_TYPE;
			}
		} else {
			// With no incoming value both marks stay hidden and sexType stays 0, so OK is refused
			// until a row is tapped.
			ivMale.setVisibility(View.GONE);
			ivFemale.setVisibility(View.GONE);
			sexType = NOT_SELECTED_SEX_TYPE;
		}

		fmMale = (FrameLayout) findViewById(R.id.fmMale);
		fmMale.setOnClickListener(clickListener);
		fmFemale = (FrameLayout) findViewById(R.id.fmFemale);
		fmFemale.setOnClickListener(clickListener);
		llOK = (LinearLayout) findViewById(R.id.llOK);
		llOK.setOnClickListener(clickListener);
	}

	// 监听事件集合
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fmMale: // 男
				ivMale.setVisibility(View.VISIBLE);
				ivFemale.setVisibility(View.GONE);
				sexType = MALE_SEX_TYPE;
				break;
			case R.id.fmFemale: // 女
				ivMale.setVisibility(View.GONE);
				ivFemale.setVisibility(View.VISIBLE);
				sexType = FEMALE_SEX_TYPE;
				break;
			case R.id.llOK: // 点击OK 保存需要修改的内容
				doSaveGender();
				break;
			default:
				break;
			}
		}
	};

	private void doSaveGender() {
		if (!app.isNetworkConnected()) {
			UIHelper.ToastMessage(mContext, R.string.network_not_connected);
		} else if (sexType == NOT_SELECTED_SEX_TYPE) {
			showToastMessage("请选择性别后再保存!!");
		} else {
			// Turns the int code into the string form used by the request and UserInfo, e.g. 2
			// becomes "2"; final so the callback can store it.
			final String sex = sexType + "";
			showWaitDialog("请稍后...");

			UpdateUser user = new UpdateUser();
			// Token, nickname and login name are copied from the stored login so the server can
			// identify the account; only sex is new.
			User oldUser = app.getLoginInfo();
			user.setLoginToken(oldUser.getLoginToken());
			user.setNickname(oldUser.getNickname());
			user.setLoginName(oldUser.getLoginName());
			user.setSex(sex);

			WebServiceParams params = new WebServiceParams();
			params.setMethod("updateMyInfo");
			params.setParam(JSON.toJSONString(user));
			WebServiceClient.callWebService(params,
					new WebServiceResultHandler() {
						@Override
						public void handleMessage(Message msg) {
							switch (msg.what) {
							case 0:
								// Writes to the in-memory user info, which UserInfoActivity
								// re-reads in onActivityResult after RESULT_OK.
								app.getUserInfo().setSex(sex);
								setResult(RESULT_OK);
								finish();
								break;
							case -1:
								UIHelper.ToastMessage(mContext, "保存性别失败,请重试！");
								break;
							case 4:
								UIHelper.ToastMessage(mContext,
										R.string.login_failure);
								app.loginFailure(mContext);
								break;
							case 5:
								UIHelper.ToastMessage(mContext, "保存性别失败,请重试！");
								break;
							case 0xFFFF:
								UIHelper.ToastMessage(mContext, "保存性别失败,请重试！");
								break;
							}
							// Runs after every branch, including codes with no case, so the wait
							// dialog is always dismissed.
							closeWaitDialog();

						}
					});
		}
	}
}

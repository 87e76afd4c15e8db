/*
 * Shares a ShareData to QQ or Qzone through the Tencent SDK, picked by the flag extra, where true
 * or missing means QQ. If the QQ app package is not installed it shows a toast and closes without
 * creating the SDK instance. Results come back through onActivityResult, which hands them to the
 * SDK so BaseUiListener can toast the outcome and finish.
 */
package com.albevel.app.activity.other.share;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.bean.ShareData;
import com.albevel.app.util.AbAppUtil;

import java.util.ArrayList;

public class TencentActivity extends BaseActivity {

	private Tencent mTencent;

	private String packageName = "com.tencent.mobileqq";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!AbAppUtil.isApkInstalled(this, packageName)) {
			showToastMessage("您未安装手机QQ!!");
			finish();
		} else {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);

			Intent intent = getIntent();
			ShareData data = (ShareData) intent.getParcelableExtra("shareData");

			if (intent.getBooleanExtra("flag", true)) {
				shareQQ(data);
			} else {
				shareQZone(data);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// mTencent stays null only when the QQ check failed, so in that case the activity just
		// closes.
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		} else {
			finish();
		}
	}

	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object object) {
			// Each callback closes the activity after its toast, so one result ends the screen.
			showToastMessage("分享成功!!");
			finish();
		}

		@Override
		public void onError(UiError e) {
			showToastMessage("分享失败!!" + "原因:" + e.errorMessage + ",详情:" + e.errorDetail);
			finish();
		}

		@Override
		public void onCancel() {
			showToastMessage("分享取消!!");
			finish();
		}
	}

	private void shareQQ(ShareData data) {
		Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);
		bundle.putString("title", data.getTitle());
		bundle.putString("summary", data.getSummary());
		bundle.putString("targetUrl", data.getUrl());
		bundle.putString("imageUrl", data.getImgUrl());
		bundle.putString("appName", "药省钱");
		mTencent.shareToQQ(TencentActivity.this, bundle, new BaseUiListener());
	}

	private void shareQZone(ShareData data) {
		Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);
		bundle.putString("title", data.getTitle());
		bundle.putString("summary", data.getSummary());
		bundle.putString("targetUrl", data.getUrl());
		// Qzone takes images as a list under imageUrl, while shareQQ passes a single string under
		// the same key.
		ArrayList<String> images = new ArrayList<>();
		images.add(data.getImgUrl());
		bundle.putStringArrayList("imageUrl", images);
		mTencent.shareToQzone(TencentActivity.this, bundle, new BaseUiListener());
	}

}

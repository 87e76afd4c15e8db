// Stand-in for the QQ (Tencent) SDK: no QQ app. shareToQQ/shareToQzone record the share bundle
// in SHARES and start the QQ app for a result (REQUEST_QQ_SHARE / REQUEST_QZONE_SHARE);
// onActivityResult answers the listener: RESULT_OK -> onComplete(data), RESULT_CANCELED ->
// onCancel(), any other code -> onError(UiError(resultCode, ...)).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Tencent {
	public static final int REQUEST_QQ_SHARE = 10103;
	public static final int REQUEST_QZONE_SHARE = 10104;

	/** 发出的分享参数 */
	public static final List<Bundle> SHARES = new ArrayList<Bundle>();

	private final String appId;
	private IUiListener listener;
	private int requestCode;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(activity, params, listener, REQUEST_QQ_SHARE);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(activity, params, listener, REQUEST_QZONE_SHARE);
	}

	private void share(Activity activity, Bundle params, IUiListener listener, int requestCode) {
		SHARES.add(params);
		this.listener = listener;
		this.requestCode = requestCode;
		Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.tencent.mobileqq").putExtras(params);
		activity.startActivityForResult(intent.putExtra("appid", appId), requestCode);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (listener == null || requestCode != this.requestCode) return false;
		IUiListener l = listener;
		listener = null;
		if (resultCode == Activity.RESULT_OK) {
			l.onComplete(data);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			l.onCancel();
		} else {
			l.onError(new UiError(resultCode, "share failed", null));
		}
		return true;
	}
}

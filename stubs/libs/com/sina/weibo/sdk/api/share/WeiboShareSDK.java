// Stand-in for the Sina Weibo SDK: no Weibo app. sendRequest records each request in REQUESTS;
// the reply comes back as an intent (onNewIntent) carrying RESP_ERRCODE (and RESP_ERRMSG,
// RESP_TRANSACTION), which handleWeiboResponse turns into a BaseResponse for the handler.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.ArrayList;
import java.util.List;

public class WeiboShareSDK {
	public static final String RESP_ERRCODE = "_weibo_resp_errcode";
	public static final String RESP_ERRMSG = "_weibo_resp_errstr";
	public static final String RESP_TRANSACTION = "_weibo_transaction";

	/** 发出的分享请求 */
	public static final List<SendMultiMessageToWeiboRequest> REQUESTS = new ArrayList<SendMultiMessageToWeiboRequest>();

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra(RESP_ERRCODE)) return false;
				BaseResponse resp = new BaseResponse();
				resp.errCode = intent.getIntExtra(RESP_ERRCODE, 0);
				resp.errMsg = intent.getStringExtra(RESP_ERRMSG);
				resp.transaction = intent.getStringExtra(RESP_TRANSACTION);
				handler.onResponse(resp);
				return true;
			}

			@Override
			public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request,
					AuthInfo authInfo, String token, WeiboAuthListener listener) {
				REQUESTS.add(request);
				return true;
			}
		};
	}
}

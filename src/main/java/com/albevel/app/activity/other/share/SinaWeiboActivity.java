/*
 * Shares a ShareData as a web page through the Weibo share SDK and reports the outcome by toast.
 * On a first start onCreate registers the app and calls shareSina, which builds the message and
 * sends it together with the stored access token. When the activity is rebuilt with saved state,
 * or the SDK calls back through onNewIntent, the intent goes to handleWeiboResponse, which ends in
 * onResponse. The auth listener saves any new token through AccessTokenKeeper in shared
 * preferences, so a later share can read it back.
 */
package com.albevel.app.activity.other.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.bean.ShareData;

public class SinaWeiboActivity extends BaseActivity implements IWeiboHandler.Response {

	private IWeiboShareAPI mSinaWeiboAPI;
	/**
	 * Created only on the first-start path; shareSina and the auth listener both rely on it.
	 */
	AccessTokenKeeper tokenKeeper;

	private static final String DEFAULT_URL = "https://api.weibo.com/oauth2/default.html";

	public static final String SCOPE = "all";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSinaWeiboAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_SINA_APP_KEY");
		// Registration runs before both sending and response handling, on either start path.
		mSinaWeiboAPI.registerApp();
		Intent intent = getIntent();
		// Saved state means the activity is being rebuilt, so the intent is treated as a response
		// rather than as a new share.
		if (savedInstanceState != null) {
			mSinaWeiboAPI.handleWeiboResponse(intent, this);
		} else {
			tokenKeeper = new AccessTokenKeeper();
			shareSina(intent);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mSinaWeiboAPI.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResponse) {
		// Codes 0, 1 and 2 end in success, cancel and failure toasts, each closing the screen; any
		// other code leaves it open.
		switch (baseResponse.errCode) {
		case 0:
			showToastMessage("分享成功!!");
			finish();
			break;
		case 1:
			showToastMessage("分享取消!!");
			finish();
			break;
		case 2:
			showToastMessage("分享失败!!");
			finish();
			break;
		}
	}

	private void shareSina(Intent intent) {
		ShareData shareData = intent.getParcelableExtra("shareData");
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		WebpageObject webpageObject = new WebpageObject();
		webpageObject.identify = Utility.generateGUID();
		webpageObject.title = shareData.getTitle();
		webpageObject.description = shareData.getSummary();
		webpageObject.actionUrl = shareData.getUrl();
		webpageObject.defaultText = "药省钱";
		weiboMessage.mediaObject = webpageObject;

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds serves as this request's transaction tag.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		AuthInfo authInfo = new AuthInfo(this, "YOUR_SINA_APP_KEY", DEFAULT_URL, SCOPE);
		Oauth2AccessToken accessToken = tokenKeeper.readAccessToken(this);
		// Starts empty so sendRequest gets a string even if no token object is returned.
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}
		mSinaWeiboAPI.sendRequest(this, request, authInfo, token, new MyWeiboAuthListener());
	}

	private class MyWeiboAuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle bundle) {
			// The token from the SDK's auth step is saved so that the next call to readAccessToken
			// returns it.
			Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
			tokenKeeper.writeAccessToken(SinaWeiboActivity.this, newToken);
		}

		@Override
		public void onWeiboException(WeiboException e) {
			showToastMessage("分享失败!!");
		}

		@Override
		public void onCancel() {
			showToastMessage("分享取消!!");
		}

	}

	/**
	 * Keeps the Weibo token's uid, token, refresh token and expiry together in one preferences
	 * file.
	 */
	private class AccessTokenKeeper {

		private static final String PREFERENCES_NAME = "com_albevel_app_sina";
		private static final String KEY_UID = "uid";
		private static final String KEY_ACCESS_TOKEN = "access_token";
		private static final String KEY_EXPIRES_IN = "expires_in";
		private static final String KEY_REFRESH_TOKEN = "refresh_token";

		public void writeAccessToken(Context context, Oauth2AccessToken token) {
			SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(KEY_UID, token.getUid());
			editor.putString(KEY_ACCESS_TOKEN, token.getToken());
			editor.putString(KEY_REFRESH_TOKEN, token.getRefreshToken());
			editor.putLong(KEY_EXPIRES_IN, token.getExpiresTime());
			editor.apply();
		}

		public Oauth2AccessToken readAccessToken(Context context) {
			// Returns a token object every time; keys never written come back as empty strings and
			// an expiry of 0.
			Oauth2AccessToken token = new Oauth2AccessToken();
			SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
			token.setUid(pref.getString(KEY_UID, ""));
			token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
			token.setRefreshToken(pref.getString(KEY_REFRESH_TOKEN, ""));
			token.setExpiresTime(pref.getLong(KEY_EXPIRES_IN, 0));
			return token;
		}

		/**
		 * Drops all stored token values at once.
		 */
		public void clear(Context context) {
			SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			editor.clear();
			editor.apply();
		}

	}

}

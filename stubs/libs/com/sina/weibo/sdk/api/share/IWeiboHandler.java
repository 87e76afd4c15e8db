// Stand-in for the Sina Weibo SDK: receives the Weibo app's replies.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
	interface Response {
		void onResponse(BaseResponse baseResponse);
	}
}

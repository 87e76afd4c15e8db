// Stand-in for the WeChat SDK: no WeChat app. isWXAppInstalled answers from the static flag
// wxAppInstalled (default true, so the app goes on to share); sendReq records each request in REQS.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	public static boolean wxAppInstalled = true;

	/** 发出的分享请求 */
	public static final List<SendMessageToWX.Req> REQS = new ArrayList<SendMessageToWX.Req>();

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return wxAppInstalled;
			}

			@Override
			public boolean isWXAppInstalled() {
				return wxAppInstalled;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				REQS.add(req);
				return wxAppInstalled;
			}
		};
	}
}

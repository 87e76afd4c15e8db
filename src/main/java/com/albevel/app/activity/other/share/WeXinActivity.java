/*
 * Shares a web page to WeChat from data in the launching intent and then closes at once, so the
 * screen never stays open. onCreate creates and registers the WeChat API object and checks that
 * the client is installed. shareWebPageWX then builds the page message from the intent's
 * ShareData: URL, title, summary and a thumbnail that is fetched synchronously and scaled to 150
 * by 150. bitmap2Bytes turns that thumbnail into JPEG bytes of at most about 32 KB. The request
 * goes out with the scene taken from the intent's "shareType" extra.
 */
package com.albevel.app.activity.other.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.albevel.app.AppContext;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.bean.ShareData;
import com.albevel.app.util.AbImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class WeXinActivity extends BaseActivity {
	

	private IWXAPI mWXApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWXApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		mWXApi.registerApp("YOUR_WX_APP_ID");
		if (!mWXApi.isWXAppInstalled()) {
			showToastMessage("您还未安装微信客户端!!");
		} else {
			shareWebPageWX(getIntent());
		}
		// Runs after both branches, so the activity closes whether or not the share was sent.
		finish();
	}

	private void shareWebPageWX(Intent intent) {
		WXWebpageObject webpage = new WXWebpageObject();
		ShareData shareData  = intent.getParcelableExtra("shareData");
		webpage.webpageUrl = shareData.getUrl();
		WXMediaMessage msg = new WXMediaMessage();
		msg.title = shareData.getTitle();
		msg.description = shareData.getSummary();
		msg.mediaObject = webpage;
		// loadImageSync blocks until the image is loaded, so the thumbnail is ready before the
		// message is built.
		Bitmap bmp  = AppContext.getInstance().getLoader().loadImageSync(shareData.getImgUrl());
		Bitmap thumb = AbImageUtil.getScaleBitmap(bmp, 150, 150);
		msg.thumbData = bitmap2Bytes(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Adding the current time keeps each request's transaction string distinct from earlier
		// ones.
		req.transaction = "text" + System.currentTimeMillis();
		req.message = msg;
		// When the intent has no "shareType" extra, scene 0 is used.
		req.scene = intent.getIntExtra("shareType", 0);
		mWXApi.sendReq(req);
	}
	
	 public static byte[] bitmap2Bytes(Bitmap bm) {
	        byte[] result = null;
	        ByteArrayOutputStream baos = null;
	        try {
	            try {
	                baos = new ByteArrayOutputStream();
	                // 图片大于32k时逐步降低质量进行压缩
	                bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	                int options = 100;
	                // Integer division means the loop stops once the size is below 33 KB. For
	                // example, a 50 KB image is compressed again at quality 100, then 90, 80 and
	                // so on, until it falls under that limit.
	                while (baos.toByteArray().length / 1024 > 32) {
	                    baos.reset();
	                    bm.compress(Bitmap.CompressFormat.JPEG, options, baos);
	                    options -= 10;
	                }
	                result = baos.toByteArray();
	                // The input bitmap is recycled here, so callers must not draw it after this
	                // call.
	                bm.recycle();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        } finally {
	            if (baos != null) {
	                try {
	                    baos.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	        }
	        // Stays null if compression threw.
	        return result;
	    }

}

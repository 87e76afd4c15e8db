/*
 * Turns web service outcomes into Messages posted to this Handler's thread, where a subclass's
 * handleMessage reads them.
 */
package com.albevel.app.api;

import android.os.Handler;
import android.os.Message;

import com.albevel.app.AppException;

public abstract class WebServiceResultHandler extends Handler {

	public void handleResult(WebServiceResult result) {
		Message message = new Message();
		message.what = result.getCode();
		message.obj = result.getStringData();
		sendMessage(message);
	}
	
	public void handleError(AppException e) {
		Message message = new Message();
		// Error marker. Results instead carry the server flag in what and a possibly null data
		// string in obj.
		message.what = 65535;
		message.obj = e;
		sendMessage(message);
	}
}

/*
 * Sends one SOAP 1.1 request to the endpoint in URLs on a new background thread. The request is
 * named by WebServiceParams.method and carries an optional string argument under in0. The response
 * text is parsed as JSON: its flag becomes the result code, and when flag is 0 its data string
 * becomes the payload. Any exception counts as a failed attempt and the request is retried. The
 * handler is told of an error only after the third failure.
 */
package com.albevel.app.api;

import com.albevel.app.constants.URLs;
import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppException;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class WebServiceClient {
	
	/**
	 * Transport timeout in milliseconds, here 30 seconds.
	 */
	private static final int DEFAULT_TIME = 30 * 1000;
	
	/**
	 * Total attempts, not extra retries. With 3, a request is tried at most three times.
	 */
	private static final int RETRY_TIME = 3;

	public static void callWebService(final WebServiceParams params,
			final WebServiceResultHandler handler) {

		SoapObject request = new SoapObject(URLs.NAMESPACE,
				params.getMethod());
		if (params.getParam() != null) {
			request.addProperty("in0", params.getParam());
		}
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		// Sets ksoap2's .NET-style encoding for the request.
		envelope.dotNet = true;

		new Thread() {
			@Override
			public void run() {
				call(envelope, handler);
			}
		}.start();
	}

	private static void call(SoapSerializationEnvelope envelope,
			WebServiceResultHandler handler) {
		HttpTransportSE transportSE = new HttpTransportSE(
				URLs.ENDPOINT, DEFAULT_TIME);
		int i = 0;
		// 失败时重试，直到达到RETRY_TIME次后回调错误
		do {
			try {
				transportSE.call(null, envelope);
				Object object = envelope.getResponse();
				// If the service returns no response, this line throws NullPointerException, which
				// is retried like a network failure.
				JSONObject data = JSONObject.parseObject(object.toString());
				WebServiceResult result = new WebServiceResult();
				int flag = data.getIntValue("flag");
				result.setCode(flag);
				// Any flag other than 0 gives a result with only a code and no data string.
				if (flag == 0) {
					result.setStringData(data.getString("data"));
				}
				handler.handleResult(result);
				break;
			} catch (IOException e1) {
				i++;
				e1.printStackTrace();
				// The error is reported only on the final attempt. Earlier failures just loop
				// again.
				if (i == RETRY_TIME) {
					handler.handleError(AppException.network(e1));
				}
			} catch (XmlPullParserException e) {
				i++;
				e.printStackTrace();
				if (i == RETRY_TIME) {
					handler.handleError(AppException.network(e));
				}
			} catch (NullPointerException e) {
				i++;
				e.printStackTrace();
				if (i == RETRY_TIME) {
					handler.handleError(AppException.network(e));
				}
			} catch (Exception e) {
				i++;
				e.printStackTrace();
				if (i == RETRY_TIME) {
					handler.handleError(AppException.network(e));
				}
			}
		} while (i < RETRY_TIME);
	}
}

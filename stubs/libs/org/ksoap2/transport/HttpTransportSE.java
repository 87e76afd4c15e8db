// Stand-in for the ksoap2 library: posts the SOAP envelope with HttpURLConnection and reads the
// first child of the reply's response element into envelope.bodyIn as a SoapPrimitive.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpTransportSE {
	private final String url;
	private final int timeout;

	public HttpTransportSE(String url) {
		this(url, 20000);
	}

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/**
	 * 发送请求并解析应答。HTTP错误状态或SOAP Fault抛IOException，无法解析的应答抛XmlPullParserException。
	 */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		boolean v12 = envelope.version == SoapEnvelope.VER12;
		envelope.bodyIn = null;
		byte[] body = createRequest(envelope, v12).getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
			if (v12) {
				conn.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8");
			} else {
				conn.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
				conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			}
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
			try {
				envelope.bodyIn = parseResponse(in);
			} catch (XmlPullParserException e) {
				// 错误状态下的非SOAP内容按HTTP错误处理
				if (status >= 400) throw new IOException("HTTP request failed, HTTP status: " + status);
				throw e;
			} finally {
				in.close();
			}
			if (status >= 400) {
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
		} finally {
			conn.disconnect();
		}
	}

	private static String createRequest(SoapEnvelope envelope, boolean v12) {
		SoapObject request = (SoapObject) envelope.bodyOut;
		boolean dotNet = envelope instanceof SoapSerializationEnvelope
				&& ((SoapSerializationEnvelope) envelope).dotNet;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"")
				.append(" xmlns:d=\"http://www.w3.org/2001/XMLSchema\"")
				.append(" xmlns:v=\"").append(v12 ? SoapEnvelope.ENV2003 : SoapEnvelope.ENV).append("\">")
				.append("<v:Header /><v:Body>");
		// dotNet时方法元素用默认命名空间，参数随之在同一命名空间；否则方法元素加前缀，参数不带命名空间
		String method = dotNet ? request.getName() : "n0:" + request.getName();
		sb.append('<').append(method).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
				.append(escape(request.getNamespace())).append("\">");
		for (Map.Entry<String, Object> p : request.getProperties().entrySet()) {
			sb.append('<').append(p.getKey());
			if (p.getValue() == null) {
				sb.append(" i:nil=\"true\" />");
			} else {
				sb.append('>').append(escape(p.getValue().toString())).append("</").append(p.getKey()).append('>');
			}
		}
		sb.append("</").append(method).append("></v:Body></v:Envelope>");
		return sb.toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static SoapPrimitive parseResponse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(in, null);
		int event = parser.next();
		while (!(event == XmlPullParser.START_TAG && "Body".equals(parser.getName()))) {
			if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("SOAP Body not found");
			}
			event = parser.next();
		}
		if (parser.nextTag() == XmlPullParser.END_TAG) {
			return null;
		}
		if ("Fault".equals(parser.getName())) {
			// faultstring(1.1)或Reason/Text(1.2)等文字拼成异常信息
			StringBuilder msg = new StringBuilder("SOAP Fault:");
			int depth = parser.getDepth();
			while (!((event = parser.next()) == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
				if (event == XmlPullParser.TEXT && parser.getText().trim().length() > 0) {
					msg.append(' ').append(parser.getText().trim());
				} else if (event == XmlPullParser.END_DOCUMENT) {
					break;
				}
			}
			throw new IOException(msg.toString());
		}
		if (parser.nextTag() == XmlPullParser.END_TAG) {
			return null;
		}
		return new SoapPrimitive(parser.getNamespace(), parser.getName(), parser.nextText());
	}
}

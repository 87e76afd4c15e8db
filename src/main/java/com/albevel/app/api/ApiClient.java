/*
 * Posts text fields and files to a URL as one multipart/form-data request over HttpURLConnection
 * and returns the response body decoded as UTF-8. Each field and each file becomes a part that
 * opens with the boundary line; files are streamed in 4 KB chunks, and a closing boundary ends the
 * body. A non-200 status becomes AppException.http, any I/O error becomes AppException.network,
 * and the connection is disconnected in every case.
 */
package com.albevel.app.api;

import com.albevel.app.AppContext;
import com.albevel.app.AppException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 以multipart/form-data方式提交表单和文件
 */
public class ApiClient {

	private static final int TIMEOUT = 30 * 1000;
	private static final String LINE_END = "\r\n";

	/**
	 * 上传参数和文件,返回服务器的响应内容
	 */
	public static String uploadInfo(AppContext appContext, Map<String, Object> params,
			Map<String, File> files, String url) throws AppException {
		// The timestamp makes the boundary unlikely to appear inside field values or file bytes.
		String boundary = "----AlbevelBoundary" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			OutputStream out = conn.getOutputStream();
			if (params != null) {
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					Object value = entry.getValue();
					// A null value is sent as an empty field, not as the word null.
					write(out, "--" + boundary + LINE_END
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END + LINE_END
							+ (value == null ? "" : value.toString()) + LINE_END);
				}
			}
			if (files != null) {
				for (Map.Entry<String, File> entry : files.entrySet()) {
					File file = entry.getValue();
					write(out, "--" + boundary + LINE_END
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + file.getName() + "\"" + LINE_END
							+ "Content-Type: application/octet-stream" + LINE_END + LINE_END);
					InputStream in = new FileInputStream(file);
					try {
						copy(in, out);
					} finally {
						in.close();
					}
					// Each file's bytes must be followed by CRLF before the next boundary line.
					write(out, LINE_END);
				}
			}
			// The closing boundary ends with "--", which tells the server the body ends here.
			write(out, "--" + boundary + "--" + LINE_END);
			out.close();

			// getResponseCode sends the request and waits for the status; the 30-second limits
			// apply to connecting and to each read.
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw AppException.http(status);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			try {
				copy(in, body);
			} finally {
				in.close();
			}
			return body.toString("UTF-8");
		} catch (IOException e) {
			throw AppException.network(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
	}
}

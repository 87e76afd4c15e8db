/*
 * Wraps request failures as checked exceptions: http puts the non-OK status in the message, and
 * network keeps the underlying I/O error as the cause.
 */
package com.albevel.app;

/**
 * 应用程序异常类：网络异常或服务器返回的HTTP错误码
 */
public class AppException extends Exception {

	private AppException(String message, Exception cause) {
		super(message, cause);
	}

	/**
	 * 服务器返回非200的HTTP状态码
	 */
	public static AppException http(int code) {
		return new AppException("HTTP " + code, null);
	}

	/**
	 * 网络连接或读写异常
	 */
	public static AppException network(Exception e) {
		return new AppException("network", e);
	}
}

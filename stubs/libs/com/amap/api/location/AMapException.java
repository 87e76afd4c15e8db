// Stand-in for the AMap location SDK: the error attached to a fix; code 0 means no error.
package com.amap.api.location;

public class AMapException extends Exception {
	private final int errorCode;

	public AMapException() {
		this(0);
	}

	public AMapException(int errorCode) {
		super("errorCode " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}

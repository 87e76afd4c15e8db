// Stand-in for the ksoap2 library: the SOAP envelope versions and the outgoing/incoming bodies.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final int VER12 = 120;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENV2003 = "http://www.w3.org/2003/05/soap-envelope";

	public int version;
	/** 请求体(SoapObject) */
	public Object bodyOut;
	/** 应答体：应答元素的第一个子元素(SoapPrimitive)，没有时为null */
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}

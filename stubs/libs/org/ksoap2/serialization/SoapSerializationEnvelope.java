// Stand-in for the ksoap2 library: the envelope the app fills and reads the reply from.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** true时参数元素与方法元素同在方法的命名空间(.NET风格) */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** 应答元素的第一个子元素(SoapPrimitive)，没有时为null */
	public Object getResponse() {
		return bodyIn;
	}
}

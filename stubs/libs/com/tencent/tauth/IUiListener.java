// Stand-in for the QQ (Tencent) SDK: the share result callbacks.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}

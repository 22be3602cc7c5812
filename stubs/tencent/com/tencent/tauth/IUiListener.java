// Stand-in for the QQ sign-in SDK's com.tencent.tauth.IUiListener, written for this project: QQ sign-in is not rebuilt here.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}

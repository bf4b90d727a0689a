/*
 * Stand-in for the chat SDK's EMCallBack: the answer of a call such as login or logout.
 */
package com.hyphenate;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String error);

	void onProgress(int progress, String status);
}

/*
 * Stand-in for the chat SDK's EMValueCallBack: the answer of a call that yields a value.
 */
package com.hyphenate;

public interface EMValueCallBack<T> {
	void onSuccess(T value);

	void onError(int error, String errorMsg);
}

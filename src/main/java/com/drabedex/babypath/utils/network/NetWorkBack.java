/*
 * Callback pair for one network request: the raw response text, or an error message.
 */
package com.drabedex.babypath.utils.network;

public interface NetWorkBack {
	/** 请求正常返回 */
	public void onResponse(String t);

	/** 请求错误返回 */
	public void onError(String msg);
}

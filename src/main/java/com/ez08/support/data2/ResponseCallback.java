package com.ez08.support.data2;

/**
 * Status codes carry no meaning here; each subclass decides what every code does.
 */
public abstract class ResponseCallback {
	/**
	 * 请求响应的回调
	 * @param status 响应状态
	 * @param request 对应的请求
	 */
	public abstract void onResponse(int status, Request request);
}

/*
 * Holds one subscription's request intent, filter keys, receiving handler and assigned subId, and
 * decides whether two requests name the same channel.
 */
package com.ez08.support.data2;

import android.content.Intent;
import android.os.Handler;

import com.ez08.support.view.Tools;
import com.ez08.support.view.Variant;

/**
 * 订阅通道，保存订阅参数及接收响应的句柄
 */

public final class Subscription {
	private Intent intent;
	private String[] filters;
	private int subId;
	private Handler handler;
	private int status;
	

	public Subscription(Intent intent, String[] filters, Handler handler) {
		this.intent = intent;
		this.filters = filters;
		this.handler = handler;
		this.status = 0;
	}

	public final int getSubId() {
		return subId;
	}

	public final void setSubId(int id) {
		this.subId = id;
	}

	/**
	 * 频道是否和另一个频道相等，具有相同的参数列表，可以看作一个频道。
	 * @param b
	 * @return
	 */
	public final boolean matches(Subscription b) {
		// Actions are compared ignoring case; when this intent has no action, any action on b is
		// accepted.
		Intent intentA = intent, intentB = b.intent;
		String actionA = intentA.getAction(), actionB = intentB.getAction();

		if (actionA != null) {
			if (!actionA.equalsIgnoreCase(actionB))
				return false;
		}

		// 过滤参数都要相等才行
		if (filters == null && b.filters == null) { return true; }
		// Each key in this entry's filters is looked up in both intents, so the two arrays must
		// have equal length, but the key names are read only from this side. A key missing from
		// both intents counts as equal. Strings compare ignoring case, and a null string on this
		// side is accepted. Ints must be equal, and any other type fails the match.
		if (filters != null && b.filters != null && filters.length == b.filters.length) {
			for (int i = 0; i < filters.length; ++i) {
				Variant va = Tools.getParamFromIntent(filters[i], intentA);
				Variant vb = Tools.getParamFromIntent(filters[i], intentB);
				if (va == vb) {} else if (va == null || vb == null) { return false; } else if (va.getType() != vb.getType()) { return false; } else {
					if (va.getType() == Variant.TYPE_STRING) { // 字符串参数
						if (va.asString() != null) {
							if (!va.asString().equalsIgnoreCase(vb.asString()))
								return false;
						}
					} else if (va.getType() == Variant.TYPE_INT) { // 整数参数
						if (va.asInt() != vb.asInt())
							return false;
					} else {
						return false;
					}
				}
			}
			return true;
		}

		return false;
	}

	/**
	 * @return the handler
	 */
	public final Handler getHandler() {
		return handler;
	}

	/**
	 * @return the intent
	 */
	public final Intent getIntent() {
		return intent;
	}
}

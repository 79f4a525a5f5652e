package com.ez08.support;

import com.ez08.support.view.Variant;

/**
 * DataStore中的缓存条目
 *
 */
public final class CachedItem extends Variant {
	public long expireTime;
	
	public CachedItem(Variant holder) {
		super();
		copyFrom(holder);
		expireTime = -1;
	}
	
	/**
	 * 检查对象是否还有效
	 */
	public final boolean isExpired() {
		// expireTime is in seconds; true once it has passed. The default of -1, or any value of 0
		// or below, never expires.
		return expireTime > 0 && expireTime < (System.currentTimeMillis() / 1000);
	}
}

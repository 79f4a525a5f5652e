/*
 * Mutable cache entry holding a key, a version, an access time, a timestamp and an access count
 * that starts at zero.
 */
package com.ez08.support;

final class CachedRecord {
	String key;
	int version;
	long lastAccess;
	long timestamp;
	int accessCount;

	public CachedRecord(String key, int version, long lastAccess) {
		super();
		this.key = key;
		this.version = version;
		this.lastAccess = lastAccess;
		this.accessCount = 0;
	}
}

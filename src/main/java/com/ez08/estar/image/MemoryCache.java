package com.ez08.estar.image;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;

public final class MemoryCache {
	private final int maxSize = 8388608;
	private final LruCache lruCache = new BitmapLruCache(this);
	/**
	 * Static, so every MemoryCache instance shares one soft-reference map.
	 */
	static final LinkedHashMap softReferenceCache = new SoftReferenceMap();

	/**
	 * The LRU cache is tried first, then the soft references; each level is locked on its own
	 * object.
	 */
	public final Bitmap getBitmap(String key) {
		Bitmap obj = null;
		synchronized (this.lruCache) {
			obj = (Bitmap) this.lruCache.get(key);
			if (obj != null) {
				return obj;
			}
		}
		synchronized (softReferenceCache) {
			SoftReference ref = (SoftReference) softReferenceCache.get(key);
			if (ref != null) {
				obj = (Bitmap) ref.get();
				if (obj != null) {
					return obj;
				}
				Log.v("tag", "soft reference 已经被回收");
				// A reference the collector has cleared is removed so the map holds no dead
				// entries.
				softReferenceCache.remove(key);
			}
		}
		return null;
	}

	public final boolean putBitmap(String key, Bitmap object) {
		// Null bitmaps are refused and reported with false.
		if (object != null) {
			synchronized (this.lruCache) {
				this.lruCache.put(key, object);
			}
			return true;
		}
		return false;
	}
}

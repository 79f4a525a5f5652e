/*
 * LRU bitmap cache capped at 8388608 bytes (8 MiB), where each entry is weighed by its pixel
 * bytes. Entries it drops go into MemoryCache's shared soft-reference map.
 */
package com.ez08.estar.image;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;

final class BitmapLruCache extends LruCache {
	BitmapLruCache(MemoryCache memoryCache) {
		super(8388608);
	}

	public final int sizeOf(Object key, Object value) {
		Bitmap bitmap = (Bitmap) value;
		// For example, 400 bytes per row times 300 rows counts 120000 bytes toward the cap.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	// Entries pushed out of the LRU cache are kept as soft references
	protected final void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
		// This runs for evictions and for replacements alike, and the key is the image URL.
		String imgUrl = (String) key;
		Bitmap object = (Bitmap) oldValue;
		synchronized (MemoryCache.softReferenceCache) {
			MemoryCache.softReferenceCache.put(imgUrl, new SoftReference(object));
		}
	}
}

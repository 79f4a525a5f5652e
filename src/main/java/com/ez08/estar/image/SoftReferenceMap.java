/*
 * Access-ordered map of at most 40 entries. Each get or put moves a key to the end, and adding a
 * 41st entry drops the least recently used one.
 */
package com.ez08.estar.image;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

final class SoftReferenceMap extends LinkedHashMap {
	SoftReferenceMap() {
		super(40, 0.75f, true);
	}

	protected final boolean removeEldestEntry(Map.Entry entry) {
		if (this.size() > 40) {
			Log.v("tag", "Soft Reference limit , purge one");
			return true;
		}
		return false;
	}
}

/*
 * Holds one named cached blob with its row id and expiry. Writes go through the app data store,
 * and deletion removes every row with that name.
 */
package com.ez08.support.data;

import com.ez08.support.EzApp;

public final class CacheEntry {
	public int rowId;
	public String name;
	public long expire;
	public byte[] content;

	public CacheEntry(String name) {
		this.name = name;
	}

	public final boolean save() {
		// A null content returns false without touching the store.
		return this.content == null ? false : EzApp.instance.dataStore
				.saveEntry(this);
	}

	public final void delete() {
		EzApp.database.delete("ezfiles", "NAME=?",
				new String[] { String.valueOf(this.name) });
	}
}

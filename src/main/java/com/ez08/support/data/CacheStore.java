/*
 * Reads and writes named byte blobs in the ezfiles table, with expiry in seconds and -1 meaning
 * never expires. When a name is not cached, getEntry falls back to a bundled asset and then to a
 * layout resource. The constructor caches column indexes from a probe query, and getEntry relies
 * on them to read rows. saveEntry upserts by name, and deleteExpired prunes rows whose expiry has
 * passed.
 */
package com.ez08.support.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ez08.support.EzApp;

import java.io.InputStream;

/**
 * 数据库操作(文件)
 * 
 */
public final class CacheStore {
	private int expireColumn;
	private int contentColumn;
	private int nameColumn;
	private int idColumn;

	private SQLiteDatabase database = null;
	private EzApp app;

	public CacheStore(SQLiteDatabase db) {
		this.database = db;
		this.app = EzApp.instance;

		Cursor cursor = null;

		if (this.database != null && this.database.isOpen()) {
			// The ID = 0 query is only used to learn the column indexes; if the database is null
			// or closed, every index stays 0.
			cursor = this.database.query("ezfiles", null, " ID = 0", null, null, null, null);
			if (cursor != null) {
				this.idColumn = cursor.getColumnIndex("id");
				this.nameColumn = cursor.getColumnIndex("name");
				this.expireColumn = cursor.getColumnIndex("expire");
				this.contentColumn = cursor.getColumnIndex("content");
				cursor.close();

				if (!this.database.isOpen()) {
				}
			}
		}
	}

	public final CacheEntry getEntry(String fileName) {
		CacheEntry entry = null;
		if (fileName != null) {
			Cursor localCursor = database.query("ezfiles", null, "NAME=?",
					new String[] { fileName }, null, null, null);
			if ((localCursor != null) && (localCursor.moveToFirst())) {
				entry = new CacheEntry(fileName);
				entry.rowId = localCursor.getInt(this.idColumn);
				entry.expire = localCursor.getLong(this.expireColumn);
				entry.content = localCursor.getBlob(this.contentColumn);
			}else{
				entry = null;
			}
			if (localCursor != null) {
				localCursor.close();
			}

			if (entry == null) {
				try {
					// Asset names are matched case-insensitively, but the asset is opened using
					// the requested spelling.
					String[] files = this.app.getAssets().list("");
					for (int i = 0; i < files.length; i++) {
						if(fileName.equalsIgnoreCase(files[i])){
							InputStream istream = this.app.getAssets().open(fileName);
							byte[] fileBytes = null;
							if(istream != null){
								// The buffer is sized by available() and filled with a single
								// read.
								fileBytes = new byte[istream.available()];
								istream.read(fileBytes);
							}

							if(fileBytes != null){
								entry = new CacheEntry(fileName);
								entry.content = fileBytes;
								entry.expire = -1;
								// Asset hits get expire -1 and are saved, so later lookups find
								// them in the table without reopening the asset.
								entry.save();
							}
							break;
						}
					}

					// The layout lookup is reached only for names containing "xml" after the first
					// character. For example, "main.xml" becomes the resource name "main" and is
					// looked up as package:layout/main.
					if (entry == null && fileName.indexOf("xml") > 0) {
						int k = fileName.indexOf('.');
						String resName = null;
						if (k > 0) {
							resName = fileName.substring(0, k);
						} else {
							resName = fileName;
						}

						int resId = this.app.getResources().getIdentifier(
								EzApp.instance.getPackageName()
										+ ":layout/" + resName, null, null);
						if (resId > 0) {
							InputStream istream = this.app.getResources().openRawResource(resId);
							if(istream != null){
								byte[] fileBytes = new byte[istream.available()];
								istream.read(fileBytes);
								entry = new CacheEntry(fileName);
								entry.content = fileBytes;
								entry.expire = -1;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return entry;
	}

	public final void deleteExpired() {
		// Expiry is compared with the current time in seconds, and rows with -1 are always kept.
		this.database.delete("ezfiles", "expire!=-1 and expire<"
				+ System.currentTimeMillis() / 1000, null);
	}

	public final boolean saveEntry(CacheEntry entry) {
		boolean result = false;
		Cursor cursor = null;
		ContentValues values = new ContentValues();
		values.put("name", entry.name);
		values.put("expire", Long.valueOf(entry.expire));

		values.put("content", entry.content);
		String[] nameArgs = new String[] { String.valueOf(entry.name) };
		cursor = this.database.query("ezfiles", null, "name = ?", nameArgs, null, null, null);
		// If a row with this name exists, updating exactly one row counts as success. If more than
		// one row was updated, all of them are deleted and replaced by a single insert. If no row
		// was updated, the result stays false.
		if (cursor.moveToFirst()) {
			int n = this.database.update("ezfiles", values, "name = ?", nameArgs);
			if (n == 1) {
				result = true;
			} else if (n > 1) {
				this.database.delete("ezfiles", "name = ?", nameArgs);
				n = (int) this.database.insert("ezfiles", "name", values);
				if (n != -1) {
					result = true;
				}
			}
		} else if ((int) this.database.insert("ezfiles", "name", values) != -1) {
			result = true;
		}

		if (cursor != null) {
			cursor.close();
		}

		return result;
	}
}

/*
 * Serves file requests against the app's data store and writes file updates into cache entries,
 * both driven by intent actions. For the get action, each requested name is looked up in the data
 * store, and a separate reply intent is sent for each name. Each reply carries either the content
 * or an error. For the update action, it builds a cache entry from the intent's extras and saves
 * it. The return value tells the caller whether the intent was consumed.
 */
package com.ez08.support;

import android.content.Intent;

import com.ez08.support.data.CacheEntry;

/**
 * 本地数据缓存服务
 * 关键字:ez08.file.get,ez08.file.update
 */
public final class FileIntentHandler {
	
	public static boolean handleFileIntent(Intent intent) {
		// A null intent counts as handled, so callers stop looking for another handler.
		if (intent == null)
			return true;
		
		if ("ez08.file.get".equalsIgnoreCase(intent.getAction())) {
			// 获取文件
			String[] files = intent.getStringArrayExtra("files");
			int tid = intent.getIntExtra("sn", 0);	// 事务ID
			if (files != null && files.length > 0) {
				for (int i=0; i<files.length; ++i) {
					CacheEntry entry = EzApp.instance.dataStore.getEntry(files[i]);
					Intent notify = null;
					if (entry == null) {
						// 文件还不存在
						notify = new Intent("ez08.response");
						notify.putExtra("result", 1);
						notify.putExtra("msg", "file:" + files[i] + " is not found!");
					} else {
						notify = new Intent("ez08.file.update");
						notify.putExtra("name", files[i]);
						notify.putExtra("content", entry.content);
					}
					
					// The transaction id is echoed only when nonzero, so the requester can match
					// replies; zero is the default and means no id was given.
					if (tid != 0)
						notify.putExtra("sn", tid);
					EzApp.sendRequest(notify);
				}
			} else {
				Intent notify = new Intent("ez08.response");
				notify.putExtra("result", 1);
				notify.putExtra("msg", "files is null!");
				
				if (tid != 0)
					notify.putExtra("sn", tid);
				EzApp.sendRequest(notify);
			}
			
			return true;
		} else if ("ez08.file.update".equalsIgnoreCase(intent.getAction())) {
			// 写入文件
			String name = intent.getStringExtra("name");
			CacheEntry entry = new CacheEntry(name);
			entry.content = intent.getByteArrayExtra("content");
			// When no expire extra is present, -1 is stored.
			entry.expire = intent.getLongExtra("expire", -1);
			entry.save();
			
			return true;
		}
		
		return false;
	}
}

/*
 * Listens for the list's refresh broadcast. On a matching action it refreshes the cursor and
 * toasts how many items arrived, taken from the "num" extra.
 */
package com.ez08.support.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ez08.support.EzApp;

final class LoadResultReceiver extends BroadcastReceiver {
	final EzListView listView;

	LoadResultReceiver(EzListView listView) {
		this.listView = listView;
	}

	@Override
	public final synchronized void onReceive(Context context, Intent intent) {
		if (this.listView.refreshAction
				.equalsIgnoreCase(intent.getAction())) {
			this.listView.refreshCursor();
			String msg = null;
			int length = intent.getIntExtra("num", 0);
			// A missing or zero "num" shows the no-more-data message instead.
			if (length > 0) {
				msg = "获取了" + length + "条数据！";
			} else {
				msg = "没有更多数据！";
			}
			Toast.makeText(EzApp.appContext, msg, Toast.LENGTH_SHORT).show();
		}
	}
}

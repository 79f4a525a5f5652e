/*
 * Handles server replies for a FriendList. Code 8002 answers a friend sync. On success it stamps
 * FriendList.lastSyncTime, merges the reply through CsMessageHelper and redraws the list. On
 * failure it shows the server's message.
 */
package com.ez08.support.control;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ez08.support.EzApp;
import com.ez08.support.cs.CsMessageHelper;
import com.ez08.support.data2.Request;

final class FriendListHandler extends Handler {

	/* 对象 */
	final FriendList list;

	/*
	 * ============================================================================
	 * 构造
	 * ============================================================================
	 */

	FriendListHandler(FriendList list) {

		this.list = list;
	}

	/*
	 * ============================================================================
	 * 业务
	 * ============================================================================
	 */

	@Override
	public final void handleMessage(Message msg) {

		Intent intent = Request.extractIntent(msg);
		if (intent == null) {
			return;
		}

		// A reply without a result extra counts as success.
		boolean result = intent.getBooleanExtra("result", true);

		switch (msg.what) {

			case 8002:

				if (result) {

					FriendList.lastSyncTime = System.currentTimeMillis();
					CsMessageHelper.syncFriends(intent);
					list.refreshList();
				}
				else {
					EzApp.showToast(intent.getStringExtra("msg"));
				}

				// The empty view is hidden after every 8002 reply, whether it succeeded or failed.
				if (list.emptyView != null) {
					list.emptyView.setVisibility(View.GONE);
				}

				break;

			case 8001:
				// An 8001 reply only shows its msg text, whatever its result.
				EzApp.showToast(intent.getStringExtra("msg"));
				break;

			default:
				break;
		}
	}
}

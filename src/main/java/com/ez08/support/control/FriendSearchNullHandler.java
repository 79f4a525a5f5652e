/*
 * Handles the reply to an add-friend or appoint request from the no-result screen. The locally
 * saved message, keyed by searchNull.timestamp, is marked 1 on success or 0 on failure. A
 * successful reply with action ez08.cs.message is saved as well.
 */
package com.ez08.support.control;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ez08.support.cs.CsMessageHelper;
import com.ez08.support.data2.Request;

final class FriendSearchNullHandler extends Handler {

	/* 对象 */
	final FriendSearchNull searchNull;

	/*
	 * ============================================================================
	 * 构造
	 * ============================================================================
	 */

	FriendSearchNullHandler(FriendSearchNull fsn) {

		this.searchNull = fsn;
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

		// A reply without a result extra is taken as success.
		boolean result = intent.getBooleanExtra("result", true);
		String mobile = searchNull.intent.getStringExtra("mobile");

		switch (msg.what) {

			/* 添加好友、发起预约的反馈 */
			case 8002:

				if (result) {
					CsMessageHelper.updateCsState(searchNull.timestamp, 1);
					if ("ez08.cs.message".equalsIgnoreCase(intent.getAction())) {
						CsMessageHelper.saveMessage(intent, false, System.currentTimeMillis());
					}
				}
				else {
					CsMessageHelper.updateCsState(searchNull.timestamp, 0);
				}

				/* 短信邀请 */
				CsMessageHelper.sendInviteSms(mobile, null);
				break;

			default:
				break;
		}
	}
}

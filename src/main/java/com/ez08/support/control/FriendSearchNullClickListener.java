/*
 * Handles the buttons on the no-result search screen for the searched mobile number. SMS invite
 * sends the invite at once. Add-friend and appoint build an intent, save it locally under a fresh
 * timestamp and send it with reply code 8002.
 */
package com.ez08.support.control;

import android.content.Intent;
import android.view.View;

import com.ez08.support.ViewIds;
import com.ez08.support.cs.CsMessageHelper;
import com.ez08.support.data2.RequestDispatcher;

final class FriendSearchNullClickListener implements View.OnClickListener {

	/* 对象 */
	final FriendSearchNull searchNull;

	FriendSearchNullClickListener(FriendSearchNull fsn) {

		this.searchNull = fsn;
	}

	@Override
	public final void onClick(View view) {

		Intent intent = null;
		int id = view.getId();
		String mobile = searchNull.intent.getStringExtra("mobile");

		/* 短信邀请 */
		if (id == ViewIds.smsInviteButton) {
			CsMessageHelper.sendInviteSms(
					searchNull.intent.getStringExtra("mobile"), null);
		}

		/* 添加好友 */
		else if (id == ViewIds.addFriendButton) {
			intent = CsMessageHelper.buildAddFriendIntent(mobile, null);
		}

		/* 发起预约 */
		else if (id == ViewIds.appointButton) {
			intent = CsMessageHelper.buildAppointIntent(mobile, null);
		}

		/* 向服务器提交请求 */
		if (intent != null) {

			// The timestamp is kept on the screen so its handler can update the state of this
			// saved message when the reply arrives.
			searchNull.timestamp = System.currentTimeMillis();
			CsMessageHelper.saveMessage(intent, true, searchNull.timestamp);
			RequestDispatcher.send(intent, searchNull.handler,
					8002, 0, true, true);
		}
	}
}

package com.ez08.support.control;

import android.content.DialogInterface;
import android.content.Intent;

import com.ez08.support.EzApp;
import com.ez08.support.cs.CsMessageHelper;
import com.ez08.support.data2.RequestDispatcher;

final class FriendDetailDeleteListener implements DialogInterface.OnClickListener {
	final FriendDetail detail;
	private final String cid;
	private final String name;

	FriendDetailDeleteListener(FriendDetail detail, String cid,
			String name) {
		this.detail = detail;
		this.cid = cid;
		this.name = name;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	
			// Builds a blacklist message for cid, saves it, and sends it with no reply handler. It
			// then removes the friend and reloads the current activity's modules.
			Intent intent = CsMessageHelper.buildBlacklistIntent(
					"-", cid, name);
			CsMessageHelper.saveMessage(intent, true,
					System.currentTimeMillis());
			RequestDispatcher.sendWithRecall(intent, null, false);
			CsMessageHelper.deleteFriend(cid);
			EzApp.instance.initModules();
	
	}

}

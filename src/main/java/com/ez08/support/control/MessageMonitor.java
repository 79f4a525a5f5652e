package com.ez08.support.control;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ez08.support.EzApp;
import com.ez08.support.cs.CsMessageHelper;
import com.ez08.support.cs.IntentHandler;
import com.ez08.support.data2.UserSession;

/**
 * Unread-message badge: the count of unread received messages, hidden at 0. Refreshed on attach
 * and whenever a chat message arrives.
 */
public class MessageMonitor extends TextView implements IntentHandler {
	private Handler handler = new MessageMonitorHandler(this);

	public MessageMonitor(Context context) {
		super(context);
	}

	public MessageMonitor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	final void refreshBadge() {
		Cursor c = EzApp.database.rawQuery(
				"SELECT COUNT(*) FROM cs_table WHERE loginCid LIKE ? AND state = 0 AND type = 0",
				new String[]{String.valueOf(UserSession.getCid())});
		int count = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		setText(String.valueOf(count));
		setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public final boolean handle(Intent data) {
		handler.sendEmptyMessage(101);
		return false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isInEditMode())
			return;
		CsMessageHelper.addMessageListener(this);
		refreshBadge();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		CsMessageHelper.removeMessageListener(this);
	}
}

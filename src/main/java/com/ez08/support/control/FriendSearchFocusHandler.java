/*
 * Handler for a FriendSearch screen. On message 8003 it focuses the search edit box and asks the
 * input method to show the soft keyboard; other codes are ignored.
 */
package com.ez08.support.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ez08.support.ViewIds;

final class FriendSearchFocusHandler extends Handler {

	/* 对象 */
	final FriendSearch search;

	FriendSearchFocusHandler(FriendSearch search) {

		this.search = search;
	}

	@Override
	public final void handleMessage(Message msg) {

		switch (msg.what) {

		case 8003:
			EditText et = ((EditText) search.findViewById(ViewIds.searchEdit));
			et.requestFocus();
			// The input method service is taken from the edit box's own context.
			InputMethodManager imm = (InputMethodManager) et.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(et, 0);
			break;
		default:
			break;
		}

	}
}

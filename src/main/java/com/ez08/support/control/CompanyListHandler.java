/*
 * Processes the company list's load reply. Message 8001 hides the loading view and marks the list
 * loaded. If the reply succeeds, it replaces CompanyList.bids with the packet array from the
 * "list" extra, and the empty view and adapter are then rebuilt. Other message codes go straight
 * to the rebuild.
 */
package com.ez08.support.control;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ez08.support.data2.Request;
import com.ez08.support.view.Tools;
import com.ez08.support.view.Variant;

final class CompanyListHandler extends Handler {
	final CompanyList companyList;

	CompanyListHandler(CompanyList companyList) {
		this.companyList = companyList;
	}

	public final void handleMessage(Message msg) {
		Intent intent = Request.extractIntent(msg);
		switch (msg.what) {
		case 8001:
			if (companyList.loadingView != null)
				companyList.loadingView.setVisibility(View.GONE);
			CompanyList.markLoaded(companyList);
			if (intent != null) {
				boolean result = intent.getBooleanExtra("result", true);
				// "result" defaults to true. On false, msg is stored in failureMessage and the redraw
				// is skipped.
				if (!result) {
					CompanyList.failureMessage = intent.getStringExtra("msg");
					return;
				}
				Variant data = Tools.getSerializableParam(intent, "list");
				// A reply without "list" keeps the previous bids, but the list is still redrawn.
				if (data != null)
					CompanyList.bids = data.asPacketArray();
			} else {
				// A null intent for 8001 returns without redrawing, even though the list was
				// already marked loaded.
				return;
			}
			break;
		default:
			break;
		}
		companyList.updateEmptyView();
		companyList.setupAdapter();
	}
}

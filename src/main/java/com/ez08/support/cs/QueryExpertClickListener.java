/*
 * Handles a dialog button by sending an action-only intent to the app's dispatcher. dialog and
 * which are ignored, so every button does the same.
 */
package com.ez08.support.cs;

import android.content.DialogInterface;
import android.content.Intent;

import com.ez08.support.EzApp;

/**
 * 查询专家: opens the friend search page (the app's "ez08.friend.search" page intent).
 */
final class QueryExpertClickListener implements DialogInterface.OnClickListener {

	public final void onClick(DialogInterface dialog, int which) {
		EzApp.instance.dispatchIntent(new Intent("ez08.friend.search"));
	}
}

/*
 * Declining the update dispatches the main-screen intent, the same path taken when no newer
 * version exists.
 */
package com.ez08.estar.update;

import android.content.DialogInterface;
import android.content.Intent;

import com.ez08.support.EzApp;

/**
 * 取消按钮点击事件监听器
 */
final class CancelClickListener implements
		android.content.DialogInterface.OnClickListener {
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		EzApp.dispatchShowIntent(new Intent("ez08.show.main"));
	}
}

package com.ez08.support;

import android.content.DialogInterface;

import com.ez08.support.cs.CsMessageHelper;

/**
 * Opens the SMS composer with the key and value captured when the dialog was built.
 */
final class SmsComposerClickListener implements DialogInterface.OnClickListener {
	private final String key;
	private final String value;

	SmsComposerClickListener(String key, String value) {
		super();
		this.key = key;
		this.value = value;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		CsMessageHelper.openSmsComposer(key, value);
	}
}

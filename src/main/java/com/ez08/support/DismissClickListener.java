/*
 * Dialog button listener whose onClick takes no action at all.
 */
package com.ez08.support;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}

/*
 * Dialog button listener whose onClick body is empty.
 */
package com.ez08.support;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}

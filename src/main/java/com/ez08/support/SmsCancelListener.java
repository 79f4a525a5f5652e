/*
 * Cancel-button listener for the SMS verification dialog; clicking does nothing.
 */
package com.ez08.support;

import android.content.DialogInterface;

final class SmsCancelListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}

}

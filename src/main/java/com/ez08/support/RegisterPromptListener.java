package com.ez08.support;

import android.content.DialogInterface;

final class RegisterPromptListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Passes type 1; showLoginDialog builds its input fields only for type 0.
		LoginDialogs.showLoginDialog(1, null);
	}

}

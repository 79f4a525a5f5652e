/*
 * Any button of the dialog it is attached to dispatches the intent that shows the main screen.
 */
package com.ez08.estar.control;

import android.content.DialogInterface;
import android.content.Intent;

import com.ez08.support.EzApp;

final class MainNavigateListener implements DialogInterface.OnClickListener {
	
	MainNavigateListener() {

	}
	
	
	public final void onClick(DialogInterface dialog, int which) {

        EzApp.dispatchShowIntent(new Intent("ez08.show.main"));
	}

}

/*
 * Logs the user out when a dialog button is pressed; which button it was is not checked.
 */
package com.ez08.estar.control;

import android.content.DialogInterface;

final class ExitConfirmListener implements DialogInterface.OnClickListener {
	
	ExitConfirmListener() {
		
	}
	 
	
	public final void onClick(DialogInterface dialog, int which) {
		EStarExit.logout();
	}

}

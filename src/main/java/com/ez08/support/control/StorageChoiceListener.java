/*
 * Handles a two-item dialog choice. The dialog closes first, then item 0 starts the camera and
 * item 1 opens the image picker. Any other index does nothing.
 */
package com.ez08.support.control;

import android.content.DialogInterface;
import android.os.Environment;

final class StorageChoiceListener implements DialogInterface.OnClickListener {
	final CSView csView;
	StorageChoiceListener(CSView csView){this.csView = csView;}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        switch (which) {
        case 0:
        	// If external storage is not mounted, choosing the camera only closes the dialog.
        	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        		CSView.startCamera ();
        	}
        	
            break;
        case 1:
        	CSView.pickImage ();
            break;
        }
	}
}

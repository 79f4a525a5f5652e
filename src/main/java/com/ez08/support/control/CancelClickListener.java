/*
 * Closes the avatar chooser when its negative button is pressed, and does nothing else.
 */
package com.ez08.support.control;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

    final AvatarPicker picker;
    
    CancelClickListener(AvatarPicker picker) {
        this.picker = picker;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        
        dialog.dismiss();
    }

}

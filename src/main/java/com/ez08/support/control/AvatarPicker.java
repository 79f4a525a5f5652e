/*
 * Lets the user pick an avatar source. openPicker, the PickerTrigger entry point, shows a
 * light-themed dialog over EzApp.currentActivity listing camera and gallery. A tap on a row goes
 * to AvatarSourceListener and the cancel button goes to CancelClickListener; each holds this
 * picker. The picker's own onClick either clears the edited photo or reopens the same chooser.
 */
package com.ez08.support.control;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;

import com.ez08.support.EzActivity;
import com.ez08.support.EzApp;

public final class AvatarPicker implements DialogInterface.OnClickListener, PickerTrigger {

    final SettingUserInfoEdit settingEdit;
    
    public AvatarPicker(SettingUserInfoEdit settingEdit) {
        this.settingEdit = settingEdit;
    }
    
    private void showPhotoChooser() {
        EzActivity context = EzApp.currentActivity;
        
        // The adapter and the builder both use this light-theme wrapper, so the list rows and the
        // dialog share one look.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, android.R.style.Theme_Light);
        String[] choices = { "拍照", "从图片库选择" };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(wrapper, android.R.layout.simple_list_item_1, choices);

        AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
        builder.setTitle("选择头像图片");
        // A checked index of -1 leaves no row preselected. Row 0 is the camera and row 1 the
        // gallery.
        builder.setSingleChoiceItems(adapter, -1, new AvatarSourceListener(this));
        builder.setNegativeButton("取消", new CancelClickListener(this));
        builder.create().show();
    }

    @Override
    public final void openPicker() {
        showPhotoChooser();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        
        dialog.dismiss();
        
        // Only 1 and 2 act here; any other which value just closes the dialog.
        switch (which) {
        case 1:
            settingEdit.photoEditor.setPhoto(null);
            break;
        case 2:
            showPhotoChooser();
            break;
        }
    }
}

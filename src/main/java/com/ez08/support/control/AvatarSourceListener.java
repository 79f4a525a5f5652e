/*
 * Acts on a tap in the avatar chooser. It closes the dialog, then handles the row: for row 0 it
 * starts a camera capture when external storage is mounted and shows a failure toast when it
 * isn't; for row 1 it opens the image picker.
 */
package com.ez08.support.control;

import android.content.DialogInterface;
import android.os.Environment;

import com.ez08.support.EzApp;

final class AvatarSourceListener implements DialogInterface.OnClickListener {

    final AvatarPicker picker;
    
    AvatarSourceListener(AvatarPicker picker) {
        this.picker = picker;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
        
        switch (which) {
        case 0:
            // 检查SD卡
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) == false) {
                EzApp.showToast("获取图片数据失败");
            } else { 
                SettingUserInfoEdit.startCameraCapture();
            }
        break;
        case 1:
            SettingUserInfoEdit.startImagePicker();
            break;
        }
    }

}

/*
 * Handles the reply to a user-settings save, code 8002. On success it stores the edited photo
 * locally under the image id the reply returns, copies every reply extra into the session config,
 * and then asks the activity to go back. On failure it shows the reply's message as a prompt.
 */
package com.ez08.support.control;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ez08.support.EzApp;
import com.ez08.support.data2.Request;
import com.ez08.support.data2.UserImageManager;
import com.ez08.support.data2.UserSession;

final class SettingUserInfoResultHandler extends Handler {

    final SettingUserInfoEdit settingEdit;

    SettingUserInfoResultHandler(SettingUserInfoEdit settingEdit) {
        this.settingEdit = settingEdit;
    }

    @Override
    public final void handleMessage(Message message) {
        // 拆卸发送消息
        Intent intent = Request.extractIntent(message);

        if (intent == null) {
            return;
        }

        // A missing "result" extra counts as success.
        boolean success = intent.getBooleanExtra("result", true);

        switch (message.what) {
        case 8002:
            if (success) {
                // The image is saved only when a photo is pending and the reply names an id.
                // Either way, the config update and the return to the parent page still happen.
                if (settingEdit.photo != null && intent.getStringExtra("imageid") != null) {
                    String imageId = intent.getStringExtra("imageid");
                    UserImageManager.saveImage(imageId, SettingUserInfoEdit.bitmapToBytes(settingEdit.photo));
                }

                UserSession.setConfig(intent.getExtras());

                // 返回到父页面
                EzApp.dispatchToActivity(new Intent("ez08.show.goback"));
            } else {
                EzApp.showPrompt(intent.getStringExtra("msg"));
            }
            break;
        }
    }
}

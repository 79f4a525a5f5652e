/*
 * Sends the user-settings form when the save button is clicked. The description, name, sex and, if
 * one is set, the photo as bytes go into an "ez08.cs.setconfig" request. The reply reaches
 * settingEdit.callbackHandler under code 8002, the code that SettingUserInfoResultHandler acts on.
 */
package com.ez08.support.control;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.ez08.support.ViewIds;
import com.ez08.support.data2.RequestDispatcher;

final class SettingUserInfoSaveListener implements View.OnClickListener {

    final SettingUserInfoEdit settingEdit;

    SettingUserInfoSaveListener(SettingUserInfoEdit settingEdit) {
        this.settingEdit = settingEdit;
    }

    @Override
    public final void onClick(View view) {
        int clickId = view.getId();
        // 保存当前用户设置
        if (clickId == ViewIds.saveButton) {
            Intent intent = new Intent("ez08.cs.setconfig");

            final EditText descEdit = (EditText) settingEdit.findViewById(ViewIds.descriptionEdit);

            intent.putExtra("cfg_descript", descEdit.getText().toString());
            intent.putExtra("name", ((EditText) settingEdit.findViewById(ViewIds.nameEdit)).getText().toString());
            // With no photo set, the image extra is left out entirely.
            if (settingEdit.photo != null) {
                intent.putExtra("image", SettingUserInfoEdit.bitmapToBytes(settingEdit.photo));
            }

            RadioGroup sexGroup = (RadioGroup) settingEdit.findViewById(ViewIds.sexGroup);
            // Any state other than the male radio being checked, including none checked (-1),
            // sends 0.
            intent.putExtra("sex", sexGroup.getCheckedRadioButtonId() == ViewIds.maleRadio ? 1 : 0);
            RequestDispatcher.send(intent, settingEdit.callbackHandler, 8002, 0, true, true);
        }
    }
}

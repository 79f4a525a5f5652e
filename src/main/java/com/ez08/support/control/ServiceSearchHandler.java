/*
 * Applies one of two UI updates to the search screen, chosen by message code. Code 8005 shows a
 * chosen city in the area text, and 8006 focuses the key field and raises the keyboard. Other
 * codes are ignored.
 */
package com.ez08.support.control;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ez08.support.ViewIds;
import com.ez08.support.view.Tools;

final class ServiceSearchHandler extends Handler {

    final ServiceSearch search;   
    
    ServiceSearchHandler(ServiceSearch search) {
        this.search = search;
    }

    @Override
    public final void handleMessage(Message msg) {
        
        // 选择区域信息后，显示用户所选择的区域
        if (msg.what == 8005) {
            Bundle bundle = (Bundle) msg.obj;

            // The bundle is taken out of the message; a null bundle leaves the area text
            // unchanged.
            msg.obj = null;

            if (bundle != null) {
                String city = bundle.getString("city");
                Tools.setTextOf(search, ViewIds.areaText, city);
            }
        } else if (msg.what == 8006) {
            EditText editText =  (EditText) search.findViewById(ViewIds.searchKeyEdit);
            // Focus is taken first because showSoftInput works on the focused field.
            editText.requestFocus();
            
            // 弹出输入法键盘
            InputMethodManager im = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            im.showSoftInput(editText, 0);
        }
    }
}

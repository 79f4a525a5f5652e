/*
 * Handles three clicks on the service search screen, chosen by view id. The search button sends
 * the typed key and the shown area name as an "ez08.cs.bidlist.q" request, whose reply goes to
 * search.resultHandler under code 8002, and then hides the keyboard. A company item opens a detail
 * layout for the packet stored in its tag. The area text opens a city picker that reports to
 * search.searchHandler.
 */
package com.ez08.support.control;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;
import com.ez08.support.data2.RequestDispatcher;
import com.ez08.support.data2.UserSession;
import com.ez08.support.data2.Message2;
import com.ez08.support.view.Variant;

final class ServiceSearchClickListener implements View.OnClickListener {

    final ServiceSearch search;

    ServiceSearchClickListener(ServiceSearch search) {
        this.search = search;
    }

    @Override
    public final void onClick(View sender) {
        int clickId = sender.getId();
        if (clickId == ViewIds.searchButton) {
            // 查询当前区域内的列表
            EditText editText = (EditText) search.findViewById(ViewIds.searchKeyEdit);
            String key = editText.getText().toString();
            // An empty key sends nothing and only prompts for a keyword. getText().toString() does
            // not return null, so the emptiness test is the one that matters.
            if (key != null && !key.equalsIgnoreCase("")) {
                String areaName = (String) ((TextView) search.findViewById(ViewIds.areaText)).getText();
                Intent req = new Intent("ez08.cs.bidlist.q");
                
                req.putExtra("key", key);
                req.putExtra("area", areaName);
                
                // The results come back to search.resultHandler with code 8002.
                RequestDispatcher.send(req, search.resultHandler, 8002, 0, true, true);
                
                // 关闭输入法
                InputMethodManager im = (InputMethodManager) EzApp.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden through the edit field's window token, after the request
                // has gone out.
                im.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            } else {
            	EzApp.showPrompt("请输入关键字");
            }
        } else if (clickId == ViewIds.companyItem) {
            // The company item's tag holds its packet, which is passed on as the info extra.
            Message2 value = (Message2) sender.getTag();
            Intent intent = new Intent("ez08.show.set.layout");

            intent.putExtra("title", "详细资料");
            intent.putExtra("layout", EzApp.companyInfoFile);
            intent.putExtra("info", new Variant(value));

            EzApp.dispatchShowIntent(intent);
        } else if (clickId == ViewIds.areaText) {
            // 更换
            CityPickerDialog picker = new CityPickerDialog(EzApp.currentActivity, search.searchHandler);

            // The picker starts on the province and city stored in the user session.
            picker.setSelectedArea(UserSession.getExtra("province"), UserSession.getExtra("city"));
            picker.initAndShow(); // show picker
        }
    }
}

/*
 * Handles a tap on a reply's command button. It re-reads the row by the _id in the button's plain
 * tag and marks btntype-0 buttons as clicked, so the adapter redraws the row as text. It then
 * turns each packet of the command Variant into an Intent, fills the page placeholders and hands
 * the Intent to the current activity.
 */
package com.ez08.support.control;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.View;

import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;
import com.ez08.support.data2.Message2;
import com.ez08.support.view.Tools;
import com.ez08.support.view.Variant;

final class MessageButtonClickListener implements View.OnClickListener {
    final MessageAdapter adapter;

    MessageButtonClickListener(MessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        Integer id = (Integer) v.getTag();
        Cursor c = EzApp.database.query("cs_table", null, "_id = " + id, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
            int btnType = c.getInt(c.getColumnIndex("btntype"));
            // Only btntype 0 is one-shot: once btnclicked is 1, bindView draws the row as plain
            // text, while other types stay clickable.
            if (btnType == 0) {
                ContentValues args = new ContentValues();
                args.put("btnclicked", 1);
                EzApp.database.update("cs_table", args, "_id = " + id, null);
                adapter.notifyDataSetChanged();
            }

            c.close();

            // Commands still run after the row is marked, because they come from the view tag, not
            // from the table.
            Variant pkt = (Variant) v.getTag(ViewIds.tagCommand);
            if (pkt != null) {
                Message2[] packets = pkt.asPacketArray();
                // Packets are dispatched in array order, each as its own action.
                for (int i = 0; i < packets.length; i++) {
                    Intent oIntent = Tools.buildIntent(packets[i]);
                    adapter.resolvePagePlaceholders(oIntent);
                    Log.i("CSAdapter", Tools.packIntent(oIntent).toText());
                    EzApp.currentActivity.handleAction(oIntent, null);
                }
            }
        }
    }
}

package com.ez08.support.control;

import android.content.Intent;
import android.view.View;

import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;
import com.ez08.support.data2.Message2;
import com.ez08.support.view.Tools;
import com.ez08.support.view.Variant;

/**
 * Runs the commands attached to a tapped view after clearing CSView's selection and slide.
 */
final class ChatCommandClickListener implements View.OnClickListener {
    final CSView view;

    ChatCommandClickListener(CSView csView) {
        this.view = csView;
    }

    @Override
    public final void onClick(View v) {
        // Selection and slide are reset before any command runs.
        view.clearSelection();

        view.resetSlide();

        // Views with no command tag only get the reset.
        Variant pkt = (Variant) v.getTag(ViewIds.tagCommand);
        if (pkt != null) {
            Message2[] packets = pkt.asPacketArray();
            for (int i = 0; i < packets.length; i++) {
                Intent oIntent = Tools.buildIntent(packets[i]);
                // Placeholders are resolved with the adapter's target page and the current user's
                // cid.
                view.adapter.resolvePagePlaceholders(oIntent);
                EzApp.currentActivity.handleAction(oIntent, null);
            }
        }
    }
}

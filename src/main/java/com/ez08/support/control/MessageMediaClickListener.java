/*
 * Plays or opens the media of a tapped bubble. The bubble's tags give the row _id and the blob
 * column index, the row is re-read from cs_table, and that column decides between audio playback
 * and the image viewer.
 */
package com.ez08.support.control;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;

import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;
import com.ez08.support.media.AudioPlayer;
import com.ez08.support.media.MediaHelper;

import java.io.File;

final class MessageMediaClickListener implements View.OnClickListener {
    final MessageAdapter adapter;

    MessageMediaClickListener(MessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        Integer id = (Integer) v.getTag();
        Cursor mediaCu = EzApp.database.query("cs_table", null, "_id = " + id, null, null, null, null);
        if (mediaCu != null) {
            mediaCu.moveToFirst();
            // The column index comes from the adapter's cursor but is used on this query's cursor,
            // so both must list their columns in the same order.
            int column = (Integer) v.getTag(ViewIds.tagColumn);
            System.out.println("///id:" + column);
            byte[] bytes = mediaCu.getBlob(column);
            System.out.println("///bytes:" + bytes);
            // A null or empty blob does nothing.
            if (bytes != null && bytes.length != 0) {
                if (column == adapter.audioIndex) {
                    if (bytes != null) {
                        // AudioPlayer gets the bubble's audio button and the row type, read
                        // through the adapter's typeIndex.
                        new AudioPlayer(adapter.context).playAudio((ImageButton) v.findViewById(ViewIds.contentBubble).findViewById(ViewIds.audioButton), bytes, mediaCu.getInt(adapter.typeIndex));
                    }
                } else if (column == adapter.imageIndex) {
                    if (bytes == null) {
                        return;
                    }
                    Intent i = new Intent(
                            Intent.ACTION_VIEW);
                    MediaHelper helper = new MediaHelper();
                    // The image bytes are written to a temporary file so a viewer can open them by
                    // file Uri; when no file comes back, nothing opens.
                    File newFile = helper.saveToTempFile(bytes);
                    if (newFile == null) {
                        return;
                    }
                    i.setDataAndType(Uri.fromFile(newFile),
                            "image/*");
                    // NEW_TASK is added because the start goes through the adapter's Context,
                    // which may not be an Activity.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    adapter.context.startActivity(i);
                }

                mediaCu.close();
            }
        }
    }
}

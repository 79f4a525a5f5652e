/*
 * Refreshes the toolbar frame's network state on every message, whatever its what code.
 */
package com.ez08.support.control;

import android.os.Handler;
import android.os.Message;

final class ToolbarHandler extends Handler {

    final ToolbarAppFrame toolbarFrame;

    ToolbarHandler(ToolbarAppFrame toolbarFrame) {
        this.toolbarFrame = toolbarFrame;
    }

    @Override
    public final void handleMessage(Message msg) {
        toolbarFrame.refreshNetworkState();
    }
}

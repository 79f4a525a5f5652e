/*
 * Updates the frame's network state on every message it receives, whatever the message's what
 * code.
 */
package com.ez08.support.control;

import android.os.Handler;
import android.os.Message;

final class SampleAppFrameHandler extends Handler {
    
    final SampleAppFrame frame;

    SampleAppFrameHandler(SampleAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void handleMessage(Message msg) {
        frame.updateNetworkState();
    }
}

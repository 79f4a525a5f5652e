/*
 * Handles frame messages on the looper of the thread that built the handler: code 0 redraws the
 * network prompt and code 1 reapplies the saved menu config.
 */
package com.dormelix;

import android.os.Handler;
import android.os.Message;

final class FrameHandler extends Handler {
	final SlidingMenuAppFrame frame;

	FrameHandler(SlidingMenuAppFrame frame) {
		this.frame = frame;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			frame.updateNetworkPrompt();
			break;
		case 1:
			// extrasMap stays null until initFromIntent fills it, so code 1 does nothing before
			// then; other codes are ignored.
			if (frame.extrasMap != null) {
				SlidingMenuAppFrame.mainLayout.loadConfig(frame.extrasMap);
				SlidingMenuAppFrame.mainLayout.setupLayout();
			}
			break;
		}
	}
}

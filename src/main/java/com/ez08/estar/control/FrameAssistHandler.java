/*
 * Forwards network replies to FrameAssistClass: structure results (8080) go straight through, and
 * portal-list results (8008) follow a reset of the fetching state.
 */
package com.ez08.estar.control;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ez08.support.data2.Request;

final class FrameAssistHandler extends Handler {
	
	final FrameAssistClass frameAssist;
	
	FrameAssistHandler(FrameAssistClass frameAssist) {
		this.frameAssist = frameAssist;
	}
	
	public final void handleMessage(Message msg) {

		Intent intent = Request.extractIntent(msg);

		// Messages with no extractable intent, or with any other code, are ignored.
		if (intent != null) {
			// Only 8008 clears fetching; 8080 goes straight to onStructureResult.
			switch (msg.what) {

			case 8080:
				FrameAssistClass.onStructureResult(frameAssist, intent);
				break;
				
			case 8008:
				
				FrameAssistClass.resetFetching(frameAssist);
				FrameAssistClass.onPortalListResult(frameAssist, intent);
				
				break;

			}
		}

	}
}

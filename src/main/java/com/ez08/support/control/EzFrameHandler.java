/*
 * Moves the frame back toward rest one step per message. Message 4992 moves offsetY toward 0 when
 * it is positive, or toward -snapTarget when it is negative, with smaller steps near the goal, and
 * applies it as a margin. Message 4993, sent when the scroll task stops, clears the height.
 */
package com.ez08.support.control;

import android.os.Handler;
import android.os.Message;

final class EzFrameHandler extends Handler {
	final EzFrame frame;

	EzFrameHandler(EzFrame frame) {
		this.frame = frame;
	}

	public final void handleMessage(Message msg) {
		if (msg.what == 4992) {
			if (frame.offsetY > 0) {
				// Example: 120 steps to 100, 80, 65, 50, 35, 30, 25, 20, then by 2 down to 0.
				if (frame.offsetY >= 100)
					frame.offsetY -= 20;
				else if (frame.offsetY >= 50) {
					frame.offsetY -= 15;
				} else if (frame.offsetY > 20) {
					frame.offsetY -= 5;
				} else {
					frame.offsetY -= 2;
				}
				// Clamps an overshoot so offsetY lands exactly on 0, one of the two values that
				// stop EzFrameScrollTask.
				if (frame.offsetY < 0)
					frame.offsetY = 0;
			} else if (frame.offsetY < 0) {
				if (frame.offsetY + frame.snapTarget <= -100)
					frame.offsetY += 20;
				else if (frame.offsetY + frame.snapTarget <= -50) {
					frame.offsetY += 15;
				} else if (frame.offsetY + frame.snapTarget < -20) {
					frame.offsetY += 5;
				} else {
					frame.offsetY += 1;
				}
				// Clamps so the upward motion lands exactly on -snapTarget, the other stop value
				// the scroll task checks.
				if (frame.offsetY + frame.snapTarget > 0)
					frame.offsetY = -frame.snapTarget;
			}
			frame.applyMargin(frame.offsetY);
		} else if (msg.what == 4993)
			frame.clearHeight();
	}
}

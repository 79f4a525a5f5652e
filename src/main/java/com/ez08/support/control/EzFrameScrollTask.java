/*
 * A timer tick for the frame's snap-back. While offsetY is neither 0 nor -snapTarget, it posts a
 * 4992 step to the frame's handler. At either value it cancels itself and posts 4993 once.
 */
package com.ez08.support.control;

import java.util.TimerTask;

final class EzFrameScrollTask extends TimerTask {
	final EzFrame frame;

	EzFrameScrollTask(EzFrame frame) {
		this.frame = frame;
	}

	public final void run() {
		if (frame.offsetY == 0
				|| frame.offsetY == -frame.snapTarget) {
			cancel();
			frame.handler.obtainMessage(4993, -1, -1).sendToTarget();
			return;
		}
		frame.handler.obtainMessage(4992, -1, -1).sendToTarget();
	}
}

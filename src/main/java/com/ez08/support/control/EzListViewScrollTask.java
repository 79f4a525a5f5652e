/*
 * Timer tick for the snap-back animation. While the offset is away from 0 and -headerTarget, it
 * posts a step message to the handler. At rest it cancels itself and posts the clear message.
 */
package com.ez08.support.control;

import java.util.TimerTask;

final class EzListViewScrollTask extends TimerTask {
	final EzListView listView;

	EzListViewScrollTask(EzListView lv) {
		this.listView = lv;
	}

	@Override
	public final void run() {
		if ((listView.pullOffset == 0)
				|| (listView.pullOffset == -listView.headerTarget)) {
			cancel();
			listView.handler.obtainMessage(4993, -1, -1)
					.sendToTarget();
		} else {
			listView.handler.obtainMessage(4992, -1, -1)
					.sendToTarget();
		}
	}
}

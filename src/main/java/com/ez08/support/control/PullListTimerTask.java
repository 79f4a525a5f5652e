/*
 * On each timer tick, sends the list's handler one bounce step (0x1380) until the offset reaches 0
 * or -headerOffset. At that point the task cancels itself and sends 0x1381 once.
 */
package com.ez08.support.control;

import java.util.TimerTask;

final class PullListTimerTask extends TimerTask {

    final PullListView listView;

    PullListTimerTask(PullListView listView) {
        this.listView = listView;
    }

    @Override
    public final void run() {
        // 偏移量归位后停止回弹
        if (listView.pullOffset == 0 || listView.pullOffset == -listView.headerOffset) {
            this.cancel();
            listView.handler.obtainMessage(0x1381, -1, -1).sendToTarget();
        } else {
            listView.handler.obtainMessage(0x1380, -1, -1).sendToTarget();
        }
    }
}

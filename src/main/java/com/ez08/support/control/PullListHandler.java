/*
 * Moves the list's pull offset one step back toward rest for each 0x1380 message, then applies it;
 * 0x1381 ends the bounce. The rest point is 0 for a downward pull and -headerOffset for an upward
 * one. Steps shrink as the gap closes.
 */
package com.ez08.support.control;

import android.os.Handler;
import android.os.Message;

final class PullListHandler extends Handler {

    final PullListView listView;

    PullListHandler(PullListView listView) {
        this.listView = listView;
    }

    @Override
    public final void handleMessage(Message msg) {

        if (msg.what == 0x1380) {
            // 逐步减小下拉偏移量
            if (listView.pullOffset > 0) {
                // For example, 23 is above 20, so it drops by 4 to 19. After that it drops by 2
                // per message: 17, ..., 1, then -1, which the clamp below sets to 0.
                if (listView.pullOffset >= 100) {
                    listView.pullOffset -= 10;
                } else if (listView.pullOffset >= 50) {
                    listView.pullOffset -= 7;
                } else if (listView.pullOffset > 20) {
                    listView.pullOffset -= 4;
                } else {
                    listView.pullOffset -= 2;
                }

                // 校对偏移量
                if (listView.pullOffset < 0) {
                    listView.pullOffset = 0;
                }
            } else if (listView.pullOffset < 0) {
                // 逐步回收上拉偏移量
                if (listView.pullOffset + listView.headerOffset <= -100) {
                    listView.pullOffset += 10;
                } else if (listView.pullOffset + listView.headerOffset <= -50) {
                    listView.pullOffset += 7;
                } else if (listView.pullOffset + listView.headerOffset < -20) {
                    listView.pullOffset += 4;
                } else {
                    listView.pullOffset += 2;
                }

                // 校对偏移量
                if (listView.pullOffset + listView.headerOffset > 0) {
                    listView.pullOffset = -listView.headerOffset;
                }
            } else {
                // 任何零偏移量的情况下都不进行界面刷新
                return;
            }

            listView.applyPullOffset(listView.pullOffset);
        } else if (msg.what == 0x1381) {
            // 回弹结束
            PullListView.onPullResetFinished(listView);
        }
    }
}

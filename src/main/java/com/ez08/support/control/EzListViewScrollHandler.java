/*
 * Runs on the handler's thread and animates the list's pull offset back to rest. Each 4992 message
 * moves it one step and applies it as the list margin. A 4993 message clears the fixed list height
 * instead.
 */
package com.ez08.support.control;

import android.os.Handler;
import android.os.Message;

final class EzListViewScrollHandler extends Handler {
	final EzListView listView;

	EzListViewScrollHandler(EzListView lv) {
		this.listView = lv;
	}

	// moves the pull offset back towards rest, in smaller steps near the end
	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 4992) {
			// For a downward pull the step is 20 at 100 or more, 15 from 50 to 99, 5 from 21 to
			// 49, and 2 at 20 or less, clamped at 0. For example, 120 goes 100, 80, 65, 50, 35,
			// 30.
			if (listView.pullOffset > 0) {
				if (listView.pullOffset < 100 && listView.pullOffset >= 50)
					listView.pullOffset -= 15;
				else if (listView.pullOffset < 50 && listView.pullOffset > 20)
					listView.pullOffset -= 5;
				else if (listView.pullOffset <= 20)
					listView.pullOffset -= 2;
				else
					listView.pullOffset -= 20;
				if (listView.pullOffset < 0) {
					listView.pullOffset = 0;
				}
			} else if (listView.pullOffset < 0) {
				// For an upward push the rest point is -headerTarget, and offset + headerTarget
				// shrinks by 20, 15, 5 or 1 in the same bands. It is clamped so the offset never
				// passes -headerTarget.
				if (listView.pullOffset + listView.headerTarget > -100
						&& listView.pullOffset + listView.headerTarget <= -50)
					listView.pullOffset += 15;
				else if (listView.pullOffset + listView.headerTarget > -50
						&& listView.pullOffset + listView.headerTarget < -20)
					listView.pullOffset += 5;
				else if (listView.pullOffset + listView.headerTarget >= -20)
					listView.pullOffset += 1;
				else
					listView.pullOffset += 20;

				if (listView.pullOffset + listView.headerTarget > 0) {
					listView.pullOffset = -listView.headerTarget;
				}
			} else {
				// At exactly 0 nothing moves and no margin is applied.
				return;
			}
			listView.applyListMargin(listView.pullOffset);
		} else if (msg.what == 4993) {
			listView.clearListHeight();
		}
	}
}

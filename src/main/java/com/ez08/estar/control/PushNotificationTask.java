/*
 * A timer task that replaces the assist class's PushRequester and then posts a test push
 * notification naming the current portal id, shown between two toasts. The portal id comes from
 * settings and falls back to the first of FrameAssistClass.pids. Tapping the notification opens
 * PushInfoActivity.
 */
package com.ez08.estar.control;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ez08.appname.app.R;
import com.ez08.estar.notify.PushInfoActivity;
import com.ez08.estar.notify.PushRequester;
import com.ez08.support.EzApp;

import java.util.TimerTask;

final class PushNotificationTask extends TimerTask {
	final FrameAssistClass assistClass;
	PushNotificationTask(FrameAssistClass assistClass) {
		this.assistClass = assistClass;
	}
	public final void run() {
		EzApp.showToast("测试推送开始");
		assistClass.notifier = new PushRequester(FrameAssistClass.ssid, assistClass.pushHandler);
		
		// A missing setting and a saved 0 both fall back to pids[0].
		long pid = EzApp.settings.getLong("mPid_saved", FrameAssistClass.pids[0]);	//当前门户ID
		if (pid == 0) {
			pid = FrameAssistClass.pids[0];
		}
		Log.i("EStarColumnArticleList", "pid = " + pid);
		
		String content = "铱星推送：" + pid;
		NotificationManager manager = (NotificationManager) EzApp.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		long when = System.currentTimeMillis();
		Notification notification = new Notification(R.drawable.icon_push, "铱星推送", when);
		// Auto-cancel removes the notification once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent(EzApp.appContext, PushInfoActivity.class);
		// NEW_TASK is needed because the activity is started from the application context, not
		// from an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
		// extras on each run.
		PendingIntent pendingIntent = PendingIntent.getActivity(EzApp.appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.tickerText = "铱星推送";
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.setLatestEventInfo(EzApp.appContext, "铱星推送", content, pendingIntent);
		// The id is fixed at 0, so each run replaces the previous notification instead of adding
		// another.
		manager.notify(0, notification);
		
		EzApp.showToast("测试推送结束");
	}
}

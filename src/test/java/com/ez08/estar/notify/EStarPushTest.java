/*
 * Tests push polling, the pushed-article screens and the APK update, all against the stub server
 * that ServerTest holds. Each polling test logs in through Screen.home first, because that login
 * schedules the repeating alarm. firePollingAlarm reads that alarm and runs one PollingService
 * scan from its saved intent. articleNotifications then separates article notifications from the
 * push timer's own. addArticle appends to the server's JSON data, so the next scan finds new
 * articles. The update tests raise the server's version and restore it in finally, since the
 * server is shared with later tests.
 */
package com.ez08.estar.notify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ez08.appname.app.R;
import com.ez08.estar.Screen;
import com.ez08.estar.ServerTest;
import com.ez08.estar.app.SMActivity;
import com.ez08.support.EzApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Push polling and its notifications, the pushed article screens, the APK download. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EStarPushTest.ForegroundZero.class)
public class EStarPushTest extends ServerTest {

	/** As on a device: startForeground with id 0 leaves the service in the background. */
	@Implements(Service.class)
	public static class ForegroundZero extends ShadowService {
		@Implementation
		@Override
		protected void startForeground(int id, Notification notification) throws Exception {
			// Only a non-zero id reaches Robolectric's own startForeground. With id 0 nothing is
			// recorded as a foreground notification, and the service stays an ordinary started
			// service.
			if (id != 0) {
				super.startForeground(id, notification);
			}
		}
	}

	/**
	 * Every check in this class reads notifications through this manager's shadow, so it sees
	 * whatever the app posted through the application context.
	 */
	static NotificationManager notifications() {
		return (NotificationManager) EzApp.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The article notifications (the ticker 铱星推送 with the article's title as text). */
	static List<Notification> articleNotifications() {
		List<Notification> out = new ArrayList<Notification>();
		for (Notification n : shadowOf(notifications()).getAllNotifications()) {
			// Text starting with 铱星推送： marks the push timer's notification, which the timer test
			// finds at id 0; everything else counts as an article. A missing text becomes "null"
			// through String.valueOf, so it is kept as an article.
			if (!String.valueOf(shadowOf(n).getContentText()).startsWith("铱星推送：")) {
				out.add(n);
			}
		}
		return out;
	}

	/** Starts PollingService as the alarm that the home set would: it runs one scan. */
	static void firePollingAlarm() throws Exception {
		// The alarm exists only after a login has scheduled it; without Screen.home first, alarm
		// is null and the next line throws.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) EzApp.appContext
				.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		// 300000 ms is a five-minute polling period.
		assertEquals(300000L, alarm.getIntervalMs());
		Intent start = shadowOf(alarm.operation).getSavedIntent();
		// Each call builds a new service instance and starts it with no flags and start id 1,
		// which runs one scan. Because the second scan in the first test posts nothing again, the
		// set of already-seen articles must be remembered outside the service instance.
		Robolectric.buildService(PollingService.class, start).create().startCommand(0, 1);
	}

	static void waitForArticleNotifications(int count) throws Exception {
		// Waits for at least count and then asserts exactly count. A scan that posts too many
		// therefore fails instead of passing as soon as the minimum is reached.
		Screen.waitFor(count + " article notifications", () -> articleNotifications().size() >= count);
		assertEquals(count, articleNotifications().size());
	}

	static void addArticle(long id, String title) throws Exception {
		// Articles added here go into the server's shared data and are served to every later
		// request in this run.
		JSONArray articles = server.data.getJSONObject("estar").getJSONArray("articles");
		articles.put(new JSONObject().put("id", id).put("cid", 11).put("title", title).put("text", title + "。")
				.put("link", "http://{host}/news/" + id + ".html").put("reprint_count", 0)
				.put("pubtime", "2026-12-16 09:00").put("origsrc", "铱星网").put("image_link", "")
				.put("epoch", System.currentTimeMillis() / 1000 - 60));
	}

	/**
	 * The reader's push columns (要闻, 科技) hold 15 articles. Adding 6001 and 6002 raises the
	 * expected count to 17.
	 */
	@Test
	public void scansPostOneNotificationANewArticleAndATapOpensIt() throws Exception {
		Screen.home("reader", "estar123");
		// the reader's push columns (要闻, 科技) hold 15 articles
		firePollingAlarm();
		waitForArticleNotifications(15);
		List<Notification> first = articleNotifications();
		// a scan with none new posts none (nor posts the old ones again)
		firePollingAlarm();
		// The settle gives the repeated scan time to post anything before the comparison. Equal
		// lists mean it posted neither new nor duplicate notifications.
		Screen.settle(1500);
		assertEquals(first, articleNotifications());

		addArticle(6001, "新闻推送一");
		addArticle(6002, "新闻推送二");
		firePollingAlarm();
		waitForArticleNotifications(17);
		// The notification id is the article id, so 6002 finds the second added article.
		Notification n = shadowOf(notifications()).getNotification(6002);
		assertEquals("铱星推送", n.tickerText.toString());
		assertEquals("新闻推送二", shadowOf(n).getContentTitle().toString());
		assertEquals(R.drawable.icon_push, n.icon);

		// The content intent's saved intent is what a tap would start. Building PushInfoActivity
		// from it shows that the title reaches the article screen.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		PushInfoActivity article = Robolectric.buildActivity(PushInfoActivity.class, open).setup().get();
		assertEquals("新闻推送二", ((TextView) article.findViewById(R.id._title)).getText().toString());
	}

	@Test
	public void pushServiceRunsItsTimerAfterTheHome() throws Exception {
		Screen.home("reader", "estar123");
		// Logging in starts several services. The queue is drained until the PushService start
		// intent turns up, and started is null if that service was never started.
		Intent started = shadowOf(EzApp.instance).getNextStartedService();
		while (started != null && !PushService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(EzApp.instance).getNextStartedService();
		}
		assertNotNull(started);
		Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
		// Id 0 is the timer notification. Under ForegroundZero a startForeground with id 0 is
		// ignored, so this wait can succeed only through the notification manager.
		Screen.waitFor("timer notification", () -> shadowOf(notifications()).getNotification(0) != null);
		assertEquals("铱星推送：1001", shadowOf(shadowOf(notifications()).getNotification(0)).getContentText());
	}

	@Test
	public void pushedArticleCollectsAndOpensItsLink() throws Exception {
		// Logs in as guest, which stores the session id that the direct collect request below
		// reads from settings.
		Screen.home("guest", "guest123");
		Intent open = new Intent(EzApp.appContext, PushInfoActivity.class);
		// The article travels as a Variant wrapping an intent packed by Tools.packIntent, under
		// the article extra.
		open.putExtra("article", new com.ez08.support.view.Variant(com.ez08.support.view.Tools.packIntent(
				new Intent().putExtra("id", 5014L).putExtra("title", "卫星通信服务扩容")
						.putExtra("link", "http://" + StubServer.HOST + "/news/5014.html").putExtra("text", "卫星通信服务扩容。"))));
		PushInfoActivity a = Robolectric.buildActivity(PushInfoActivity.class, open).setup().get();
		TextView state = (TextView) a.findViewById(R.id.tvFavorited);
		// The screen first asks the server for the favourite state. Each click then toggles it,
		// and each wait confirms that the server's reply reached the label.
		Screen.waitFor("favourite state", () -> state.getText().toString().equals("文章未收藏"));
		a.findViewById(R.id.collection).performClick();
		Screen.waitFor("collected", () -> state.getText().toString().equals("文章已收藏"));
		a.findViewById(R.id.collection).performClick();
		Screen.waitFor("cancelled", () -> state.getText().toString().equals("文章未收藏"));

		a.findViewById(R.id.link).performClick();
		// The link click starts PushLinkActivity at once, so the started intent is read without
		// waiting.
		Intent link = shadowOf(a).getNextStartedActivity();
		assertEquals(PushLinkActivity.class.getName(), link.getComponent().getClassName());
		PushLinkActivity page = Robolectric.buildActivity(PushLinkActivity.class, link).setup().get();
		assertEquals("http://" + StubServer.HOST + "/news/5014.html",
				shadowOf((android.webkit.WebView) page.findViewById(R.id.ez_wvLink)).getLastLoadedUrl());

		// a second article, collected elsewhere, shows its own state, not the first one's; a link before an image
		// keeps the image's url
		com.ez08.support.data2.RequestDispatcher.send(new Intent("ez08.estar.collect.q").putExtra("aid", 5013L)
				.putExtra("ssid", EzApp.settings.getString("estar_user_ssid", "")), null, 0, 0, true, false);
		// The collect request for 5013 is sent straight through RequestDispatcher with the stored
		// session id, outside any screen. The settle gives the server time to record it before the
		// second screen queries the state.
		Screen.settle(300);
		String image = "http://" + StubServer.HOST + "/images/news11.png";
		// The same intent is reused with a new article extra. It holds only an id and HTML text in
		// which an anchor to the image comes before the img tag itself.
		open.putExtra("article", new com.ez08.support.view.Variant(com.ez08.support.view.Tools.packIntent(new Intent()
				.putExtra("id", 5013L).putExtra("text", "见<a href=\"" + image + "\">原图</a>。<img src=\"" + image + "\">图后。"))));
		// create() alone leaves the screen before its state query is answered, which is why the
		// label still shows the pending text.
		PushInfoActivity b = Robolectric.buildActivity(PushInfoActivity.class, open).create().get(); // before its reply
		TextView second = (TextView) b.findViewById(R.id.tvFavorited);
		assertEquals("收藏状态查询中", second.getText().toString());
		Screen.waitFor("its state", () -> second.getText().toString().equals("文章已收藏"));
		b.findViewById(R.id.collection).performClick();
		Screen.waitFor("its cancel", () -> second.getText().toString().equals("文章未收藏"));
		ViewGroup body = (ViewGroup) b.findViewById(R.id.ez_llText);
		// The text is split into three views: the text before the image, the image, and the text
		// after. The middle view's tag holds the img tag's url.
		assertEquals(3, body.getChildCount());
		assertEquals(image, body.getChildAt(1).getTag());
	}

	@Test
	public void updateDownloadsTheApkAndAsksToInstallIt() throws Exception {
		// verCode 2 on the server makes the start screen offer an update. The finally puts back 1
		// so later tests on the same server see no update.
		server.data.getJSONObject("version").put("verCode", 2);
		try {
			SMActivity a = Robolectric.buildActivity(SMActivity.class).setup().get();
			Screen.waitFor("update dialog", () -> Screen.dialogTexts().contains("软件更新"));
			Screen.press(DialogInterface.BUTTON_POSITIVE);
			File apk = new File(Environment.getExternalStorageDirectory(), "estar360.apk");
			// The install intent is awaited before the file is compared, because the download has
			// finished by the time the install is asked for.
			Screen.waitFor("install intent", () -> shadowOf(a).peekNextStartedActivity() != null);
			assertArrayEquals(server.readFile("mobile/estar360.apk"), Files.readAllBytes(apk.toPath()));
			Intent install = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The install intent points at the downloaded file's own path in external storage.
			assertEquals(apk.getPath(), install.getData().getPath());
		} finally {
			server.data.getJSONObject("version").put("verCode", 1);
		}
	}

	@Test
	public void failedApkDownloadClosesItsDialogAndGoesOn() throws Exception {
		server.data.getJSONObject("version").put("verCode", 2);
		try {
			SMActivity a = Robolectric.buildActivity(SMActivity.class).setup().get();
			Screen.waitFor("update dialog", () -> Screen.dialogTexts().contains("软件更新"));
			// Stopping the server after the dialog is shown but before the download starts makes
			// the download fail.
			StubServer.stop();
			Screen.press(DialogInterface.BUTTON_POSITIVE);
			// Reaching the login page shows that the app carries on past the failed update, and
			// the next line checks that its progress dialog was closed.
			Screen.waitFor("login page", () -> a.findViewById(R.id.et_acc) != null);
			assertFalse(com.ez08.estar.update.UpdateDialog.progressDialog.isShowing());
		} finally {
			// Stopping again covers a failure that happened before the first stop. The restart
			// assigns a running server to the shared field for later tests.
			StubServer.stop();
			server = StubServer.start();
		}
	}
}

/*
 * Checks how customer-service traffic from the stub server reaches the app. An incoming message is
 * stored in cs_table with an attached file in its operate blob, the file is written under external
 * storage, a notification is raised, and a reply moves to a delivered state. Other pushes make a
 * toast, reach listeners, rebroadcast a remote action, start an SMS, and update the local tables
 * and the session config. start builds the activity and then logs in. messages, exists and row
 * read the app's database for the checks. Waits are needed because pushes are handled
 * asynchronously.
 */
package com.ez08.support.cs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;

import com.ez08.estar.LoggedInApp;
import com.ez08.estar.Screen;
import com.ez08.estar.ServerTest;
import com.ez08.estar.app.SMActivity;
import com.ez08.support.EzApp;
import com.ez08.support.data2.Message2;
import com.ez08.support.data2.MessageRegistry;
import com.ez08.support.data2.UserSession;
import com.ez08.support.view.Tools;
import com.ez08.support.view.Variant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.CsHandlers;

/** Customer-service messages and the other ez08.cs pushes. */
@RunWith(RobolectricTestRunner.class)
public class CsMessageHelperTest extends ServerTest {

	/** The app with 张三 (10001) logged in. */
	static SMActivity start() throws Exception {
		SMActivity a = Robolectric.buildActivity(SMActivity.class).setup().get();
		LoggedInApp.login("13800000001", "123456");
		return a;
	}

	/** The stored messages with this person: type (0 in, 1 out), state and text of each. */
	static List<String> messages(String personCid) {
		// Each message is written as type/state/text in _id order. For example, an incoming
		// message in state 0 reads "0/0/" followed by its text.
		List<String> out = new ArrayList<String>();
		Cursor c = EzApp.database.query("cs_table", new String[] { "type", "state", "msg" }, "personCid = ?",
				new String[] { personCid }, null, null, "_id");
		while (c.moveToNext()) {
			out.add(c.getInt(0) + "/" + c.getInt(1) + "/" + c.getString(2));
		}
		c.close();
		return out;
	}

	static boolean exists(String table, String cid) {
		// A query with no column list, used only to count the matching rows.
		Cursor c = EzApp.database.query(table, null, "cid = ?", new String[] { cid }, null, null, null);
		boolean found = c.getCount() > 0;
		c.close();
		return found;
	}

	static Cursor row(String table, String cid) {
		Cursor c = EzApp.database.query(table, null, "cid = ?", new String[] { cid }, null, null, null);
		// The cursor is left on the found row, and the caller must close it.
		assertTrue(c.moveToFirst());
		return c;
	}

	@Test
	public void messageFromAnAgentIsStoredNotifiedAndAnswered() throws Exception {
		start();
		byte[] guide = "营业时间 9:00-18:00".getBytes(StandardCharsets.UTF_8);
		Intent file = new Intent("ez08.cs.sendfile").putExtra("filename", "guide.txt").putExtra("content", guide);
		// The message carries an operate list with one packed sendfile intent, which holds the
		// file name and its bytes.
		CsHandlers.send(server, "10002", new Intent().putExtra("target", "10001").putExtra("text", "您好，请查收指南")
				.putExtra("operate", new Variant(new Message2[] { Tools.packIntent(file) })));
		Screen.waitFor("message", () -> messages("10002").contains("0/0/您好，请查收指南"));

		// The file is saved under ez08_receive, then the sender's cid, then the file name.
		File saved = new File(Environment.getExternalStorageDirectory(), "ez08_receive/10002/guide.txt");
		Screen.waitFor("file", saved::exists);
		assertArrayEquals(guide, Files.readAllBytes(saved.toPath()));
		Cursor c = EzApp.database.query("cs_table", new String[] { "operate" }, "personCid = '10002'", null, null,
				null, null);
		c.moveToFirst();
		Variant operate = new Variant();
		// The operate column holds the Variant's bytes. Reading them back and unpacking the first
		// packet gives the sendfile intent.
		operate.readFromBytes(c.getBlob(0));
		c.close();
		assertEquals("ez08.cs.sendfile", Tools.buildIntent(operate.asPacketArray()[0]).getAction());
		NotificationManager nm = (NotificationManager) EzApp.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification with id 0 counts one new message in its ticker.
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("有1条新消息", n.tickerText.toString());

		// The reply is stored as type 1 and reaches state 1.
		CsMessageHelper.handleCsMessage(CsMessageHelper.buildMessage("10002", "收到，谢谢", 0));
		Screen.waitFor("delivered", () -> messages("10002").contains("1/1/收到，谢谢"));
	}

	@Test
	public void pushesReachTheUser() throws Exception {
		SMActivity a = start();
		final List<String> heard = new ArrayList<String>();
		// The listener records the action of each intent it hears, or null when the intent is
		// null.
		IntentHandler page = data -> heard.add(data == null ? null : data.getAction());
		CsMessageHelper.addMessageListener(page);

		server.push("10001", new Intent("ez08.cs.response").putExtra("msg", "客服已收到"));
		server.push("10001", new Intent("ez08.cs.notify").putExtra("cid", "10002"));
		server.push("10001", new Intent("ez08.cs.remote.operate").putExtra("oaction", "ez08.test.remote"));
		server.push("10001", new Intent("ez08.cs.recommend").putExtra("mobile", "13900000001").putExtra("text", "短"));
		Screen.waitFor("notify", () -> heard.contains("ez08.cs.notify"));
		Screen.waitFor("toast", () -> "客服已收到".equals(ShadowToast.getTextOfLatestToast()));
		Screen.waitFor("remote", () -> shadowOf(EzApp.instance).getBroadcastIntents().stream()
				.anyMatch(i -> "ez08.test.remote".equals(i.getAction())));
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals("smsto:13900000001", sms.getDataString());
		// The recommend push starts an SMS to the given number. Its body is defaultStyle, then
		// packageTag, then the logged-in user's cid.
		assertEquals(EzApp.defaultStyle + EzApp.packageTag + "10001", sms.getStringExtra("sms_body"));
		// The listener is removed so it does not stay registered.
		CsMessageHelper.removeMessageListener(page);
	}

	@Test
	public void pushesUpdateTheStore() throws Exception {
		start();
		Message2 info = MessageRegistry.findByName("msg.user.pubinfo");
		// A registry message is filled with a new cid, name and city. The app stores it in
		// friend_info_search.
		info.findField("cid").setString("10003");
		info.findField("name").setString("王五");
		info.findField("city").setString("苏州");
		server.push("10001", new Intent("ez08.cs.pubinfo.update").putExtra("pubinfo", new Variant(info)));

		CsMessageHelper.handleCsMessage(CsMessageHelper.buildMessage("10002", "在吗", 0));
		Screen.waitFor("sent", () -> messages("10002").contains("1/1/在吗"));
		Cursor sent = EzApp.database.query("cs_table", new String[] { "localTime" }, "personCid = '10002'", null,
				null, null, null);
		sent.moveToFirst();
		// setstate picks the sent message by its localTime and sets state 2, which is checked
		// below as "1/2/".
		server.push("10001", new Intent("ez08.cs.setstate").putExtra("time", sent.getLong(0)).putExtra("state", 2));
		sent.close();

		server.push("10001", new Intent("ez08.cs.config.response").putExtra("result", true).putExtra("name", "张三丰"));
		Message2[] buttons = { Tools.packIntent(new Intent().putExtra("text", "查询余额").putExtra("cmd",
				new Variant(new Message2[] { Tools.packIntent(new Intent("ez08.cs.message").putExtra("text", "余额")) }))) };
		server.push("10001", new Intent("ez08.cs.cidsrobot.buttons.p").putExtra("targcid", "10001")
				.putExtra("buttons", new Variant(buttons)));
		// Two robot-button pushes are sent, and only the second carries updatetime.
		server.push("10001", new Intent("ez08.cs.cidsrobot.buttons.p").putExtra("targcid", "10002")
				.putExtra("buttons", new Variant(buttons)).putExtra("updatetime", 1700000000000L));

		// The wait is on the last push's row, and the checks below assume the earlier pushes were
		// handled by then.
		Screen.waitFor("the last push", () -> exists("cro_table", "10002"));
		assertTrue(messages("10002").contains("1/2/在吗"));
		Cursor stranger = row("friend_info_search", "10003");
		assertEquals("王五", stranger.getString(stranger.getColumnIndex("name")));
		assertEquals("苏州", stranger.getString(stranger.getColumnIndex("city")));
		stranger.close();
		assertEquals("张三丰", UserSession.getConfig().getString("name"));
		assertEquals(1, EzApp.listeners.length);
		Cursor robot = row("cro_table", "10002");
		Variant stored = new Variant();
		stored.readFromBytes(robot.getBlob(robot.getColumnIndex("buttons")));
		assertEquals("查询余额", Tools.buildIntent(stored.asPacketArray()[0]).getStringExtra("text"));
		assertEquals(1700000000000L, robot.getLong(robot.getColumnIndex("updateTime")));
		// requestTime is filled in by the app, so it is only checked to be positive.
		assertTrue(robot.getLong(robot.getColumnIndex("requestTime")) > 0);
		robot.close();
	}
}

/*
 * Tests the chat page, its message list, the recent-conversation list and the unread badge against
 * a test server. The app under test is logged in as one user. A second user is played by
 * PeerClient connections that send intents to the app and read what it sends. start() fills the
 * static controller, and the @After method closes it along with every peer created through lisi(),
 * so each test must call start() first. openChat waits for a new CSView rather than any CSView.
 * rows() and row() build fresh row views from the list adapter, so assertions always see current
 * data.
 */
package com.ez08.support.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ez08.estar.LoggedInApp;
import com.ez08.estar.PeerClient;
import com.ez08.estar.Screen;
import com.ez08.estar.ServerTest;
import com.ez08.estar.app.SMActivity;
import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;
import com.ez08.support.cs.CsMessageHelper;
import com.ez08.support.data2.UserSession;
import com.ez08.support.view.Tools;
import com.ez08.support.view.Variant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The chat view and its message list, recent conversations, the unread badge. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ServerTest {

	/**
	 * Shared between start() and closeApp(). It is static, so a test that skips start() would
	 * close a controller left over from an earlier test.
	 */
	static ActivityController<SMActivity> app;

	/** The app at its home, logged in to the framework as 10001 (张三), without global robot buttons. */
	static SMActivity start() throws Exception {
		// EzApp.listeners is static, so it is reset here before opening to keep an earlier test's
		// value out of this app.
		EzApp.listeners = null;
		app = LoggedInApp.open("13800000001", "123456");
		return app.get();
	}

	/** 李四's devices (10002), closed after each test. */
	final List<PeerClient> peers = new ArrayList<PeerClient>();

	PeerClient lisi() throws Exception {
		PeerClient lisi = new PeerClient("13800000002", "654321");
		peers.add(lisi);
		return lisi;
	}

	@After
	public void closeApp() throws Exception {
		// The app is closed first and then each peer. A test that created no peer leaves the list
		// empty, and the loop does nothing.
		LoggedInApp.close(app);
		for (PeerClient p : peers) {
			p.close();
		}
	}

	/** Opens the chat as a friend's detail or a conversation does; returns the new chat view. */
	static CSView openChat(SMActivity a, String cid, String name) throws Exception {
		// The current page is remembered because the same cid may already be open. Without the
		// inequality check, the wait would return the old chat immediately, for example on the
		// second and third opens in serviceButtonsAndTheSmsReminder.
		View before = Screen.page(a);
		EzApp.showCsService(cid, name);
		Screen.waitFor("chat with " + cid, () -> Screen.page(a) != before && Screen.page(a) instanceof CSView);
		return (CSView) Screen.page(a);
	}

	/** The texts of each row of the message list. */
	static List<List<String>> rows(CSView chat) {
		ListView list = (ListView) chat.findViewById(ViewIds.message_list);
		List<List<String>> rows = new ArrayList<List<String>>();
		// getView with a null convertView inflates a new row for every position. The texts
		// therefore come from the adapter's current data and never from a recycled view.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(Screen.texts(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	static View row(CSView chat, int i) {
		ListView list = (ListView) chat.findViewById(ViewIds.message_list);
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * The current time is stamped on every message. The text may be null, as for the voice and
	 * image messages built below, which carry only their payload extra.
	 */
	static Intent message(String target, String text) {
		return new Intent("ez08.cs.message").putExtra("target", target).putExtra("text", text)
				.putExtra("time", System.currentTimeMillis());
	}

	static void send(CSView chat, String text) {
		((EditText) chat.findViewById(ViewIds.input_text)).append(text);
		chat.findViewById(ViewIds.send_text_button).performClick();
	}

	@Test
	public void twoUsersExchangeTextAndEmotions() throws Exception {
		SMActivity a = start();
		PeerClient lisi = lisi();
		// A null name leaves the title to be filled from the friend details, which is what the
		// following wait checks.
		CSView chat = openChat(a, "10002", null);
		Screen.waitFor("title from the details", () -> Screen.texts(a).contains("李四"));

		send(chat, "你好");
		Intent got = lisi.next("ez08.cs.message");
		assertEquals("10001", got.getStringExtra("from"));
		assertEquals("你好", got.getStringExtra("text"));
		// Waits until the single outgoing row shows the delivered mark; the row exists before
		// delivery, so polling on size alone would not be enough.
		Screen.waitFor("delivered", () -> rows(chat).size() == 1 && rows(chat).get(0).contains("已送达"));
		assertTrue(rows(chat).get(0).contains("你好"));

		lisi.send(message("10001", "收到[3]"));
		Screen.waitFor("reply shown", () -> rows(chat).size() == 2);
		TextView text = (TextView) row(chat, 1).findViewById(ViewIds.messageText);
		assertEquals("收到[3]", text.getText().toString());
		// The bracketed code stays in the text as typed, and it is rendered through exactly one
		// ImageSpan covering it.
		ImageSpan[] icons = ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, icons.length);

		// an emotion picked from the grid goes into the text as "[n]"
		chat.findViewById(ViewIds.emotion_button).performClick();
		Emotion_GridView grid = (Emotion_GridView) chat.findViewById(ViewIds.emotion_grid);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(24, grid.getAdapter().getCount());
		// Detaching and reattaching the grid must not rebuild or double its adapter; the count
		// stays at 24 either way.
		ViewGroup holder = (ViewGroup) grid.getParent();
		holder.removeView(grid);
		holder.addView(grid);
		assertEquals(24, grid.getAdapter().getCount());
		// Position 5 is inserted into the input as "[5]", which the send below delivers without
		// any typed text.
		grid.performItemClick(null, 5, 5);
		chat.findViewById(ViewIds.send_text_button).performClick();
		assertEquals("[5]", lisi.next("ez08.cs.message").getStringExtra("text"));
	}

	@Test
	public void imagesAudioAndServerButtonsInTheList() throws Exception {
		SMActivity a = start();
		PeerClient lisi = lisi();
		CSView chat = openChat(a, "10002", "李四");

		// an image from the album
		chat.findViewById(ViewIds.more_button).performClick();
		chat.findViewById(ViewIds.album_button).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Bitmap photo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		// The picker result arrives as a bitmap under "data". The peer must receive exactly the
		// bytes bitmapToBytes produces for that same bitmap.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertArrayEquals(SettingUserInfoEdit.bitmapToBytes(photo), lisi.next("ez08.cs.message").getByteArrayExtra("image"));
		Screen.waitFor("image row", () -> rows(chat).size() == 1);
		assertEquals(View.VISIBLE, row(chat, 0).findViewById(ViewIds.messageImage).getVisibility());
		row(chat, 0).findViewById(ViewIds.selfMessage).performClick();
		// The viewer is started from the application context, so it is read from the application's
		// shadow and not the activity's.
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());

		// a voice message, and a message with buttons whose command answers the sender
		lisi.send(message("10001", null).putExtra("audio", new byte[4096]));
		// The placeholder target is expected to be replaced with the chat's current target when
		// the button runs; the assertion on the answer checks it came out as the peer's cid.
		Intent ok = message("${PAGE.target}", "好的");
		// A button is a packed intent with a label and a Variant of packed command intents. The
		// message's buttons extra is in turn a Variant of packed buttons.
		Intent button = new Intent().putExtra("text", "好的").putExtra("cmd",
				new Variant(new com.ez08.support.data2.Message2[] { Tools.packIntent(ok) }));
		lisi.send(message("10001", "今晚聚餐吗？").putExtra("buttons",
				new Variant(new com.ez08.support.data2.Message2[] { Tools.packIntent(button) })));
		Screen.waitFor("voice and buttons", () -> rows(chat).size() == 3);
		View voice = row(chat, 1);
		assertEquals(View.VISIBLE, voice.findViewById(ViewIds.audioButton).getVisibility());
		assertTrue(Screen.texts(voice).contains("2s"));
		// Every media source reports a 1000 ms duration, so playback can start on the host. The
		// click then marks the audio button selected.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		voice.findViewById(ViewIds.targetMessage).performClick();
		assertTrue(voice.findViewById(ViewIds.audioButton).isSelected());
		View question = row(chat, 2);
		assertTrue(Screen.texts(question).contains("今晚聚餐吗？"));
		ViewGroup buttons = (ViewGroup) question.findViewById(ViewIds.buttonContainer);
		assertEquals("好的", ((TextView) buttons.getChildAt(0)).getText().toString());
		// The click sends the command's message to the peer and adds a fourth row. The question's
		// button panel is hidden afterwards, so the same answer cannot be sent twice from it.
		buttons.getChildAt(0).performClick();
		Intent answer = lisi.next("ez08.cs.message");
		assertEquals("好的", answer.getStringExtra("text"));
		assertEquals("10002", answer.getStringExtra("target"));
		Screen.waitFor("clicked buttons are plain text", () -> rows(chat).size() == 4);
		assertEquals(View.GONE, row(chat, 2).findViewById(ViewIds.buttonPanel).getVisibility());
	}

	@Test
	public void serviceButtonsAndTheSmsReminder() throws Exception {
		SMActivity a = start();
		openChat(a, "20001", "铱星客服");
		// The first open only fetches the account's details. Once they mark it as a service
		// account, the next open asks for its robot buttons.
		Screen.waitFor("details", () -> CsMessageHelper.getFriendBundle("20001").getBoolean("iscs"));
		// the next chat with a service account asks for its buttons, then keeps them a minute
		CSView chat = openChat(a, "20001", "铱星客服");
		ViewGroup panel = (ViewGroup) chat.findViewById(ViewIds.command_panel);
		Screen.waitFor("robot buttons", () -> panel.getChildCount() == 2);
		assertEquals("账号问题", Screen.texts(panel).get(0));
		// A third open within the minute must show the two buttons at once, with no wait, because
		// they are kept from the previous request.
		CSView again = openChat(a, "20001", "铱星客服");
		assertEquals(2, ((ViewGroup) again.findViewById(ViewIds.command_panel)).getChildCount());

		// the account is offline: the server keeps the message and asks for the SMS reminder
		((ViewGroup) again.findViewById(ViewIds.command_panel)).getChildAt(0).findViewById(ViewIds.command_button)
				.performClick();
		// The hint bar appears when the server reports the account offline, and the sent command
		// text is already in the list as the first row.
		Screen.waitFor("reminder bar", () -> again.findViewById(ViewIds.hint_bar).getVisibility() == View.VISIBLE);
		assertTrue(rows(again).get(0).contains("我有账号问题"));
		again.findViewById(ViewIds.smsRemindButton).performClick();
		Screen.waitForToast("短信已发送");
		// The last message captured by the shadow SmsManager gives its recipient and body. The
		// hint bar is hidden once the reminder goes.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("4008000001", sms.getDestinationAddress());
		assertEquals("我通过铱星360给你发送了消息，请注意查看", sms.getText());
		assertEquals(View.GONE, again.findViewById(ViewIds.hint_bar).getVisibility());
		// A second reminder right after the first is refused with a toast and no new message.
		again.findViewById(ViewIds.smsRemindButton).performClick();
		Screen.waitForToast("您刚才刚发过提醒短信（十分钟之内），建议您稍等再发");
	}

	@Test
	public void voiceNeedsARecordingAndACancelStaysCancelled() throws Exception {
		SMActivity a = start();
		CSView chat = openChat(a, "10002", "李四");
		chat.findViewById(ViewIds.voice_mode_button).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(ViewIds.voiceInputLayout).getVisibility());
		View talk = chat.findViewById(ViewIds.voice_button);
		// Down and up share one timestamp, so no recording time passes. Because the host records
		// nothing, the release ends in the failure toast.
		long t = SystemClock.uptimeMillis();
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals("松开结束", ((TextView) talk).getText().toString());
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		// this host records nothing
		Screen.waitForToast("语音发送失败");

		talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A move well away from the touch-down point cancels the recording in progress.
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 10, 0));
		Screen.waitForToast("取消语音发送");
		// a minute on, the cancelled recording is not sent: no toast comes
		int toasts = ShadowToast.shownToastCount();
		// pendingTime is moved back past a minute to act as time passing. The following move must
		// neither send the cancelled recording nor toast. Idling the main looper runs anything
		// posted before the count and the rows are checked.
		chat.pendingTime -= 61000;
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(0, rows(chat).size());
	}

	@Test
	public void detailsAndDeleteAll() throws Exception {
		SMActivity a = start();
		PeerClient lisi = lisi();
		CSView chat = openChat(a, "10002", "李四");
		lisi.send(message("10001", "在吗"));
		Screen.waitFor("message", () -> rows(chat).size() == 1);

		chat.findViewById(ViewIds.clear_button).performClick();
		assertTrue(Screen.dialogTexts().contains("您确认要删除所有记录吗？"));
		// The negative button leaves the record in place, which the row count then confirms before
		// the positive path is tried.
		Screen.press(DialogInterface.BUTTON_NEGATIVE);
		Screen.settle(50);
		assertEquals(1, rows(chat).size());
		chat.findViewById(ViewIds.clear_button).performClick();
		Screen.press(DialogInterface.BUTTON_POSITIVE);
		Screen.waitFor("deleted", () -> rows(chat).isEmpty());

		chat.findViewById(ViewIds.detail_button).performClick();
		FriendDetail detail = Screen.waitForPage(a, FriendDetail.class);
		Screen.waitFor("detail", () -> Screen.texts(detail).contains("李四"));
		assertTrue(Screen.texts(a).contains("详细资料"));
	}

	/** The recent conversations and the unread badge follow what arrives and what is read. */
	@Test
	public void recentConversationsAndUnreadBadge() throws Exception {
		SMActivity a = start();
		// The badge is attached to the activity so it is laid out and receives updates. It stays
		// gone while nothing is unread.
		MessageMonitor badge = new MessageMonitor(a);
		a.addContentView(badge, new ViewGroup.LayoutParams(40, 40));
		Screen.settle(50);
		assertEquals(View.GONE, badge.getVisibility());
		PeerClient lisi = lisi();
		lisi.send(message("10001", "第一条"));
		lisi.send(message("10001", "第二条"));
		// Two messages from the same sender must add up to an unread count of 2.
		Screen.waitFor("badge", () -> "2".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);

		EzApp.dispatchShowIntent(new Intent("ez08.show.set.layout").putExtra("layout", "cs_message_list.xml")
				.putExtra("title", "消息列表"));
		InfoList list = Screen.waitForPage(a, InfoList.class);
		// Both messages fall under one conversation, and its row shows the latest text and a
		// relative time in minutes.
		assertEquals(1, list.getAdapter().getCount());
		List<String> row = Screen.texts(list.getAdapter().getView(0, null, list));
		assertEquals("第二条", row.get(1));
		assertEquals("0分钟前", row.get(2));

		list.performItemClick(null, 0, 0);
		CSView chat = Screen.waitForPage(a, CSView.class);
		assertEquals(2, rows(chat).size());
		// Opening the conversation marks its messages read, and the badge hides again.
		Screen.waitFor("read", () -> badge.getVisibility() == View.GONE);
		send(chat, "好的");

		// the conversation, mine last, goes as a whole
		EzApp.dispatchShowIntent(new Intent("ez08.show.set.layout").putExtra("layout", "cs_message_list.xml"));
		InfoList again = Screen.waitForPage(a, InfoList.class);
		assertTrue(Screen.texts(again.getAdapter().getView(0, null, again)).contains("好的"));
		// The long-click listener is called directly with a null view, so the handler must work
		// from the position alone.
		again.getOnItemLongClickListener().onItemLongClick(again, null, 0, 0);
		assertTrue(Screen.dialogTexts().contains("要删除这个会话吗？"));
		Screen.press(DialogInterface.BUTTON_POSITIVE);
		Screen.waitFor("conversation deleted", () -> again.getAdapter().getCount() == 0);
	}

	/** An own message without text, an image sent as a bare ez08.cs.message, is listed with its image. */
	@Test
	public void ownImageWithoutText() throws Exception {
		SMActivity a = start();
		lisi();
		CSView chat = openChat(a, "10002", "李四");
		byte[] png = SettingUserInfoEdit.bitmapToBytes(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
		// The message goes straight to the handler with the peer as its target, so it is taken as
		// an own message. Its row uses the self layout, with the image shown and the text view
		// hidden.
		CsMessageHelper.handleCsMessage(message("10002", null).putExtra("image", png));
		Screen.waitFor("image row", () -> rows(chat).size() == 1);
		View mine = row(chat, 0).findViewById(ViewIds.selfMessage);
		assertEquals(View.VISIBLE, mine.findViewById(ViewIds.messageImage).getVisibility());
		assertEquals(View.GONE, mine.findViewById(ViewIds.messageText).getVisibility());
	}

	/** A voice gesture taken from the button (a cancel event) ends the recording. */
	@Test
	public void voiceGestureCancelled() throws Exception {
		SMActivity a = start();
		CSView chat = openChat(a, "10002", "李四");
		chat.findViewById(ViewIds.voice_mode_button).performClick();
		TextView talk = (TextView) chat.findViewById(ViewIds.voice_button);
		long t = SystemClock.uptimeMillis();
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A cancel event must end recording in the same way as releasing the button, and put back
		// the idle label.
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 10, 10, 0));
		assertFalse(chat.recording);
		assertEquals("按住说话", talk.getText().toString());
	}
}

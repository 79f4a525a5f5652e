/*
 * Tests the show commands and actions that drive the pages of a logged-in SMActivity. Each command
 * intent is pushed through Pages.push and handled asynchronously, so effects are checked by
 * Screen.waitFor rather than right after the push. The tests cover page bindings and refresh,
 * login-layout commands, actions started from views, back history, dialogs by id, cancelling a
 * wait, and the debug menu with its log table. Pages.show opens a layout from the stub server and
 * waits for the named view. The show helper builds ez08.show.<action> commands aimed at a view by
 * tag.
 */
package com.ez08.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.dormelix.SlidingMenuAppFrame;
import com.ez08.appname.app.R;
import com.ez08.estar.Screen;
import com.ez08.estar.ServerTest;
import com.ez08.estar.app.SMActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import stubserver.PageHandlers;

/** Show commands, actions from views, history and back, dialogs, debug menu, log table. */
@RunWith(RobolectricTestRunner.class)
public class EzActivityTest extends ServerTest {

	static Intent show(String action, String tag) {
		// The tag extra names the target view; a null tag, as used with modify, names none.
		return new Intent("ez08.show." + action).putExtra("tag", tag);
	}

	@Test
	public void showCommandsChangeThePage() throws Exception {
		SMActivity a = Screen.home("reader", "estar123");
		// The layout comes from the server's fw_notes.xml as bytes. The modifier sets fw_heading's
		// text from the heading extra when the page is built.
		Pages.show(a, new Intent("ez08.show.set.layout").putExtra("layoutBytes", PageHandlers.file(server, "fw_notes.xml"))
				.putExtra("title", "今日").putExtra("full_frame", false)
				.putExtra("modifier", "fw_heading~setText~$Pheading").putExtra("heading", "第一页"), "fw_text");
		assertEquals("今日", Pages.title(a));
		assertEquals("第一页", Pages.text(a, "fw_heading"));

		// The pushed commands are handled in turn. Their combined effects are checked together in
		// the single wait below.
		Pages.push(show("set.text", "fw_text").putExtra("text", "新内容"));
		Pages.push(show("set.add.text", "fw_text").putExtra("text", "！"));
		Pages.push(show("set.img", "fw_image"));
		Pages.push(show("set.invoke", "fw_image").putExtra("mothod", "setVisible").putExtra("param_names", new String[] { "shown" }));
		Pages.push(show("set.img", "fw_image").putExtra("file", "images/news11.png"));
		Pages.push(show("set.ltext", "fw_notice").putExtra("file", "texts/fw_notice.txt"));
		// set.intent binds an intent read from the file onto fw_go under EzApp.getTagKey(). The
		// wait below checks that the bound intent is an ez08.show.set.text command.
		Pages.push(show("set.intent", "fw_go").putExtra("file", "fw_note_text.intent"));
		Pages.push(show("modify", null).putExtra("modifier", "fw_heading~setText~$Iheading").putExtra("heading", "改过"));
		View go = Pages.view(a, "fw_go");
		Screen.waitFor("bindings", () -> "新内容！".equals(Pages.text(a, "fw_text"))
				&& ((ImageView) Pages.view(a, "fw_image")).getDrawable() != null
				&& "本周六系统维护，暂停服务两小时。".equals(Pages.text(a, "fw_notice"))
				&& go.getTag(EzApp.getTagKey()) != null
				&& "ez08.show.set.text".equals(((Intent) go.getTag(EzApp.getTagKey())).getAction())
				&& "改过".equals(Pages.text(a, "fw_heading")));
		// Clicking fw_go runs its bound intent, which sets fw_text to 笔记已载入.
		go.performClick();
		Screen.waitFor("the bound intent", () -> "笔记已载入".equals(Pages.text(a, "fw_text")));

		// invoke calls the method named by mothod with the values of the extras listed in
		// param_names. Here visible is false, which leaves the view INVISIBLE rather than GONE.
		Pages.push(show("set.invoke", "fw_image").putExtra("mothod", "setVisible")
				.putExtra("param_names", new String[] { "visible" }).putExtra("visible", false));
		Screen.waitFor("invoke", () -> Pages.view(a, "fw_image").getVisibility() == View.INVISIBLE);

		// REFRESH rebuilds the page from its layout. The text and the heading both return to their
		// first values, so the command changes are dropped and the original modifier runs again.
		Pages.push(new Intent("ez08.show.REFRESH"));
		Screen.waitFor("the page again", () -> "笔记".equals(Pages.text(a, "fw_text"))
				&& "第一页".equals(Pages.text(a, "fw_heading")));

		Pages.push(new Intent("ez08.show.main"));
		Screen.waitFor("home", () -> Screen.page(a) == SlidingMenuAppFrame.mainLayout);
	}

	@Test
	public void loginCommandsShowThePagesLayouts() throws Exception {
		ActivityController<SMActivity> c = Screen.home(Robolectric.buildActivity(SMActivity.class), "reader", "estar123");
		SMActivity a = c.get();
		// the main page names none: nothing shows
		Pages.push(new Intent("ez08.show.login"));
		Screen.settle(300);
		// After a short settle the main layout is still showing, so the login command changed
		// nothing.
		assertTrue(Screen.page(a) == SlidingMenuAppFrame.mainLayout);

		// The server pushes fw_news.intent into the data store. The wait for the stored entry must
		// come before switching to that app.
		server.push(null, PageHandlers.fileUpdate(server, "fw_news.intent"));
		Screen.waitFor("the stored page", () -> EzApp.instance.dataStore.getEntry("fw_news.intent") != null);
		c.pause().newIntent(new Intent(a, SMActivity.class).putExtra("appName", "fw_news")).resume();
		Screen.waitFor("the page's home", () -> a.findViewById(R.id.above_pager) != null
				&& "fw_news".equals(a.pageView.getPage().pageName));
		// Each command is paired with the title its page shows; registe and pwdreset are the
		// action names as the app uses them.
		String[][] cases = { { "login", "登录" }, { "registe", "注册" }, { "pwdreset", "找回密码" } };
		for (String[] each : cases) {
			Pages.push(new Intent("ez08.show." + each[0]));
			Screen.waitFor(each[0], () -> Pages.view(a, "fw_text") != null && each[1].equals(Pages.title(a)));
		}
	}

	@Test
	public void actionsFromViews() throws Exception {
		SMActivity a = Screen.home("reader", "estar123");
		Pages.show(a, Pages.layout("fw_actions.xml", "操作"), "fw_result");

		// 本地 is handled locally, while 公告 needs a server reply; both write into fw_result.
		Pages.click(a, "本地");
		Screen.waitFor("local show command", () -> "本地".equals(Pages.text(a, "fw_result")));
		Pages.click(a, "公告");
		Screen.waitFor("the server's reply", () -> "新版本已发布".equals(Pages.text(a, "fw_result")));
		Pages.click(a, "清除");
		Screen.waitFor("prompt", () -> Screen.dialogTexts().contains("确定清除吗？"));
		Screen.press(DialogInterface.BUTTON_POSITIVE);
		Screen.waitFor("cleared", () -> "".equals(Pages.text(a, "fw_result")));
		Pages.click(a, "无操作");
		// No dialog and unchanged text after a short settle show that 无操作 does nothing.
		Screen.settle(200);
		assertNull(Screen.dialog());
		assertEquals("", Pages.text(a, "fw_result"));

		Pages.click(a, "载入");
		Screen.waitFor("the fetched chain", () -> "欢迎使用".equals(Pages.text(a, "fw_result"))
				&& "已载入".equals(ShadowToast.getTextOfLatestToast()));

		Pages.click(a, "电话");
		// The call and web intents are read right after the click, because they are started at
		// once.
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:10086", call.getDataString());
		Pages.click(a, "网站");
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals("http://www.ez08.com/", web.getDataString());
		assertFalse(web.hasExtra("external"));

		// needs a login the framework does not have: the prompt page, whose 登录 finds no login layout here
		Pages.click(a, "会员");
		Screen.waitFor("login prompt", () -> "提示".equals(Pages.title(a)));
		assertTrue(Screen.texts(Screen.page(a)).contains("此功能需要登录后才能使用"));
		// 登录 on the prompt page finds no login layout, so after the settle the prompt page is
		// still showing.
		Pages.click(a, "登录");
		Screen.settle(200);
		assertEquals("提示", Pages.title(a));
	}

	@Test
	public void backReplaysTheHistory() throws Exception {
		SMActivity a = Screen.home("reader", "estar123");
		Pages.show(a, Pages.layout("fw_notes.xml", "笔记"), "fw_text");
		Pages.show(a, Pages.layout("fw_actions.xml", "操作"), "fw_result");
		// Back from the actions page returns to the notes page. The frame's back button then goes
		// on to the home page, and only a back key on the home page finishes the activity.
		key(a, KeyEvent.KEYCODE_BACK);
		Screen.waitFor("previous page", () -> Pages.view(a, "fw_text") != null && "笔记".equals(Pages.title(a)));
		a.findViewById(R.id.frame_back).performClick();
		Screen.waitFor("home", () -> Screen.page(a) == SlidingMenuAppFrame.mainLayout);
		assertFalse(a.isFinishing());
		key(a, KeyEvent.KEYCODE_BACK);
		assertTrue(a.isFinishing());
	}

	static void key(SMActivity a, int code) {
		// Sends a down and then an up event, as a real key press would, so a handler on either
		// event sees the press.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	@Test
	public void dialogCommands() throws Exception {
		SMActivity a = Screen.home("reader", "estar123");
		// Dialog ids select the built-in dialogs: 2 is the network error, 4 the full exit, 3 the
		// exit. Only pressing the positive button on 3 finishes the activity.
		Pages.push(new Intent("ez08.show.dailog").putExtra("id", 2));
		Screen.waitFor("error dialog", () -> Screen.dialogTexts().contains("网络请求错误！"));
		Pages.push(new Intent("ez08.show.dailog.finish"));
		Screen.waitFor("removed", () -> shadowOf(a).getDialogById(2) == null);
		Pages.push(new Intent("ez08.show.dailog.prompt").putExtra("msg", "保存成功"));
		Screen.waitFor("prompt", () -> Screen.dialogTexts().containsAll(Arrays.asList("提示", "保存成功")));
		Screen.press(DialogInterface.BUTTON_POSITIVE);
		Pages.push(new Intent("ez08.show.toast").putExtra("msg", "已发送"));
		Screen.waitFor("toast", () -> "已发送".equals(ShadowToast.getTextOfLatestToast()));
		Pages.push(new Intent("ez08.show.dailog").putExtra("id", 4));
		Screen.waitFor("full exit", () -> Screen.dialogTexts().contains("完全退出将可能收不到客服人员回复的信息。您确认要完全退出吗？"));
		// The negative button dismisses the full-exit dialog without exiting, so the activity is
		// still alive for the exit dialog.
		Screen.press(DialogInterface.BUTTON_NEGATIVE);
		Pages.push(new Intent("ez08.show.dailog").putExtra("id", 3));
		Screen.waitFor("exit", () -> Screen.dialogTexts().contains("您确认要退出吗？"));
		Screen.press(DialogInterface.BUTTON_POSITIVE);
		Screen.waitFor("finishing", () -> a.isFinishing());
	}

	@Test
	public void cancelOnTheWaitFailsWhatIsPending() throws Exception {
		SMActivity a = Screen.home("reader", "estar123");
		Pages.show(a, Pages.layout("fw_actions.xml", "操作"), "fw_result");
		// The page's own fetch shows wait dialog 1. Waiting for that dialog to go first stops the
		// next wait from matching the old one.
		Screen.waitFor("the fetch's wait removed", () -> shadowOf(a).getDialogById(1) == null);
		Pages.click(a, "等待");
		Screen.waitFor("wait dialog", () -> shadowOf(a).getDialogById(1) != null);
		assertTrue(Screen.dialogTexts().containsAll(Arrays.asList("正在请求，请稍候...", "取消")));
		assertNotNull(a.requestView);
		// Cancelling the wait dismisses it and clears requestView, failing the request that was
		// pending.
		Screen.press(DialogInterface.BUTTON_NEGATIVE);
		Screen.waitFor("cancelled", () -> Screen.dialog() == null);
		assertNull(a.requestView);
		// nothing is left waiting: the next request's wait ends with its reply
		Pages.click(a, "公告");
		Screen.waitFor("reply", () -> "新版本已发布".equals(Pages.text(a, "fw_result")));
		Screen.waitFor("wait removed", () -> shadowOf(a).getDialogById(1) == null);
	}

	@Test
	public void debugMenuShowsTheLog() throws Exception {
		// Both flags are static, so the finally turns them off again for later tests.
		EzApp.debugLogEnabled = true;
		EzApp.logToDatabase = true;
		PrintStream out = System.out;
		try {
			SMActivity a = Screen.home("reader", "estar123");
			EzApp.logMessage("fw", "第一条");
			EzApp.logMessage("fw", "第二条");
			RoboMenu menu = new RoboMenu(a);
			a.onPrepareOptionsMenu(menu);
			String[] titles = new String[menu.size()];
			for (int i = 0; i < titles.length; i++) {
				titles[i] = menu.getItem(i).getTitle().toString();
			}
			// The menu order fixes the indexes used below: 1 is the log, 2 the global variables, 0
			// the full exit.
			assertEquals("[完全退出, 日志显示, 全局变量, 界面变量, 调试]", Arrays.toString(titles));

			a.onOptionsItemSelected(menu.getItem(1));
			Screen.waitFor("log list", () -> Pages.view(a, "ez_list") != null);
			android.widget.ListView list = (android.widget.ListView) Pages.view(a, "ez_list");
			// The log table lists the newest entry first.
			assertEquals("[fw, 第二条]", Screen.texts(list.getAdapter().getView(0, null, list)).toString());
			assertEquals("[fw, 第一条]", Screen.texts(list.getAdapter().getView(1, null, list)).toString());

			ByteArrayOutputStream printed = new ByteArrayOutputStream();
			// System.out is swapped for a UTF-8 buffer only around the item that prints global
			// variables. It is restored right after, and again in finally if a step fails first.
			System.setOut(new PrintStream(printed, true, "UTF-8"));
			a.onOptionsItemSelected(menu.getItem(2));
			System.setOut(out);
			// The printout shows mCurrentAppName as skt_app, the stored current app name after
			// this login.
			assertTrue(printed.toString("UTF-8").contains("SYSPARAM::name=:mCurrentAppName VALUE=:skt_app"));

			a.onOptionsItemSelected(menu.getItem(0));
			Screen.waitFor("full exit", () -> Screen.dialogTexts().contains("取消"));
			// The negative button dismisses the full-exit dialog, so the test ends without
			// exiting.
			Screen.press(DialogInterface.BUTTON_NEGATIVE);
		} finally {
			System.setOut(out);
			EzApp.debugLogEnabled = false;
			EzApp.logToDatabase = false;
		}
	}
}

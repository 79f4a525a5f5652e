/*
 * Tests the framework's account pages against the stub server: the login form, the password reset
 * form and the registration form. Each is opened by dispatching a show intent after start has
 * logged out and put the form layouts into the shown page's intent. Reset and registration both
 * lead to the SMS check page; the test reads its code back and reports it as received by the
 * server, after which the session logs in. The class extends AreaPickingTest to reuse pickArea,
 * and because UserSession, ApiClient and NetworkState hold static state, each step waits for its
 * effect before the next.
 */
package com.ez08.support.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dormelix.SlidingMenuAppFrame;
import com.ez08.estar.Screen;
import com.ez08.estar.app.SMActivity;
import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;
import com.ez08.support.data2.ApiClient;
import com.ez08.support.data2.NetworkState;
import com.ez08.support.data2.UserSession;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AccountHandlers;

/** SMS identity check, login form, password reset, registration. */
@RunWith(RobolectricTestRunner.class)
public class AccountFormsTest extends AreaPickingTest {

	/**
	 * Replaces the text of the EditText with this id on the given page; a wrong id fails with a
	 * null pointer.
	 */
	static void type(android.view.View page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	/** The app with the page config naming the account forms, logged out of the framework. */
	static SMActivity start() throws Exception {
		SMActivity a = Screen.home("reader", "estar123");
		// Clears the session Screen.home made, so the forms start logged out.
		UserSession.clear();
		// The three form layouts go into the shown page's intent; the show intents dispatched
		// below carry no layout of their own.
		Intent page = a.pageView.getPage().getIntent();
		page.putExtra("loginLayout", "layout:ez_login.xml");
		page.putExtra("registeLayout", "layout:ez_register.xml");
		page.putExtra("pwdResetLayout", "layout:ez_pwd_reset.xml");
		return a;
	}

	@Test
	public void loginFormLogsInAndGoesHome() throws Exception {
		SMActivity a = start();
		EzApp.dispatchShowIntent(new Intent("ez08.show.login"));
		EzLoginer form = Screen.waitForPage(a, EzLoginer.class);
		// With both fields empty, login is refused by toast.
		form.findViewById(ViewIds.loginButton).performClick();
		Screen.waitForToast("请输入电话号码和密码");
		type(form, ViewIds.phoneEdit, "13800000001");
		type(form, ViewIds.passwordEdit, "000000");
		form.findViewById(ViewIds.loginButton).performClick();
		// A wrong password is reported by toast and leaves the session logged out.
		Screen.waitForToast("密码错误");
		assertFalse(UserSession.isLoggedIn());

		type(form, ViewIds.passwordEdit, "123456");
		form.findViewById(ViewIds.loginButton).performClick();
		// Success replaces the form with the sliding frame's main layout.
		Screen.waitFor("home", () -> Screen.page(a) == SlidingMenuAppFrame.mainLayout);
		assertEquals("10001", UserSession.getCid());
		assertEquals("张三", UserSession.getLoginIntent().getStringExtra("name"));
		// the form shows the number last used
		EzApp.dispatchShowIntent(new Intent("ez08.show.login"));
		EzLoginer again = Screen.waitForPage(a, EzLoginer.class);
		// A fresh form shows the phone number used for the last login.
		assertTrue(Screen.texts(again).contains("13800000001"));
	}

	/** Waits for the SMS check page and returns the code it asks to text. */
	static String smsPage(SMActivity a) throws Exception {
		AuthSMSSender page = Screen.waitForPage(a, AuthSMSSender.class);
		assertTrue(Screen.texts(page).contains("手机号：10690000008"));
		// The code comes from the page's layoutIntent, and the page must show both the destination
		// number and that code.
		String code = page.layoutIntent.getStringExtra("authCode");
		assertTrue(Screen.texts(page).contains("验证码：" + code));
		return code;
	}

	@Test
	public void passwordResetAsksForTheSmsCheck() throws Exception {
		SMActivity a = start();
		EzApp.dispatchShowIntent(new Intent("ez08.show.pwdreset"));
		EzPWDReseter form = Screen.waitForPage(a, EzPWDReseter.class);
		// With no new password, reset is refused by toast.
		form.findViewById(ViewIds.resetButton).performClick();
		Screen.waitForToast("请输入新的密码");
		type(form, ViewIds.passwordEdit, "888888");
		form.findViewById(ViewIds.resetButton).performClick();
		String code = smsPage(a);
		assertTrue(Screen.texts(a).contains("发送验证短信"));

		// the button opens the composer with the code, then waits for the check
		Screen.page(a).findViewById(ViewIds.sendSmsButton).performClick();
		// The click starts an ACTION_SENDTO to an smsto: URI with the code as sms_body, and sets
		// ApiClient.authSmsSent, after which the wait dialog shows.
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:10690000008", sms.getData().toString());
		assertEquals(code, sms.getStringExtra("sms_body"));
		assertTrue(ApiClient.authSmsSent);
		Screen.waitFor("wait dialog", () -> Screen.dialogTexts().contains("短信验证"));
		assertTrue(Screen.dialogTexts().contains("正在等待身份验证，根据网络状况不同，可能需要几分钟时间......"));
		// The negative button cancels the wait and clears authSmsSent.
		Screen.press(AlertDialog.BUTTON_NEGATIVE);
		Screen.waitFor("cancelled", () -> !ApiClient.authSmsSent);
		assertFalse(NetworkState.authWaitDialog.isShowing());

		// the receiver of the SMS sending result is registered
		a.sendOrderedBroadcast(new Intent("ez08.auth.msg.send"), null, null, null, 1, null, null);
		Screen.waitForToast("无法发送验证短信");

		// sent again; the text reaches the server from the phone: the new password is set, the
		// app logged in, the wait ends and the main page shows
		Screen.page(a).findViewById(ViewIds.sendSmsButton).performClick();
		Screen.waitFor("wait dialog", () -> Screen.dialogTexts().contains("短信验证"));
		assertTrue(AccountHandlers.smsReceived(server, "13800000002", code));
		Screen.waitFor("main page", () -> UserSession.isLoggedIn() && Screen.page(a) == SlidingMenuAppFrame.mainLayout);
		assertFalse(NetworkState.authWaitDialog.isShowing());
		assertFalse(ApiClient.authSmsSent);
		assertEquals("10002", UserSession.getCid());
		// The server's second user record now holds the reset password.
		assertEquals("888888", server.data.getJSONArray("users").getJSONObject(1).getString("pwd"));
	}

	@Test
	public void registrationWithTheChosenArea() throws Exception {
		SMActivity a = start();
		EzApp.dispatchShowIntent(new Intent("ez08.show.registe"));
		EzRegister form = Screen.waitForPage(a, EzRegister.class);
		form.findViewById(ViewIds.registerButton).performClick();
		// Registration needs the agreement box ticked before name and password are checked.
		Screen.waitForToast("只有同意使用条框和隐私政策才能注册");
		((CheckBox) form.findViewById(ViewIds.agreeCheckBox)).setChecked(true);
		form.findViewById(ViewIds.registerButton).performClick();
		Screen.waitForToast("请输入姓名和密码");

		form.findViewById(ViewIds.registerAreaButton).performClick();
		// pickArea from AreaPickingTest chooses the area; the form returns as a new EzRegister
		// page showing it, so the box is ticked again there.
		pickArea(a, 1, "宁波");
		EzRegister back = Screen.waitForPage(a, EzRegister.class);
		assertTrue(Screen.texts(back).contains("宁波"));
		((CheckBox) back.findViewById(ViewIds.agreeCheckBox)).setChecked(true);
		type(back, ViewIds.registerNameEdit, "王五");
		type(back, ViewIds.registerPasswordEdit, "wang55");
		back.findViewById(ViewIds.registerButton).performClick();
		String code = smsPage(a);

		assertTrue(AccountHandlers.smsReceived(server, "13900000003", code));
		Screen.waitFor("login", () -> UserSession.isLoggedIn());
		assertEquals("王五", UserSession.getLoginIntent().getStringExtra("name"));
		assertEquals("13900000003", UserSession.getLoginIntent().getStringExtra("mobile"));
		// a cid of its own, no person's
		JSONArray people = server.data.getJSONArray("people");
		for (int i = 0; i < people.length(); i++) {
			assertNotEquals(people.getJSONObject(i).getString("cid"), UserSession.getCid());
		}
		// The chosen city reaches the session config together with its province and country.
		assertEquals("宁波", UserSession.getConfig().getString("city"));
		assertEquals("浙江", UserSession.getConfig().getString("province"));
		assertEquals("中国", UserSession.getConfig().getString("country"));
	}
}

/*
 * Drives the login prompt and its dialogs through Robolectric against the stub server. Each test
 * starts the activity, waits for the link, then presses dialog buttons and fills the two fields as
 * a user would. Every check waits on the dialog or toast that should result, because replies
 * arrive asynchronously. Registration and password reset end in an SMS check: the test fires its
 * sent-intent by hand with a result code, then tells the stub server the text arrived, after which
 * the session must become logged in.
 */
package com.ez08.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;

import com.ez08.appname.app.R;
import com.ez08.estar.Screen;
import com.ez08.estar.ServerTest;
import com.ez08.estar.app.SMActivity;
import com.ez08.support.data2.NetworkState;
import com.ez08.support.data2.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

import stubserver.AccountHandlers;

/** The login, register and reset-password dialogs, the SMS check and its sent-SMS receiver. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogsTest extends ServerTest {

	/**
	 * Builds and sets up a fresh activity, then blocks until NetworkState.state reaches 2, the
	 * value every test here waits for before touching the dialogs.
	 */
	static void start() throws Exception {
		Robolectric.buildActivity(SMActivity.class).setup();
		Screen.waitFor("link", () -> NetworkState.state == 2);
	}

	static void waitForDialog(String text) throws Exception {
		Screen.waitFor(text, () -> Screen.dialogTexts().contains(text));
	}

	/** Waits for the two-field dialog with this title. */
	static void waitForForm(String title) throws Exception {
		// Requires the password field as well as the title, so a prompt that merely mentions the
		// title text does not count as the form.
		Screen.waitFor(title, () -> Screen.dialog() != null && Screen.dialog().findViewById(R.id.password) != null
				&& Screen.dialogTexts().contains(title));
	}

	static void press(int button) throws Exception {
		Screen.press(button);
		// The short settle lets the dialog close and any follow-up post before the caller checks.
		Screen.settle(50);
	}

	/** Fills the two fields of the dialog in front and presses one of its buttons. */
	static void fill(String phone, String password, int button) throws Exception {
		// Assumes the front dialog is an AlertDialog with both fields; a cast or null failure here
		// means the form did not show.
		AlertDialog d = (AlertDialog) Screen.dialog();
		((EditText) d.findViewById(R.id.phone)).setText(phone);
		((EditText) d.findViewById(R.id.password)).setText(password);
		press(button);
	}

	static ShadowSmsManager.TextSmsParams sentSms() {
		// Reads Robolectric's shadow of the default SmsManager, so each call sees the most recent
		// send.
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	@Test
	public void loginFromThePrompt() throws Exception {
		start();
		// While logged out, ensureLoggedIn returns false at once and shows the prompt instead.
		assertFalse(LoginDialogs.ensureLoggedIn());
		waitForDialog("此功能需要注册并登录之后才能使用");
		press(DialogInterface.BUTTON_POSITIVE);
		waitForForm("登录");

		// An empty password is refused with a toast, and the form comes back with the typed phone
		// number kept.
		fill("13800000001", "", DialogInterface.BUTTON_POSITIVE);
		Screen.waitForToast("未输入手机号码或密码，无法登录，请检查后重试！");
		waitForForm("登录");
		assertEquals("13800000001", ((EditText) Screen.dialog().findViewById(R.id.phone)).getText().toString());

		fill("13800000001", "123456", DialogInterface.BUTTON_POSITIVE);
		Screen.waitFor("login", UserSession::isLoggedIn);
		assertEquals("10001", UserSession.getCid());
		assertTrue(LoginDialogs.ensureLoggedIn());
	}

	@Test
	public void registerThenTextTheCode() throws Exception {
		start();
		LoginDialogs.ensureLoggedIn();
		waitForDialog("注册");
		// The prompt's neutral button leads to the registration form.
		press(DialogInterface.BUTTON_NEUTRAL);
		waitForForm("注册");
		// The first number is already registered on the server, so the toast shows and the flow
		// restarts from the prompt.
		fill("13800000001", "abc123", DialogInterface.BUTTON_POSITIVE);
		Screen.waitForToast("该手机号已注册");

		LoginDialogs.ensureLoggedIn();
		waitForDialog("注册");
		press(DialogInterface.BUTTON_NEUTRAL);
		waitForForm("注册");
		fill("13900000009", "abc123", DialogInterface.BUTTON_POSITIVE);
		waitForDialog("短信验证");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("10690000008", sentSms().getDestinationAddress());
		// Fires the SMS sent-intent with RESULT_OK, as the radio would, to reach the app's
		// sent-SMS receiver.
		sentSms().getSentIntent().send(EzApp.instance, Activity.RESULT_OK, null);
		Screen.waitForToast("验证短信已发送，验证成功后将自动登录");

		// The server accepts the text only from that number with the code the app sent; the app
		// must then log in on its own.
		assertTrue(AccountHandlers.smsReceived(server, "13900000009", sentSms().getText()));
		Screen.waitFor("login", UserSession::isLoggedIn);
		assertEquals("13900000009", UserSession.getLoginIntent().getStringExtra("mobile"));
	}

	@Test
	public void resetPasswordThenTextTheCode() throws Exception {
		start();
		LoginDialogs.showLoginDialog(0, null);
		waitForForm("登录");
		press(DialogInterface.BUTTON_NEUTRAL);
		waitForForm("重新设置密码");
		// The reset form hides the phone field, so the phone number is not typed into it.
		assertEquals(View.GONE, Screen.dialog().findViewById(R.id.phone).getVisibility());
		assertTrue(Screen.dialogTexts().contains("重置密码将发送一条短信已确认您的手机号码，资费与普通短信相同"));

		fill("", "", DialogInterface.BUTTON_POSITIVE);
		Screen.waitForToast("尚未输入密码，请输入新的密码后重试！");
		waitForForm("重新设置密码");

		fill("", "newpass", DialogInterface.BUTTON_POSITIVE);
		waitForDialog("短信验证");
		press(DialogInterface.BUTTON_POSITIVE);
		// A failed send result is reported by toast, but the check still completes once the server
		// receives the text.
		sentSms().getSentIntent().send(EzApp.instance, SmsManager.RESULT_ERROR_NO_SERVICE, null);
		Screen.waitForToast("无法发送验证短信");

		assertTrue(AccountHandlers.smsReceived(server, "13800000002", sentSms().getText()));
		Screen.waitFor("login", UserSession::isLoggedIn);
		assertEquals("10002", UserSession.getCid());
		// The server's second user record now holds the new password.
		assertEquals("newpass", server.data.getJSONArray("users").getJSONObject(1).getString("pwd"));
	}
}

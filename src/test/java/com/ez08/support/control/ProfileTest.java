/*
 * Drives the settings page, the profile editor and its avatar chooser through a logged-in session
 * against the stub server, checking what the pages show and what ends up in the server's copy of
 * the user config. start opens the home screen, clears any stored session and logs in, so each
 * test begins with a fresh login. config reads the first user's config straight from the server
 * data. Writes to it act as changes made elsewhere, and reads from it show what the app saved.
 * Steps wait on conditions instead of fixed delays because fetches and saves finish
 * asynchronously.
 */
package com.ez08.support.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dormelix.SlidingMenuAppFrame;
import com.ez08.estar.LoggedInApp;
import com.ez08.estar.Screen;
import com.ez08.estar.app.SMActivity;
import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;
import com.ez08.support.data2.NetworkState;
import com.ez08.support.data2.UserSession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Settings page, profile edit and avatar picker. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AreaPickingTest {

	/** The app, logged in to the framework as 张三. */
	static SMActivity start() throws Exception {
		// The home screen is built first so an activity exists, and the session is cleared before
		// the login so it starts from nothing stored.
		SMActivity a = Screen.home("reader", "estar123");
		UserSession.clear();
		LoggedInApp.login("13800000001", "123456");
		return a;
	}

	static JSONObject config() throws Exception {
		// getJSONObject returns the nested object itself, so a put on the result changes the
		// server's data directly.
		return server.data.getJSONArray("users").getJSONObject(0).getJSONObject("config");
	}

	@Test
	public void settingsShowTheConfigAndChangeIt() throws Exception {
		SMActivity a = start();
		// The description is changed on the server before the page opens, so the page can only
		// show it if it fetches the config rather than reusing what the login stored.
		config().put("cfg_descript", "爱旅行"); // changed meanwhile on another phone
		EzApp.dispatchShowIntent(new Intent("ez08.show.set.layout").putExtra("layout", "ez_setting.xml")
				.putExtra("title", "设置"));
		EzSetting page = Screen.waitForPage(a, EzSetting.class);
		// Waiting for the fetched description proves the config arrived before the other texts are
		// checked against it.
		Screen.waitFor("config", () -> Screen.texts(page).contains("爱旅行"));
		assertTrue(Screen.texts(page).containsAll(java.util.Arrays.asList("张三", "13800000001", "杭州")));
		CheckBox addFriend = (CheckBox) page.findViewById(ViewIds.addFriendCheckBox);
		assertFalse(addFriend.isChecked());

		addFriend.performClick();
		// The box starts unchecked and one click stores 0 on the server, so a checked box goes
		// with a stored 0.
		Screen.waitFor("cfg_addFriend 0", () -> config().getInt("cfg_addFriend") == 0);
		// offline nothing is sent and the box stays as it was
		server.dropAll();
		// The test waits until NetworkState.state reaches 0 so the app has noticed the lost
		// connection before the next click. Otherwise that click could still try to send.
		Screen.waitFor("offline", () -> NetworkState.state == 0);
		addFriend.performClick();
		Screen.waitFor("网络未连接", () -> "网络未连接".equals(ShadowToast.getTextOfLatestToast()));
		// The offline click is undone, so the box keeps the checked state from the first click.
		assertTrue(addFriend.isChecked());

		page.findViewById(ViewIds.areaSettingButton).performClick();
		// pickArea comes from AreaPickingTest. After it the settings page is shown again, and the
		// saved config holds the province and country that go with the chosen city.
		pickArea(a, 2, "深圳");
		EzSetting back = Screen.waitForPage(a, EzSetting.class);
		assertTrue(Screen.texts(back).contains("深圳"));
		Screen.waitFor("city saved", () -> config().getString("city").equals("深圳"));
		assertEquals("广东", config().getString("province"));
		assertEquals("中国", config().getString("country"));

		back.findViewById(ViewIds.logoutButton).performClick();
		// Logging out returns the frame to its main layout and ends the session.
		Screen.waitFor("home", () -> Screen.page(a) == SlidingMenuAppFrame.mainLayout);
		assertFalse(UserSession.isLoggedIn());
	}

	@Test
	public void profileEditSavesNameSexAndAvatar() throws Exception {
		SMActivity a = start();
		EzApp.dispatchShowIntent(new Intent("ez08.show.set.layout").putExtra("layout", "ez_setting.xml"));
		// The settings page is opened first so the editor has a page to return to, which the save
		// step relies on.
		Screen.waitForPage(a, EzSetting.class);
		// opened from the settings page as a tap does
		EzApp.dispatchToActivity(new Intent("ez08.show.set.layout").putExtra("layout", "setting_userinfo_edit.xml")
				.putExtra("title", "个人信息"));
		SettingUserInfoEdit page = Screen.waitForPage(a, SettingUserInfoEdit.class);
		EditText name = (EditText) page.findViewById(ViewIds.nameEdit);
		assertEquals("张三", name.getText().toString());
		// The description is compared with whatever the server holds, not with a fixed text.
		assertEquals(config().getString("cfg_descript"), ((EditText) page.findViewById(ViewIds.descriptionEdit)).getText().toString());
		assertTrue(((RadioButton) page.findViewById(ViewIds.maleRadio)).isChecked());

		// the camera needs a storage card
		page.photoEditor.performClick();
		// The first item of the chooser takes the camera path, which ends here in a failure toast
		// and no photo.
		Screen.waitFor("chooser", () -> Screen.dialogTexts().contains("选择头像图片"));
		((AlertDialog) Screen.dialog()).getListView().performItemClick(null, 0, 0);
		Screen.waitFor("获取图片数据失败", () -> "获取图片数据失败".equals(ShadowToast.getTextOfLatestToast()));
		// from the gallery
		page.photoEditor.performClick();
		Screen.waitFor("chooser", () -> Screen.dialogTexts().contains("从图片库选择"));
		((AlertDialog) Screen.dialog()).getListView().performItemClick(null, 1, 0);
		// Choosing the gallery starts a GET_CONTENT activity. The test answers it by hand with a
		// result carrying an 80 by 80 red bitmap under "data".
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Bitmap photo = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// This is an identity check: the page keeps the very bitmap from the result.
		assertTrue(page.photo == photo);

		name.setText("张小三");
		((RadioGroup) page.findViewById(ViewIds.sexGroup)).check(((RadioGroup) page.findViewById(ViewIds.sexGroup)).getChildAt(1).getId());
		page.findViewById(ViewIds.saveButton).performClick();
		EzSetting back = Screen.waitForPage(a, EzSetting.class);
		Screen.waitFor("new name", () -> Screen.texts(back).contains("张小三"));
		assertEquals("张小三", config().getString("name"));
		assertEquals(0, config().getInt("sex"));
		// Only the prefix of the new image id is checked.
		assertTrue(config().getString("imageid").startsWith("u10001_"));
		// The local session config must match the server after the save, so other pages read the
		// new name and image id.
		assertEquals("张小三", UserSession.getConfig().getString("name"));
		assertEquals(config().getString("imageid"), UserSession.getConfig().getString("imageid"));
	}
}

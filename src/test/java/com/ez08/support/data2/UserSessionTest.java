/*
 * Tests the user session against the test server after login() registers the link and logs in
 * through LoggedInApp. The first test reloads and clears the session and checks the connect intent
 * and the config, including a setconfig that must survive a reload. The second asks
 * UserImageManager for avatars and watches the placeholder drawable until the fetched images
 * replace it.
 */
package com.ez08.support.data2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.ez08.estar.LoggedInApp;
import com.ez08.estar.Screen;
import com.ez08.estar.ServerTest;
import com.ez08.support.DrawableIds;
import com.ez08.support.EzApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The saved login, the connect intent, the user's config, logout; avatars asked, stored and shown. */
@RunWith(RobolectricTestRunner.class)
public class UserSessionTest extends ServerTest {

	static void login() throws Exception {
		NetworkState.register();
		LoggedInApp.login("13800000001", "123456");
	}

	@Test
	public void savedLoginReconnectsAndKeepsTheConfigUntilLogout() throws Exception {
		login();
		// load must restore the same login the live session had: still logged in, same cid.
		UserSession.load();
		assertTrue(UserSession.isLoggedIn());
		assertEquals("10001", UserSession.getCid());
		Intent connect = UserSession.getConnectIntent();
		assertEquals("10001", connect.getStringExtra("cid"));
		assertNotNull(connect.getStringExtra("token"));

		// the next link logs in with the saved token, so the server answers the user's config
		server.dropAll();
		Screen.waitFor("drop", () -> NetworkState.state == 0);
		// The link is down when this request is sent. The config can only come back if the new
		// link logs in with the saved cid and token.
		EzApp.sendRequest(new Intent("ez08.cs.getconfig"));
		Screen.waitFor("config", () -> UserSession.getConfig().getBoolean("result"));
		assertEquals("杭州", UserSession.getConfig().getString("city"));

		RequestDispatcher.sendWithRecall(new Intent("ez08.cs.setconfig").putExtra("city", "宁波")
				.putExtra("cfg_addFriend", 2), null, true);
		Screen.waitFor("set", () -> "宁波".equals(UserSession.getConfig().getString("city")));
		UserSession.load();
		assertEquals("宁波", UserSession.getConfig().getString("city"));
		assertEquals(2, UserSession.getConfig().getInt("cfg_addFriend"));

		UserSession.clear();
		UserSession.load();
		assertFalse(UserSession.isLoggedIn());
		// After clear and reload, getConnectIntent still returns an intent, but it carries no cid.
		assertNull(UserSession.getConnectIntent().getStringExtra("cid"));
	}

	@Test
	public void avatarsAreAskedForStoredAndShown() throws Exception {
		login();
		// two views ask for two avatars at once: both show theirs
		ImageView face = new ImageView(EzApp.appContext);
		ImageView other = new ImageView(EzApp.appContext);
		// showImage returns false while the image is not at hand and shows the placeholder. It
		// returns true once avatar1 has been fetched.
		assertFalse(UserImageManager.showImage(face, UserSession.getAvatarId()));
		assertFalse(UserImageManager.showImage(other, "avatar2"));
		assertEquals(DrawableIds.placeholder, shadowOf(face.getDrawable()).getCreatedFromResId());
		Screen.waitFor("avatar", () -> UserSession.getAvatar() != null);
		Screen.waitFor("shown", () -> shadowOf(face.getDrawable()).getCreatedFromResId() != DrawableIds.placeholder);
		Screen.waitFor("the other shown", () -> shadowOf(other.getDrawable()).getCreatedFromResId() != DrawableIds.placeholder);
		assertTrue(UserImageManager.showImage(new ImageView(EzApp.appContext), "avatar1"));

		ImageView missing = new ImageView(EzApp.appContext);
		assertFalse(UserImageManager.showImage(missing, "nosuch"));
		// Waiting for requested to turn false means the outstanding fetch has been answered. So
		// the placeholder check after it does not race the reply.
		Screen.waitFor("answer", () -> !UserImageManager.requested);
		assertEquals(DrawableIds.placeholder, shadowOf(missing.getDrawable()).getCreatedFromResId());
		// For an id the server does not know, loadBitmap gives null.
		assertNull(UserImageManager.loadBitmap("nosuch"));
	}
}

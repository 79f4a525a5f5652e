/*
 * Pushes a friend-search intent from the stub server to an app at its home that has no framework
 * login. It then checks that the search page opens with its type group hidden, and that a search
 * brings up the register-and-login prompt instead of running.
 */
package com.ez08.estar.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ez08.estar.LoggedInApp;
import com.ez08.estar.Screen;
import com.ez08.estar.ServerTest;
import com.ez08.support.ViewIds;
import com.ez08.support.control.FriendSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The server's ez08.friend.search opens the friend search page. */
@RunWith(RobolectricTestRunner.class)
public class EStarFriendSearchTest extends ServerTest {

	@Test
	public void pushedFriendSearchOpensTheSearchPage() throws Exception {
		// A null mobile skips LoggedInApp.login, which leaves the framework logged out for the
		// prompt below.
		ActivityController<SMActivity> app = LoggedInApp.open(null, null);
		SMActivity a = app.get();
		server.push(null, new Intent("ez08.friend.search").putExtra("mobile", "13800000004").putExtra("key", "王"));
		FriendSearch page = Screen.waitForPage(a, FriendSearch.class);
		assertTrue(Screen.texts(a).contains("搜索"));
		assertEquals(View.GONE, page.findViewById(ViewIds.searchTypeGroup).getVisibility());

		// searching needs the framework login
		((EditText) page.findViewById(ViewIds.searchEdit)).setText("13800000004");
		page.findViewById(ViewIds.searchButton).performClick();
		Screen.waitFor("login prompt", () -> Screen.dialogTexts().contains("此功能需要注册并登录之后才能使用"));
		// Closing the activity keeps its views from staying attached into the next test.
		LoggedInApp.close(app);
	}
}

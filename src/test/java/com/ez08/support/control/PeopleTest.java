/*
 * Tests the friend features against the stub server's relations data: FriendList syncing and
 * deleting, and FriendSearch with zero, one or several matches. It also covers adding a friend
 * from FriendDetail, its options menu, and the hand-off to the chat view CSView. Each test opens a
 * logged-in app through start, which first clears FriendList.lastSyncTime and
 * FriendDetail.cachedCid; this static state would otherwise carry over from the previous test. The
 * shared controller is closed after every test. show waits for a new page of the wanted type, and
 * search types a query and returns whatever page the answer opens.
 */
package com.ez08.support.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ez08.appname.app.R;
import com.ez08.estar.LoggedInApp;
import com.ez08.estar.Screen;
import com.ez08.estar.ServerTest;
import com.ez08.estar.app.SMActivity;
import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The friend list, friend search and not-found, friend detail and relations. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest extends ServerTest {
	static ActivityController<SMActivity> app;

	@After
	public void closeApp() {
		LoggedInApp.close(app);
	}

	/** Logged in as 10001 (张三): friend of 李四 and 王五, customer of 铱星客服, blocked by 王六. */
	static SMActivity start() throws Exception {
		FriendList.lastSyncTime = 0;
		FriendDetail.cachedCid = null;
		app = LoggedInApp.open("13800000001", "123456");
		return app.get();
	}

	static <T extends View> T show(SMActivity a, Class<T> type, Intent intent) throws Exception {
		View before = Screen.page(a);
		EzApp.dispatchShowIntent(intent);
		// Needs both a different page and the wanted type, because the old page may already be of
		// that type.
		Screen.waitFor(type.getSimpleName(), () -> Screen.page(a) != before && type.isInstance(Screen.page(a)));
		return type.cast(Screen.page(a));
	}

	static List<String> names(FriendList list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.adapter.getCount(); i++) {
			// Builds a fresh row view per position with no convert view, so this reads the
			// adapter's data, not what the ListView has on screen.
			names.add(((TextView) list.adapter.getView(i, null, null).findViewById(ViewIds.nameText)).getText().toString());
		}
		return names;
	}

	/** Searches as typed on the search page; returns the page the answer opens. */
	static View search(SMActivity a, String type, String query) throws Exception {
		FriendSearch page = show(a, FriendSearch.class, Controls.layout("friend_search.xml").putExtra("type", type));
		((EditText) page.findViewById(ViewIds.searchEdit)).setText(query);
		page.findViewById(ViewIds.searchButton).performClick();
		Screen.waitFor("answer", () -> Screen.page(a) != page);
		return Screen.page(a);
	}

	static FriendDetail detailOf(SMActivity a, String name) throws Exception {
		// Type "0" with a one-character query gives several matches, so a FriendList opens; the
		// row is found by name, so the order of results doesn't matter.
		FriendList list = (FriendList) search(a, "0", "王");
		ListView rows = (ListView) list.findViewById(ViewIds.friendList);
		rows.performItemClick(null, names(list).indexOf(name), 0);
		FriendDetail detail = Screen.waitForPage(a, FriendDetail.class);
		// cachedUser is filled once the detail's server lookup answers, so the detail is complete
		// before it is returned.
		Screen.waitFor("details of " + name, () -> FriendDetail.cachedUser != null);
		return detail;
	}

	static boolean shown(View page, int id) {
		return page.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static JSONArray friendList(String cid) throws Exception {
		// Returns the stub server's live JSON array, the same object its handlers edit, so changes
		// show here at once.
		return server.data.getJSONObject("relations").getJSONObject(cid).getJSONArray("friends");
	}

	/** The server's friend list as text, read while no request changes it. */
	static String friendsOf(String cid) throws Exception {
		JSONArray friends = friendList(cid);
		// Holding the array's monitor keeps toString from running during an edit made under the
		// same lock.
		synchronized (friends) {
			return friends.toString();
		}
	}

	@Test
	public void friendListSyncsOpensDeletesAndLeadsToSearch() throws Exception {
		SMActivity a = start();
		FriendList list = show(a, FriendList.class, Controls.layout("friend_list.xml").putExtra("title", "我的好友")
				.putExtra("itemLayout", "friend_item.xml"));
		// Five rows: the logged-in user and two service entries come first, then the two friends,
		// in the order the list builds them.
		Screen.waitFor("synced", () -> names(list).size() == 5);
		assertEquals(Arrays.asList("张三", "小助手", "铱星客服", "李四", "王五"), names(list));
		ListView rows = (ListView) list.findViewById(ViewIds.friendList);

		// Position 3 is the first friend; its detail page shows that friend's phone number.
		rows.performItemClick(null, 3, 0);
		FriendDetail detail = Screen.waitForPage(a, FriendDetail.class);
		assertTrue(Screen.texts(detail).contains("手机号:13800000002"));

		FriendList again = show(a, FriendList.class, Controls.layout("friend_list.xml").putExtra("itemLayout", "friend_item.xml"));
		ListView againRows = (ListView) again.findViewById(ViewIds.friendList);
		// 李四, a middle row; the rows are drawn again while the dialog asks
		againRows.getOnItemLongClickListener().onItemLongClick(againRows, null, 3, 0);
		assertTrue(Screen.dialogTexts().contains("要删除这个好友吗？"));
		// All five rows remain while the dialog asks; only confirming removes one.
		assertEquals(5, names(again).size());
		Screen.press(DialogInterface.BUTTON_POSITIVE);
		try {
			Screen.waitFor("deleted", () -> names(again).equals(Arrays.asList("张三", "小助手", "铱星客服", "王五")));
			Screen.waitFor("server answer", () -> "已将李四从好友删除".equals(ShadowToast.getTextOfLatestToast()));
			// Checks the server too: 10002 is gone from 10001's friends, while 10003 is still
			// there.
			assertFalse(friendsOf("10001").contains("10002"));
			assertTrue(friendsOf("10001").contains("10003"));
		} finally {
			// Puts both sides of the relation back whatever happened, so later tests start from
			// the original friend lists.
			friendList("10001").put("10002");
			friendList("10002").put("10001");
		}

		// the footer opens the friend search (through the app's ez08.friend.search page)
		View footer = againRows.getAdapter().getView(againRows.getAdapter().getCount() - 1, null, againRows);
		footer.performClick();
		FriendSearch search = Screen.waitForPage(a, FriendSearch.class);
		// A search opened from the footer hides the search type group.
		assertFalse(shown(search, ViewIds.searchTypeGroup));
	}

	@Test
	public void searchFindsNoneOneOrSeveral() throws Exception {
		SMActivity a = start();
		FriendSearch empty = show(a, FriendSearch.class, Controls.layout("friend_search.xml"));
		// Searching with empty text prompts for a keyword instead of querying the server.
		empty.findViewById(ViewIds.searchButton).performClick();
		Screen.waitFor("keyword prompt", () -> Screen.dialogTexts().contains("请输入查询关键字"));

		FriendSearchNull none = (FriendSearchNull) search(a, "0", "13900000000");
		assertTrue(Screen.texts(none).contains("13900000000尚未注册"));
		assertFalse(shown(none, ViewIds.customerPanel));
		// the server can't invite an unregistered number: the invitation goes by SMS
		none.findViewById(ViewIds.addFriend).performClick();
		Screen.waitFor("SMS invitation", () -> shadowOf(a).peekNextStartedActivity() != null);
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals("smsto:13900000000", sms.getDataString());
		// The SMS body ends with the install link carrying the inviter's cid, 10001.
		assertTrue(sms.getStringExtra("sms_body").endsWith("estar360.apk?cid=10001"));

		FriendDetail one = (FriendDetail) search(a, "0", "13800000002");
		assertTrue(Screen.texts(one).containsAll(Arrays.asList("李四", "手机号:13800000002")));

		FriendList several = (FriendList) search(a, "0", "王");
		assertEquals(Arrays.asList("王五", "王六"), names(several));
		// Several matches open a FriendList under the results title rather than a detail page.
		assertTrue(Screen.texts(a).contains("搜索结果"));

	}

	@Test
	public void addFriendRefusedThenAccepted() throws Exception {
		SMActivity a = start();
		// This contact is found by name through detailOf and refuses requests in the stub data, so
		// only a refusal toast follows.
		FriendDetail wangliu = detailOf(a, "王六");
		assertTrue(shown(wangliu, ViewIds.addFriend));
		wangliu.findViewById(ViewIds.addFriend).performClick();
		Screen.waitFor("refused", () -> "王六拒绝了您的请求".equals(ShadowToast.getTextOfLatestToast()));

		// Type "1" searches service accounts; this query matches one, so a FriendDetail opens
		// directly.
		FriendDetail service = (FriendDetail) search(a, "1", "北京");
		Screen.waitFor("details", () -> shown(service, ViewIds.addFriend));
		service.findViewById(ViewIds.addFriend).performClick();
		// accepted: the assistant's conversation shows both requests and its answer
		CSView assistant = Screen.waitForPage(a, CSView.class);
		// Three rows: the earlier refused request marked unsent, the sent request, and the
		// service's acceptance.
		Screen.waitFor("answer", () -> ChatTest.rows(assistant).size() == 3);
		List<List<String>> rows = ChatTest.rows(assistant);
		assertTrue(rows.get(0).containsAll(Arrays.asList("邀请王六(13800000004)为好友", "未发送")));
		assertTrue(rows.get(1).containsAll(Arrays.asList("邀请铱星客服(4008000001)为好友", "已发送")));
		assertTrue(rows.get(2).contains("已添加铱星客服为好友"));
		// The server records the new relation on the service account's side (20001).
		assertTrue(friendsOf("20001").contains("10001"));
	}

	@Test
	public void optionsBlacklistUnblockDeleteAndChat() throws Exception {
		SMActivity a = start();
		FriendDetail lisi = (FriendDetail) search(a, "0", "13800000002");
		Screen.waitFor("details", () -> FriendDetail.cachedUser != null);

		// On a detail page, the frame_home button opens the options list dialog.
		a.findViewById(R.id.frame_home).performClick();
		assertTrue(Screen.dialogTexts().contains("请选择要执行的操作"));
		choose("加入黑名单");
		Screen.waitFor("blocked", () -> shown(lisi, ViewIds.unblock));
		lisi.findViewById(ViewIds.unblock).performClick();
		Screen.waitFor("unblocked", () -> !shown(lisi, ViewIds.unblock));

		a.findViewById(R.id.frame_home).performClick();
		choose("删除好友");
		assertTrue(Screen.dialogTexts().contains("确实要删除这个好友吗？"));
		Screen.press(DialogInterface.BUTTON_POSITIVE);
		// Waits on the server data, since the delete leaves no on-screen change to wait for.
		Screen.waitFor("deleted on the server", () -> !friendsOf("10001").contains("10002"));

		lisi.findViewById(ViewIds.sendMessage).performClick();
		CSView chat = Screen.waitForPage(a, CSView.class);
		// The chat opens for the detail's cid, 10002.
		assertEquals("10002", chat.cid);
	}

	/** Picks an item of the list dialog in front. */
	static void choose(String item) throws Exception {
		// Collects every item so a failed check prints the full list, then clicks the wanted one
		// by index; the settle lets the click's handler run.
		ListView items = ((AlertDialog) Screen.dialog()).getListView();
		List<Object> all = new ArrayList<Object>();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			all.add(items.getAdapter().getItem(i));
		}
		assertTrue(item + " in " + all, all.contains(item));
		items.performItemClick(null, all.indexOf(item), 0);
		Screen.settle(50);
	}
}

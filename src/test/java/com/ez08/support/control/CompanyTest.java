/*
 * Tests the company list and company detail pages against the test server and the app's local
 * detail cache. openRow waits until the list has enough rows, clicks one and waits for the detail
 * page. The tests cover dialling the call centre, marking a favourite locally and on the server,
 * and the favourites-only list. Opening a member's chat is covered too. Detail rows in
 * bid_detail_info_table are reused while their updateTime is under a minute old and fetched again
 * after that. updateTime() reads that column directly, and the tests change the table to age or
 * empty a cache entry.
 */
package com.ez08.support.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ez08.appname.app.R;
import com.ez08.estar.Screen;
import com.ez08.estar.ServerTest;
import com.ez08.estar.app.SMActivity;
import com.ez08.support.EzApp;
import com.ez08.support.data2.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The company list and a company's detail: cache, call centre, favourite, members, chat. */
@RunWith(RobolectricTestRunner.class)
public class CompanyTest extends ServerTest {

	/**
	 * The wait on the adapter count keeps the click from using a position the list has not loaded
	 * yet. The row's own view is passed so the click matches a real item.
	 */
	static CompanyDetail openRow(SMActivity a, int row) throws Exception {
		CompanyList list = Screen.waitForPage(a, CompanyList.class);
		ListView rows = (ListView) list.findViewById(R.id.company_list);
		Screen.waitFor("rows", () -> rows.getAdapter().getCount() > row);
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, 0);
		return Screen.waitForPage(a, CompanyDetail.class);
	}

	@Test
	public void listDetailCallFavouriteAndMembers() throws Exception {
		SMActivity a = Session.start("13800000001", "123456");
		// Company ids are given as a comma-separated string that ends with a comma.
		Session.show("company_list.xml", new Intent().putExtra("bids", "101,12,"));
		CompanyList list = Screen.waitForPage(a, CompanyList.class);
		Screen.waitFor("two companies", () -> Screen.texts(list).contains("顺达汽车维修"));
		assertTrue(Screen.texts(list).contains("安心汽车服务中心"));
		assertTrue(Screen.texts(list).contains("杭州市拱墅区湖墅南路8号"));

		// Row 1 is the second company. The activity's texts show its name once the detail opens,
		// so the title follows the selected company.
		CompanyDetail detail = openRow(a, 1);
		Screen.waitFor("members", () -> Screen.texts(detail).contains("孙师傅"));
		assertTrue(Screen.texts(detail).containsAll(java.util.Arrays.asList("维修技师", "赵师傅", "0571-88880012")));
		assertTrue(Screen.texts(a).contains("顺达汽车维修"));

		detail.findViewById(R.id.call_center_tel).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0571-88880012", dial.getDataString());

		CheckBox box = (CheckBox) detail.findViewById(R.id.collect_checkbox);
		assertFalse(box.isChecked());
		box.performClick();
		// The favourite is written to the local session at once as a comma-ended id list. The
		// server's copy for this user is updated afterwards, so it is polled.
		assertEquals("12,", UserSession.getExtra("cfg_bid_collect"));
		Screen.waitFor("kept by the server", () -> "12,"
				.equals(server.data.getJSONArray("users").getJSONObject(0).getJSONObject("config").optString("cfg_bid_collect")));

		// "2" is not in "12,"
		Session.show(EzApp.companyInfoFile, new Intent().putExtra("targbid", "2"));
		Screen.waitFor("other company", () -> Screen.texts(a).contains("周客服"));
		CompanyDetail other = (CompanyDetail) Screen.page(a);
		assertFalse(((CheckBox) other.findViewById(R.id.collect_checkbox)).isChecked());

		// With collect set, the list shows only the favourite companies, so only the one marked
		// above appears.
		Session.show("company_list.xml", new Intent().putExtra("collect", "yes"));
		CompanyList favourites = Screen.waitForPage(a, CompanyList.class);
		Screen.waitFor("favourites", () -> Screen.texts(favourites).contains("顺达汽车维修"));
		assertFalse(Screen.texts(favourites).contains("安心汽车服务中心"));

		CompanyDetail again = openRow(a, 0);
		assertTrue(((CheckBox) again.findViewById(R.id.collect_checkbox)).isChecked());
		Screen.waitFor("members", () -> Screen.texts(again).contains("赵师傅"));
		// Clicking a member's name opens a chat with that member's cid.
		Screen.views(again).stream().filter(v -> v.getId() == R.id.member_name
				&& "赵师傅".equals(((android.widget.TextView) v).getText().toString())).findFirst().get().performClick();
		Screen.waitFor("chat with 20004", () -> Session.chatOpened(a, "20004"));
	}

	@Test
	public void cacheServesAMinuteThenRefreshes() throws Exception {
		SMActivity a = Session.start("13800000002", "654321");
		Session.show(EzApp.companyInfoFile, new Intent().putExtra("targbid", "101"));
		Screen.waitFor("members", () -> Screen.texts(a).contains("刘顾问"));
		assertTrue(Screen.texts(a).contains("售后服务"));
		// The timestamp from the first fetch is kept to show that a reopen within the minute does
		// not rewrite it.
		long saved = updateTime("101");

		// The server's phone number is changed. Only a new fetch can show it, so the old number on
		// screen proves the cache was used.
		server.data.getJSONObject("companies").getJSONArray("list").getJSONObject(0).put("callCenterTel", "0571-88889999");
		Object first = Screen.page(a);
		Session.show(EzApp.companyInfoFile, new Intent().putExtra("targbid", "101"));
		Screen.waitFor("cached detail", () -> Screen.page(a) != first && Screen.texts(a).contains("陈师傅"));
		// The settle gives any background refresh time to land, so the old number and the
		// unchanged timestamp show that none happened.
		Screen.settle(300);
		assertTrue(Screen.texts(a).contains("0571-88880101"));
		assertEquals(saved, updateTime("101"));

		// Moving updateTime back by 61 seconds ages the entry past the minute. The next show then
		// fetches again, shows the new number and writes a timestamp no older than before.
		ContentValues old = new ContentValues();
		old.put("updateTime", saved - 61000);
		EzApp.database.update("bid_detail_info_table", old, "bid=?", new String[] { "101" });
		Session.show(EzApp.companyInfoFile, new Intent().putExtra("targbid", "101"));
		Screen.waitFor("fresh detail", () -> Screen.texts(a).contains("0571-88889999"));
		assertTrue(updateTime("101") >= saved);
	}

	/** Classes naming unknown cids or an empty entry; a cache without members after another company's. */
	@Test
	public void membersUnknownOrLeftFromAnotherCompany() throws Exception {
		SMActivity a = Session.start("13800000001", "123456");
		org.json.JSONArray list = server.data.getJSONObject("companies").getJSONArray("list");
		// Class entries naming an unknown cid, a blank entry and a space before an id must not
		// stop the members from showing.
		list.getJSONObject(0).getJSONArray("classes").put(new org.json.JSONObject().put("name", "已离职").put("cids", ",29999"));
		list.getJSONObject(1).getJSONArray("classes").getJSONObject(0).put("cids", "20004, 20005,,29999");
		Session.show("company_list.xml", new Intent().putExtra("bids", "101,12,"));
		CompanyDetail first = openRow(a, 0);
		Screen.waitFor("members", () -> Screen.texts(first).contains("刘顾问"));
		Session.show("company_list.xml", new Intent().putExtra("bids", "101,12,"));
		CompanyDetail twelve = openRow(a, 1);
		Screen.waitFor("members", () -> Screen.texts(twelve).contains("赵师傅"));

		// Company 101's cached members are set to null after company 12's page was shown. Its
		// cached detail must then show an empty member panel instead of members left over from
		// company 12.
		ContentValues none = new ContentValues();
		none.putNull("members");
		EzApp.database.update("bid_detail_info_table", none, "bid=?", new String[] { "101" });
		Session.show(EzApp.companyInfoFile, new Intent().putExtra("targbid", "101"));
		Screen.waitFor("cached detail", () -> Screen.page(a) != twelve && Screen.texts(a).contains("安心汽车服务中心"));
		Screen.settle(300);
		assertEquals(0, ((android.view.ViewGroup) Screen.page(a).findViewById(R.id.service_panel_container)).getChildCount());
	}

	/** A company list laid out without its loading view. */
	@Test
	public void listWithoutLoadingView() throws Exception {
		SMActivity a = Session.start("13800000001", "123456");
		// The list is built in code with only its ListView and no loading view. It receives its
		// intent before it is attached and must still load both companies.
		CompanyList list = new CompanyList(a);
		ListView rows = new ListView(a);
		rows.setId(R.id.company_list);
		list.addView(rows);
		list.onNewIntent(new Intent().putExtra("bids", "101,12,"));
		a.addContentView(list, new android.view.ViewGroup.LayoutParams(200, 200));
		Screen.waitFor("two companies", () -> rows.getAdapter().getCount() == 2);
	}

	static long updateTime(String bid) {
		// Returns -1 when the company has no cached row. The cursor is closed in finally even when
		// reading it throws.
		android.database.Cursor c = EzApp.database.query("bid_detail_info_table", new String[] { "updateTime" },
				"bid=?", new String[] { bid }, null, null, null);
		try {
			return c.moveToFirst() ? c.getLong(0) : -1;
		} finally {
			c.close();
		}
	}
}

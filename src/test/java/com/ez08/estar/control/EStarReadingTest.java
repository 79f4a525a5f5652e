/*
 * Every test starts from the home or a login through Screen, and the helpers above the tests do
 * the reading. column finds a channel's list inside the pager, and openArticle opens a row and
 * waits until its favourite state is known. drag and tap feed raw touch events, and scrollToBottom
 * asks for the next page. The stub server and its JSON data are shared by the whole class, so
 * tests that edit the data or stop the server undo it in finally. The counts and titles asserted
 * are those of the stub server's data.
 */
package com.ez08.estar.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.dormelix.SlidingMenuAppFrame;
import com.ez08.appname.app.R;
import com.ez08.estar.Screen;
import com.ez08.estar.ServerTest;
import com.ez08.estar.app.SMActivity;
import com.ez08.support.EzApp;
import com.ez08.support.data2.NetworkState;
import com.ez08.support.data2.RequestDispatcher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import stubserver.StubServer;

/** Reading after the start: column lists and their images, articles, portals, menus, favourites, pushes, logout. */
@RunWith(RobolectricTestRunner.class)
public class EStarReadingTest extends ServerTest {

	/**
	 * The pager holds only the pages it has built, so the wait repeats the search until a
	 * PullRefreshListView with this channelIndex is among its children. The array carries the
	 * match out of the lambda.
	 */
	static PullRefreshListView column(SMActivity a, int index) throws Exception {
		PullRefreshListView[] found = new PullRefreshListView[1];
		Screen.waitFor("column " + index, () -> {
			ViewPager pager = (ViewPager) a.findViewById(R.id.above_pager);
			for (int i = 0; i < pager.getChildCount(); i++) {
				View v = pager.getChildAt(i);
				if (v instanceof PullRefreshListView && ((PullRefreshListView) v).channelIndex == index) {
					found[0] = (PullRefreshListView) v;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * The wait ends when the frame's main layout is the page in front again.
	 */
	static void goHome(SMActivity a) throws Exception {
		a.findViewById(R.id.frame_home).performClick();
		Screen.waitFor("home", () -> Screen.page(a) == SlidingMenuAppFrame.mainLayout);
	}

	static CharSequence text(View page, int id) {
		return ((android.widget.TextView) page.findViewById(id)).getText();
	}

	/**
	 * The pointer stays at x = 50 in the view's own coordinates. It goes down at fromY, moves
	 * every 50 px up to toY, and goes up at toY, with each event timed t + y. drag(top, 100, 600)
	 * sends moves at 100, 150, … 600, eleven in all, then the up at t + 610. When fromY equals toY
	 * there is a single move in place, which reads as a tap.
	 */
	static void drag(View v, int fromY, int toY) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int y = fromY; y <= toY; y += 50) {
			v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + toY + 10, android.view.MotionEvent.ACTION_UP, 50, toY, 0));
	}

	/** A tap on a row of a list: its footer, say. */
	static void tap(View list, View row) throws Exception {
		// 5 px below the row's top lands inside the row, and the settle lets the click be handled.
		drag(list, row.getTop() + 5, row.getTop() + 5);
		Screen.settle(300);
	}

	static void scrollToBottom(PullRefreshListView list) throws Exception {
		// Selecting count − 2 brings the last rows into view. The listener is then called directly
		// with SCROLL_STATE_IDLE rather than waiting for a real scroll to end, and that call is
		// what asks for the next page.
		list.setSelection(list.getCount() - 2);
		Screen.settle(100);
		new LoadMoreScrollListener(list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Opens the article at a row of a column. */
	static EStarArticleContent openArticle(SMActivity a, int column, int row) throws Exception {
		PullRefreshListView list = column(a, column);
		// The rows must be loaded before the click, and row is passed on unchanged as the list
		// position.
		Screen.waitFor("articles", () -> list.articles.size() >= row);
		list.performItemClick(list, row, 0);
		EStarArticleContent page = Screen.waitForPage(a, EStarArticleContent.class);
		// The favourite text reads 收藏状态查询中 until the server answers, and callers assert on the
		// answered state.
		Screen.waitFor("favourite state", () -> !text(page, R.id.tvFavorited).toString().equals("收藏状态查询中"));
		return page;
	}

	@Test
	public void columnListRefreshesPagesAndOpensAnArticle() throws Exception {
		SMActivity a = Screen.home("reader", "estar123");
		PullRefreshListView top = column(a, 0);
		// The first request brings ten articles and the first load more brings the total to 12. A
		// further load reaches the end, where the footer shows 没有文章信息 and the count stays
		// unchanged.
		Screen.waitFor("first page", () -> top.articles.size() == 10);
		assertEquals("冬季旅游线路发布", top.articles.get(0).title);
		assertEquals("2026-12-03 08:11", top.articles.get(0).pubTime);
		// Passes when either the image pager exists or a row can be built at position 3.
		assertTrue(top.pager != null || top.getAdapter().getView(3, null, top) != null);
		scrollToBottom(top);
		Screen.waitFor("next page", () -> top.articles.size() == 12);
		assertEquals("全省经济运行平稳", top.articles.get(11).title);
		assertEquals("2026-12-01 08:00", top.articles.get(11).pubTime);
		scrollToBottom(top);
		Screen.waitFor("end of the list", () -> Screen.texts(top.footerContainer).contains("没有文章信息"));
		assertEquals(12, top.articles.size());

		// a downward drag in the middle of the list scrolls; it doesn't refresh
		top.setSelection(6);
		Screen.settle(100);
		drag(top, 100, 600);
		Screen.settle(500);
		assertEquals(12, top.articles.size());

		// three new articles: a pull from the top replaces the list, and load more brings the rest
		JSONArray all = server.data.getJSONObject("estar").getJSONArray("articles");
		try {
			// Appends three copies of the first article with ids 5101 to 5103. The refresh must
			// then start with 快讯5103 and hold one page of ten, and load more brings the total to
			// 12 + 3 = 15. finally removes the three appended entries so later tests see the
			// original list.
			for (int id = 5101; id <= 5103; id++) {
				all.put(new JSONObject(all.getJSONObject(0).toString()).put("id", id).put("title", "快讯" + id));
			}
			// a long drag down from a row under the image pager (which takes the touches made on it)
			drag(top, 300, 1000);
			Screen.waitFor("refreshed", () -> top.articles.get(0).title.equals("快讯5103"));
			assertEquals(10, top.articles.size());
			scrollToBottom(top);
			Screen.waitFor("the rest", () -> top.articles.size() == 15);
			assertEquals("全省经济运行平稳", top.articles.get(14).title);
		} finally {
			for (int i = 0; i < 3; i++) {
				all.remove(all.length() - 1);
			}
		}

		PullRefreshListView tech = column(a, 1);
		Screen.waitFor("short column", () -> tech.articles.size() == 3);
		// A row is built from the adapter to read its texts: the title and a line with publish
		// time and repost count.
		View row = tech.getAdapter().getView(1, null, tech);
		assertTrue(Screen.texts(row).contains("人工智能助力农业"));
		assertTrue(Screen.texts(row).contains("2026-12-03 08:02  2转载"));
		tech.performItemClick(row, 1, 0);
		EStarArticleContent page = Screen.waitForPage(a, EStarArticleContent.class);
		assertEquals("人工智能助力农业", text(page, R.id.title).toString());

		// a list built with no channel arguments asks for nothing
		PullRefreshListView none = new PullRefreshListView(a, null);
		a.addContentView(none, new ViewGroup.LayoutParams(100, 100));
		Screen.settle(100);
		assertTrue(none.articles.isEmpty());
	}

	@Test
	public void rowImageFromTheServerThenFromTheCache() throws Exception {
		// 人工智能助力农业's image: a file of the server's until the test takes it away
		Path file = Paths.get("stubs/files/images/row.png");
		// The image is copied under a new name so the test can delete it. The article's image_link
		// is pointed at the copy, and finally restores the link and removes any file left.
		Files.copy(Paths.get("stubs/files/images/news12.png"), file, StandardCopyOption.REPLACE_EXISTING);
		JSONObject article = server.data.getJSONObject("estar").getJSONArray("articles").getJSONObject(14);
		String link = article.getString("image_link");
		try {
			article.put("image_link", "http://{host}/images/row.png");
			SMActivity a = Screen.home("reader", "estar123");
			PullRefreshListView tech = column(a, 1);
			Screen.waitFor("articles", () -> tech.articles.size() == 3);
			ImageView image = (ImageView) tech.getAdapter().getView(1, null, tech).findViewById(R.id.im_article);
			Screen.waitFor("the server's image", () -> image.getDrawable().getIntrinsicWidth() == 64);
			// The stub image is 64 px wide. Once it shows, the file is deleted, and a freshly
			// built row must still show 64 px, so the second load comes from the cache.
			Files.delete(file);
			ImageView again = (ImageView) tech.getAdapter().getView(1, null, tech).findViewById(R.id.im_article);
			assertEquals(64, again.getDrawable().getIntrinsicWidth());
		} finally {
			Files.deleteIfExists(file);
			article.put("image_link", link);
		}
	}

	@Test
	public void articleCollectCancelAndLink() throws Exception {
		SMActivity a = Screen.home("reader", "estar123");
		// 国产芯片取得新进展, with an image, third in the 科技 column
		EStarArticleContent page = openArticle(a, 1, 3);
		assertEquals("文章未收藏", text(page, R.id.tvFavorited).toString());
		assertEquals("国产芯片取得新进展", text(page, R.id.title).toString());
		assertEquals("铱星网", text(page, R.id.origsrc).toString());
		ImageView image = null;
		// The loop keeps the last ImageView child of the body, the article's picture.
		for (int i = 0; i < ((ViewGroup) page.findViewById(R.id.ez_llText)).getChildCount(); i++) {
			if (((ViewGroup) page.findViewById(R.id.ez_llText)).getChildAt(i) instanceof ImageView) {
				image = (ImageView) ((ViewGroup) page.findViewById(R.id.ez_llText)).getChildAt(i);
			}
		}
		ImageView shown = image;
		Screen.waitFor("article image", () -> shown.getDrawable() != null
				&& shown.getDrawable().getIntrinsicWidth() == 64);

		// Two taps toggle the state: collect, then cancel, each confirmed by the status text.
		page.findViewById(R.id.collection).performClick();
		Screen.waitFor("collected", () -> text(page, R.id.tvFavorited).toString().equals("文章已收藏"));
		page.findViewById(R.id.collection).performClick();
		Screen.waitFor("cancelled", () -> text(page, R.id.tvFavorited).toString().equals("文章未收藏"));

		// collected meanwhile elsewhere: the server answers 15 文章已收藏, the page shows it
		Intent elsewhere = new Intent("ez08.estar.collect.q");
		elsewhere.putExtra("ssid", EzApp.settings.getString("estar_user_ssid", ""));
		elsewhere.putExtra("aid", page.articleId);
		// The collect request goes straight through RequestDispatcher with no callback, as another
		// device would send it. The later tap then gets the already-collected answer.
		RequestDispatcher.send(elsewhere, null, 0, 0, true, false);
		Screen.settle(300);
		page.findViewById(R.id.collection).performClick();
		Screen.waitFor("already collected", () -> text(page, R.id.tvFavorited).toString().equals("文章已收藏"));

		page.findViewById(R.id.link).performClick();
		EStarLink link = Screen.waitForPage(a, EStarLink.class);
		WebView web = (WebView) link.findViewById(R.id.ez_wvLink);
		// The link page must load the article's page on the stub host.
		assertEquals("http://" + StubServer.HOST + "/news/5013.html", shadowOf(web).getLastLoadedUrl());

		// a link before an image keeps the image's url and the text around it once each
		String url = "http://" + StubServer.HOST + "/images/news11.png";
		// A made-up article whose text links to an image and then shows that same image. Its body
		// must come out as exactly three children, with the one at index 1 carrying the image url
		// as its tag.
		EzApp.dispatchShowIntent(new Intent("ez08.show.set.layout").putExtra("layout", "estar_article_content.xml")
				.putExtra("article", new com.ez08.support.view.Variant(com.ez08.support.view.Tools.packIntent(new Intent()
				.putExtra("id", page.articleId).putExtra("text", "见<a href=\"" + url + "\">原图</a>。<img src=\"" + url + "\">图后。")))));
		Screen.waitFor("the other article", () -> Screen.page(a) instanceof EStarArticleContent && Screen.page(a) != page);
		ViewGroup body = (ViewGroup) Screen.page(a).findViewById(R.id.ez_llText);
		assertEquals(3, body.getChildCount());
		assertEquals(url, body.getChildAt(1).getTag());
	}

	@Test
	public void favouritesListEmptyThenWithTheCollectedArticle() throws Exception {
		// The guest account starts with no favourites, so the list shows its empty text, and a tap
		// on that footer must not leave the page.
		SMActivity a = Screen.home("guest", "guest123");
		a.findViewById(R.id.btnCollection).performClick();
		CollectionList list = Screen.waitForPage(a, CollectionList.class);
		Screen.waitFor("empty favourites", () -> Screen.texts(list).contains("没有收藏文章信息"));
		tap(list.getChildAt(0), ((PullToRefreshListView) list.getChildAt(0)).footer);
		assertTrue(Screen.page(a) == list);

		goHome(a);
		// 美食: a channel 0 with two articles shows them as rows
		EStarArticleContent page = openArticle(a, 0, 2);
		page.findViewById(R.id.collection).performClick();
		Screen.waitFor("collected", () -> text(page, R.id.tvFavorited).toString().equals("文章已收藏"));

		// ten more, collected elsewhere: the list shows all eleven
		for (long aid = 5001; aid <= 5010; aid++) {
			Intent elsewhere = new Intent("ez08.estar.collect.q").putExtra("aid", aid);
			RequestDispatcher.send(elsewhere.putExtra("ssid", EzApp.settings.getString("estar_user_ssid", "")),
					null, 0, 0, true, false);
		}
		Screen.settle(300);
		goHome(a);
		a.findViewById(R.id.btnCollection).performClick();
		CollectionList again = Screen.waitForPage(a, CollectionList.class);
		PullToRefreshListView rows = (PullToRefreshListView) again.getChildAt(0);
		Screen.waitFor("favourite rows", () -> rows.articleTitles != null && rows.articleTitles.length == 11);
		assertEquals(text(page, R.id.title).toString(), rows.articleTitles[10]);
		// Position 11 opens titles index 10: list positions run one above the titles array, and
		// the opened article also sets the frame title.
		rows.performItemClick(rows, 11, 0);
		EStarArticleContent opened = Screen.waitForPage(a, EStarArticleContent.class);
		assertEquals(page.articleId, opened.articleId);
		assertEquals(text(page, R.id.title), text(a.getWindow().getDecorView(), R.id.frame_title).toString());
	}

	@Test
	public void pushedListEmptyThenAfterAScan() throws Exception {
		SMActivity a = Screen.home("reader", "estar123");
		a.findViewById(R.id.btnPushList).performClick();
		PushList list = Screen.waitForPage(a, PushList.class);
		Screen.waitFor("empty pushed list", () -> Screen.texts(list).contains("没有推送文章信息"));
		// a tap on that text, the list's footer, opens nothing
		tap(list.getChildAt(0), ((PushListView) list.getChildAt(0)).footerLayout);
		assertTrue(Screen.page(a) == list);

		// The scan runs at once here. It has finished once 15 notifications are posted, and the
		// pushed list then holds those 15 titles.
		new FrameAssistClass().startFiveMinuteScan();
		// the scan has delivered the push columns' 15 articles once each is notified
		NotificationManager nm = (NotificationManager) EzApp.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Screen.waitFor("the scan's notifications", () -> shadowOf(nm).getAllNotifications().size() == 15);
		goHome(a);
		a.findViewById(R.id.btnPushList).performClick();
		PushList again = Screen.waitForPage(a, PushList.class);
		Screen.waitFor("pushed rows", () -> Screen.texts(again).contains("全省经济运行平稳"));
		PushListView rows = (PushListView) again.getChildAt(0);
		assertEquals(15, rows.titles.length);
		// Position 1 opens titles[0], the first row.
		rows.performItemClick(rows, 1, 0);
		EStarArticleContent opened = Screen.waitForPage(a, EStarArticleContent.class);
		assertEquals(rows.titles[0], text(opened, R.id.title).toString());
		assertEquals(rows.titles[0], text(a.getWindow().getDecorView(), R.id.frame_title).toString());
	}

	@Test
	public void listsOpenedOfflineDoNotStayRefreshing() throws Exception {
		SMActivity a = Screen.home("reader", "estar123");
		StubServer.stop();
		try {
			// The wait makes sure the link is down before any list opens.
			Screen.waitFor("offline", () -> NetworkState.state != 2);
			for (int button : new int[] {R.id.btnCollection, R.id.frame_home, R.id.btnPushList}) {
				a.findViewById(button).performClick();
				Screen.settle(300);
				if (button == R.id.frame_home) {
					// Scrolling up by 1000 px shows the column's header, where a refreshing text
					// would appear.
					column(a, 1).scrollListBy(-1000); // up to its header
					Screen.settle(100);
				}
				assertFalse(Screen.texts(a).contains(a.getString(R.string.refreshing)));
			}
		} finally {
			// finally restarts the server and stores it for later tests.
			server = StubServer.start();
		}
	}

	@Test
	public void portalSelectRebuildsTheHome() throws Exception {
		SMActivity a = Screen.home("reader", "estar123");
		a.findViewById(R.id.btnPortal).performClick();
		PortalSelect select = Screen.waitForPage(a, PortalSelect.class);
		RadioButton local = null;
		for (View v : Screen.views(select)) {
			if (v instanceof RadioButton && ((RadioButton) v).getText().toString().equals("本地生活")) {
				local = (RadioButton) v;
			}
		}
		// Checking the 本地生活 radio button saves its portal id straight away, and going home
		// rebuilds the home with that portal's columns.
		local.setChecked(true);
		assertEquals(1002L, EzApp.settings.getLong("mPid_saved", 0));
		a.findViewById(R.id.frame_home).performClick();
		Screen.waitFor("home of the new portal", () -> a.findViewById(R.id.title_layout) != null
				&& Screen.texts(a.findViewById(R.id.title_layout)).toString().equals("[美食, 出行]"));
		assertTrue(Screen.texts(a).contains("本地生活"));
	}

	@Test
	public void portalListOpensAPortalsColumns() throws Exception {
		SMActivity a = Screen.home("reader", "estar123");
		EzApp.dispatchShowIntent(new Intent("ez08.show.set.layout").putExtra("layout", "estar_portal_list.xml"));
		EStarPortalList list = Screen.waitForPage(a, EStarPortalList.class);
		Screen.waitFor("portal rows", () -> Screen.texts(list).toString().equals("[铱星新闻, 本地生活]"));
		// Position 1 is the second row, 本地生活. Its columns page shows 美食 with two articles and 出行
		// with one.
		list.listView.performItemClick(list.listView, 1, 1);
		EStarColumnArticleList page = Screen.waitForPage(a, EStarColumnArticleList.class);
		assertEquals("本地生活", text(a.getWindow().getDecorView(), R.id.frame_title).toString());
		assertEquals("[美食, 出行]", Screen.texts(page.findViewById(R.id.title_layout)).toString());
		PullRefreshListView food = column(a, 0);
		Screen.waitFor("美食's articles", () -> food.articles.size() == 2);
		assertEquals("夜市美食节开幕", food.articles.get(0).title);
		PullRefreshListView travel = column(a, 1);
		Screen.waitFor("出行's article", () -> travel.articles.size() == 1);
		assertEquals("春运车票开售", travel.articles.get(0).title);

		// the user's portals are gone: the list goes empty, and offline no earlier list shows
		server.data.getJSONObject("estar").getJSONArray("accounts").getJSONObject(0).put("portals", new JSONArray());
		try {
			a.findViewById(R.id.frame_back).performClick();
			EStarPortalList empty = Screen.waitForPage(a, EStarPortalList.class);
			Screen.waitFor("the reply", () -> !empty.loading);
			// The list is reopened with the server stopped and must show no texts, so no earlier
			// list was kept.
			StubServer.stop();
			Screen.waitFor("offline", () -> NetworkState.state != 2);
			goHome(a);
			EzApp.dispatchShowIntent(new Intent("ez08.show.set.layout").putExtra("layout", "estar_portal_list.xml"));
			Screen.settle(300);
			assertTrue(Screen.texts(Screen.waitForPage(a, EStarPortalList.class)).isEmpty());
		} finally {
			// This stop also covers a test that ended before the stop above, so the restart always
			// starts from a stopped server.
			StubServer.stop();
			server = StubServer.start();
		}
	}

	@Test
	public void logoutAsksThenGoesToTheLogin() throws Exception {
		SMActivity a = Screen.home("reader", "estar123");
		a.findViewById(R.id.btnExit).performClick();
		Screen.waitFor("logout dialog", () -> Screen.dialogTexts().contains("退出登录"));
		// The negative button keeps the session, so the ssid stays set.
		Screen.press(DialogInterface.BUTTON_NEGATIVE);
		Screen.waitFor("home again", () -> Screen.page(a) == SlidingMenuAppFrame.mainLayout);
		assertFalse(EzApp.settings.getString("estar_user_ssid", "").isEmpty());

		a.findViewById(R.id.btnExit).performClick();
		Screen.waitFor("logout dialog", () -> Screen.dialogTexts().contains("退出登录"));
		Screen.press(DialogInterface.BUTTON_POSITIVE);
		Screen.waitFor("login page", () -> a.findViewById(R.id.et_acc) != null);
		// The default "x" shows the values were stored as empty strings by the logout rather than
		// removed.
		assertEquals("", EzApp.settings.getString("estar_user_ssid", "x"));
		assertEquals("", EzApp.settings.getString("estar_user_name", "x"));
	}

	@Test
	public void imagesLoadAfterFiveStalledDownloads() throws Exception {
		// a server that takes the connections and never answers
		try (java.net.ServerSocket stalled = new java.net.ServerSocket(0, 10, java.net.InetAddress.getByName(StubServer.HOST))) {
			com.ez08.estar.image.ImageLoader loader = new com.ez08.estar.image.ImageLoader();
			ImageView view = new ImageView(EzApp.appContext);
			for (int i = 0; i < 5; i++) {
				loader.displayImage("http://" + StubServer.HOST + ":" + stalled.getLocalPort() + "/" + i + ".png", view, (b, v) -> {});
			}
			android.graphics.Bitmap[] loaded = new android.graphics.Bitmap[1];
			// The sixth image, from the stub server, must still arrive while the five are stalled.
			loader.displayImage("http://" + StubServer.HOST + "/images/co2.png", view, (b, v) -> loaded[0] = b);
			Screen.waitFor("the image after the stalls", () -> loaded[0] != null);
		}
	}
}

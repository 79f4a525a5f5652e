/*
 * Tests EzWebView with a url, with inline content and with a failing load. The page callbacks are
 * driven by hand through the WebViewClient the shadow captured. It also tests image views: number
 * strings drawn as digit images, and files fetched on a server push and cached for the next
 * showing. After each reshow the test waits for a new page or web view instance before reading,
 * because the old views stay reachable.
 */
package com.ez08.support.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ez08.estar.Screen;
import com.ez08.estar.ServerTest;
import com.ez08.estar.app.SMActivity;
import com.ez08.support.DrawableIds;
import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The web page (a url, HTML content, a page that fails), the image number and the cached image. */
@RunWith(RobolectricTestRunner.class)
public class EzWebViewTest extends ServerTest {

	@Test
	public void webPageLoadsAUrlOrContentAndAFailureHidesIt() throws Exception {
		SMActivity a = Controls.start();
		String url = "http://" + StubServer.HOST + "/news/5013.html";
		EzWebView page = Controls.show(a, Controls.layout("ez_web.xml").putExtra("url", url), EzWebView.class);
		WebView web = (WebView) page.findViewById(ViewIds.webView);
		// The shadow records the URL given to loadUrl; no page is fetched in the test.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// the host reports the page's loading
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Robolectric's WebView never loads pages, so the test calls the client's callbacks to see
		// the loading view shown and then hidden.
		client.onPageStarted(web, url, null);
		assertEquals(View.VISIBLE, page.findViewById(ViewIds.loadingView).getVisibility());
		client.onPageFinished(web, url);
		assertEquals(View.GONE, page.findViewById(ViewIds.loadingView).getVisibility());

		EzApp.dispatchShowIntent(Controls.layout("ez_web.xml").putExtra("content", "<p>铱星公告</p>"));
		Screen.waitFor("content page", () -> Screen.page(a) != page);
		WebView content = (WebView) Screen.page(a).findViewById(ViewIds.webView);
		// Inline content goes through loadData, which the shadow records as the last data loaded.
		assertEquals("<p>铱星公告</p>", shadowOf(content).getLastLoadData().data);

		// a page that fails to load: hidden, and 无法获取数据
		String missing = "http://" + StubServer.HOST + "/news/9999.html";
		EzApp.dispatchShowIntent(Controls.layout("ez_web.xml").putExtra("url", missing));
		// Compares the web view, not the page, to tell the third page from the content page.
		Screen.waitFor("failing page", () -> Screen.page(a).findViewById(ViewIds.webView) != content);
		WebView failing = (WebView) Screen.page(a).findViewById(ViewIds.webView);
		// The error is raised by hand; the page must hide the WebView and show a prompt.
		shadowOf(failing).getWebViewClient().onReceivedError(failing, -2, "not found", missing);
		Screen.waitFor("prompt", () -> Screen.dialogTexts().contains("无法获取数据"));
		assertEquals(View.GONE, failing.getVisibility());
	}

	/**
	 * Gives the drawable resource an ImageView was set from, as the shadow recorded it.
	 */
	static int image(View v) {
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void imageNumbersAndACachedImage() throws Exception {
		SMActivity a = Controls.start();
		Controls.show(a, Controls.layout("ez_images.xml"), "rate");
		View page = Screen.page(a);
		ViewGroup rate = (ViewGroup) page.findViewWithTag("rate");
		// The rate view holds one ImageView per character, so 5 children: a minus image first, a
		// digit next and a dot at index 3.
		assertEquals(5, rate.getChildCount());
		assertEquals(DrawableIds.number2Minus, image(rate.getChildAt(0)));
		assertEquals(DrawableIds.number2Digit1, image(rate.getChildAt(1)));
		assertEquals(DrawableIds.number2Dot, image(rate.getChildAt(3)));
		// a character it has no image for is left out
		ViewGroup score = (ViewGroup) page.findViewWithTag("score");
		assertEquals(2, score.getChildCount());
		// Index 1 is the zero digit image from the second number set.
		assertEquals(DrawableIds.number0Digit0, image(score.getChildAt(1)));
		// not fetched yet: no image
		assertNull(((ImageView) page.findViewWithTag("cached")).getDrawable());

		// the server shows a photo: the file is fetched and cached
		server.push(null, new Intent("ez08.show.set.img").putExtra("tag", "photo").putExtra("file", "images/avatar1.png"));
		Screen.waitFor("photo", () -> ((ImageView) page.findViewWithTag("photo")).getDrawable() != null);
		EzApp.dispatchShowIntent(Controls.layout("ez_images.xml"));
		Screen.waitFor("page again", () -> Screen.page(a) != page);
		View again = Screen.page(a);
		// After the fetch, the reshown page's cached view already has a drawable without a new
		// push, while missing stays empty.
		assertNotNull(((ImageView) again.findViewWithTag("cached")).getDrawable());
		assertNull(((ImageView) again.findViewWithTag("missing")).getDrawable());
	}
}

/*
 * Shows the article link in a WebView with JavaScript enabled, taking the URL from the "link"
 * extra that PushInfoClickListener sets.
 */
package com.ez08.estar.notify;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.ez08.appname.app.R;

public class PushLinkActivity extends Activity {
	private String link = null;
	WebView webView;
	final String mimeType = "text/html";
	final String encoding = "utf-8";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.estar_push_link);

		setIntent(getIntent());
	}

	@Override
	public void setIntent(Intent newIntent) {
		link = newIntent.getStringExtra("link");
		Log.i("PushLinkActivity", "mLink = " + link);
		webView = (WebView) findViewById(R.id.ez_wvLink);
		webView.getSettings().setJavaScriptEnabled(true);
		try {
			// Only http and https links are loaded; a null link or another scheme leaves the
			// WebView empty.
			if (isWebLink(link)) {
				webView.loadUrl(link);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scheme comparison ignores case, so HTTPS counts; leading and trailing spaces are trimmed
	 * before parsing.
	 */
	private static boolean isWebLink(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url.trim()).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}
}

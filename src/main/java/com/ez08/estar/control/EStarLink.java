/*
 * Shows a web page inside this layout. onNewIntent keeps the "link" extra. Attaching to the window
 * looks up the WebView child, enables JavaScript and loads that link, so the intent must arrive
 * before attachment for a page to load.
 */
package com.ez08.estar.control;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ez08.appname.app.R;
import com.ez08.support.ActivityEventListener;

public class EStarLink extends LinearLayout implements ActivityEventListener {

	WebView webView;

	final String mimeType = "text/html";
	final String encoding = "utf-8";

	private String link = null;

	public EStarLink(Context context) {
		super(context);
	}

	public EStarLink(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void onNewIntent(Intent intent) {

		link = intent.getStringExtra("link");

		Log.i("EStarLink", "mLink = " + link);

	}

	@Override
	protected void onDetachedFromWindow() {
	}

	@Override
	protected void onAttachedToWindow() {

		if (isInEditMode())
			return;

		webView = (WebView) this.findViewById(R.id.ez_wvLink);

		webView.getSettings().setJavaScriptEnabled(true);

		try {
			// An exception thrown while loading is printed and otherwise ignored, so the view
			// stays attached with no page.
			webView.loadUrl(link);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onActivityResult(int inRequestCode, int inResultCode,
			Intent inData) {
	}
}

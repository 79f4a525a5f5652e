/*
 * Hosts a WebView child and fills it from the last intent given to onNewIntent: a url extra is
 * loaded as a page, otherwise a content extra is shown as HTML. The intent must be set before the
 * view is attached, because onAttachedToWindow reads it with no null check, and the layout must
 * contain the ViewIds.webView child.
 */
package com.ez08.support.control;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.ez08.support.ActivityEventListener;
import com.ez08.support.ViewIds;

public class EzWebView extends LinearLayout implements ActivityEventListener {
    WebView webView;
    private Intent intent;
    private WebViewClient webViewClient = new EzWebViewClient(this);

    public EzWebView(Context context) {
        super(context);
    }

    public EzWebView(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    @Override
    protected void onAttachedToWindow() {
        if (isInEditMode()) {
            return;
        }
        webView = (WebView) findViewById(ViewIds.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
        String url = intent.getStringExtra("url");
        // A url always wins over content; when both extras are missing nothing is loaded and the
        // WebView stays blank.
        if (url == null) {
            String content = intent.getStringExtra("content");
            if (content != null) {
                webView.loadData(content, "text/html", null);
            }
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode,
            Intent data) {
    }

    @Override
    public final void onNewIntent(Intent value) {
        // Only stores the intent; it takes effect at the next attach, not on a view already on
        // screen.
        intent = value;
    }
}

package com.ez08.support.control;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;
import com.ez08.support.view.Tools;

final class EzWebViewClient extends WebViewClient {
	final EzWebView webView;
	
	EzWebViewClient(EzWebView webView){
		this.webView = webView;
	}
	public final void onPageFinished(final WebView webView, final String url) {
		// 8 is View.GONE and 0 is View.VISIBLE. These act on the owning EzWebView, not on the
		// WebView parameter.
		Tools.setVisibility((View) this.webView, ViewIds.loadingView, 8);
	}
	
	public final void onPageStarted(final WebView webView, final String url, final Bitmap favicon) {
		Tools.setVisibility((View) this.webView, ViewIds.loadingView, 0);
	}
	
	public final void onReceivedError(final WebView webView, final int errorCode, final String description, final String failingUrl) {
		Tools.setVisibility((View) this.webView, ViewIds.loadingView, 8);
		// On error the inner webView is hidden too, when there is one.
		EzApp.showPrompt("无法获取数据");
		if (this.webView.webView != null) {
			this.webView.webView.setVisibility(8);
		}
	}
}

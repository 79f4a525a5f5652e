/*
 * Shows the owning EzWebView's loading indicator while a page loads and hides it when loading
 * finishes or fails. On a load error it also shows a prompt and hides the inner web view.
 */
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
		// These act on the owning EzWebView, not on the WebView parameter.
		Tools.setVisibility(this.webView, ViewIds.loadingView, View.GONE);
	}
	
	public final void onPageStarted(final WebView webView, final String url, final Bitmap favicon) {
		Tools.setVisibility(this.webView, ViewIds.loadingView, View.VISIBLE);
	}
	
	public final void onReceivedError(final WebView webView, final int errorCode, final String description, final String failingUrl) {
		Tools.setVisibility(this.webView, ViewIds.loadingView, View.GONE);
		EzApp.showPrompt("无法获取数据");
		// The inner webView field may be null, in which case only the indicator and the prompt
		// change. Nothing in this class makes the inner view visible again on a later page start.
		if (this.webView.webView != null) {
			this.webView.webView.setVisibility(View.GONE);
		}
	}
}

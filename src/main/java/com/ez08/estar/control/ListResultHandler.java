/*
 * Applies server replies to the collected-article list on the list's handler. Message 1 ends a
 * refresh that sent no request. Replies tagged 8018 carry the collection: they either fill the
 * list view's parallel id, title, text and publish-time arrays or put a "no collected articles"
 * message in its footer. Replies tagged 8098 carry one article and open the content layout with
 * it.
 */
package com.ez08.estar.control;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ez08.appname.app.R;
import com.ez08.support.EzApp;
import com.ez08.support.data2.Message2;
import com.ez08.support.data2.Request;
import com.ez08.support.view.Tools;
import com.ez08.support.view.Variant;

final class ListResultHandler extends Handler{
	final PullToRefreshListView listView;

	ListResultHandler(PullToRefreshListView listView) {
		this.listView = listView;
	}

	public final void handleMessage(Message m) {
		// The codes match those passed to RequestDispatcher.send by the list view and its click
		// listener.
		switch (m.what) {
		// refresh() sends this when it could not send a request (offline or no ssid), so the
		// header still leaves its refreshing state.
		case 1:
			listView.finishRefresh();
			break;
		case 8018:		//文章列表，从服务器加载
			Intent listIntent = Request.extractIntent(m);
			// A message without an intent is ignored, so the loading flag and the progress bar
			// stay as they were.
			if (listIntent != null) {
				// The reply ends the pending request, so the flag set by refresh() is cleared and
				// the spinner hidden before any branch runs.
				listView.loading = false;
				Tools.setVisibility(listView, R.id.progressBar, View.GONE);
				// A missing errno reads as 0.
				int errno = listIntent.getIntExtra("errno", 0);
				String error = listIntent.getStringExtra("error");
				Log.i("MyListView", "errno = " + errno);
				Log.i("MyListView", "error = " + error);
				Tools.packIntent(listIntent).toText();

				Log.i("MyListView", "Tools.intentToMessage(intent).description() = " + Tools.packIntent(listIntent).toText());
				
				Variant list = Tools.getSerializableParam(listIntent, "articles");
				
				// Only this errno together with this exact error string counts as an unverified
				// login. Other errors fall through to the list check.
				if (errno == 9
						&& error != null
						&& error.equals("身份还未验证")) {
					//跳转登录界面
					EzApp.showPrompt("身份还未验证，重新登录。");
					listView.showLogin();
				} else if (list != null) {
					Message2[] articles = list.asPacketArray();
					// errno 6 is treated like an empty list: the footer gets the message even if
					// articles came back.
					if (articles == null || errno == 6) {
    					TextView tv = new TextView(listView.getContext());
    					LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
    					tvParams.setMargins(8, 10, 8, 10);
    					tv.setLayoutParams(tvParams);
    					tv.setText("没有收藏文章信息");
    					tv.setTextSize(18.0f);
    					tv.getPaint().setFakeBoldText(true);
    					tv.setGravity(Gravity.CENTER_HORIZONTAL);

    					// Clearing first keeps at most this one message in the footer across
    					// repeated refreshes.
    					listView.footer.removeAllViews();
    					listView.footer.addView(tv);
    					
    					for (int j = 0; j < listView.footer.getChildCount(); j++) {
							TextView tempTv = (TextView)listView.footer.getChildAt(j);
							System.out.println("tv.getText() = " + tempTv.getText());
						}
					} else {
						int count = articles.length;
						Log.i("MyListView", "count = " + count);
						
						// All four arrays are replaced with new ones of the reply's length, so
						// index i in each refers to the same article. The click listener reads ids
						// and titles at row position minus one.
						listView.articleIds = new long[count];
						listView.articleTitles = new String[count];
						listView.articleTexts = new String[count];
						listView.articlePubTimes = new String[count];

						for (int i = 0; i < count; i++) {
							Intent ezIntent = Tools.buildIntent(articles[i]);
						
							// A missing id becomes 0, and missing strings stay null.
							long id = ezIntent.getLongExtra("id", 0);
							String title = ezIntent.getStringExtra("title");
							String text = ezIntent.getStringExtra("text");
							String pubtime = ezIntent.getStringExtra("pubtime");
							Log.i("MyListView", "ezIntent = " + ezIntent);
							Log.i("MyListView", "id = " + id);
							Log.i("MyListView", "title = " + title);
							Log.i("MyListView", "text = " + text);
							Log.i("MyListView", "pubtime = " + pubtime);
							
							listView.articleIds[i] = id;
							listView.articleTitles[i] = title;
							listView.articleTexts[i] = text;
							listView.articlePubTimes[i] = pubtime;
						}
						
					
						listView.finishRefresh();
					}
				} else {
					// A reply with no articles field at all gets the same footer message as an
					// empty list.
					TextView tv = new TextView(listView.getContext());
					LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
					tvParams.setMargins(8, 10, 8, 10);
					tv.setLayoutParams(tvParams);
					tv.setText("没有收藏文章信息");
					tv.setTextSize(18.0f);
					tv.getPaint().setFakeBoldText(true);
					tv.setGravity(Gravity.CENTER_HORIZONTAL);

					listView.footer.removeAllViews();
					listView.footer.addView(tv);
				}

				// This runs for every reply that carried an intent, setting the header back to
				// done and redrawing the adapter.
				listView.finishRefresh();
			}
			break;
		case 8098:		//按文章ID，从服务器加载
			Intent contentIntent = Request.extractIntent(m);
			if (contentIntent != null) {
				listView.loading = false;
				Tools.setVisibility(listView, R.id.progressBar, View.GONE);
				int errno = contentIntent.getIntExtra("errno", 0);
				String error = contentIntent.getStringExtra("error");
				Log.i("MyListView", "errno = " + errno);
				Log.i("MyListView", "error = " + error);
				
				// The outcome depends only on whether the reply holds an article.
				Variant article = Tools.getSerializableParam(contentIntent, "article");

				if (article != null) {
					// articleTitle was stored by the click that sent this request, so the screen
					// shows the tapped row's title.
					Intent op = new Intent("ez08.show.set.layout");
					
					//设置请求详情的标题
					op.putExtra("title", listView.articleTitle);

					//设置布局XML
					op.putExtra("layout", "estar_article_content.xml");
					op.putExtra("article", article);
					
					EzApp.dispatchToActivity(op);
				} else {
					EzApp.showPrompt("没有文章正文信息");
				}
			}
			break;
		default:
			// Any other message code is dropped.
			break;
		}
	}
}

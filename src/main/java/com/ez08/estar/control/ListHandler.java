/*
 * Processes messages for the push list on the thread that owns this handler. Message 1 only ends
 * the refresh. Message 8068 carries the article list: it fills four parallel arrays on the list,
 * or shows a footer notice when there is nothing to show. Message 8098 carries one article body
 * and passes it on to be shown with the page title saved when the item was tapped. A null reply
 * intent leaves the loading state unchanged.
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

final class ListHandler extends Handler {

	final PushListView list;

	ListHandler(PushListView list) {
		this.list = list;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			list.finishRefresh();
			break;
		case 8068:
			Intent intent = Request.extractIntent(message);
			if (intent == null)
				break;

			list.loading = false;
			Tools.setVisibility(list, R.id.progressBar, View.GONE);
			
			// A missing errno reads as 0.
			int errno = intent.getIntExtra("errno", 0);
			String error = intent.getStringExtra("error");
			Log.i("MyListView", "errno = " + errno);
			Log.i("MyListView", "error = " + error);
			// The text produced here is not used; the next line builds it again only for logging.
			Tools.packIntent(intent).toText();
			Log.i("MyListView", "Tools.intentToMessage(intent).description() = " + Tools.packIntent(intent).toText());
			
			Variant articles = Tools.getSerializableParam(intent, "articles");
			
			// Only errno 9 together with this exact error text leads to the prompt and the login
			// screen.
			if (errno == 9 && error != null && error.equals("身份还未验证")) {
				EzApp.showPrompt("身份还未验证，重新登录。");
				PushListView.showLogin();
			} else if (articles != null) {
				Message2[] messages = articles.asPacketArray();
				
				// A null packet array or errno 6 both count as an empty result.
				if (messages == null || errno == 6) {
					TextView tv = new TextView(list.getContext());
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
							LinearLayout.LayoutParams.WRAP_CONTENT, 1); 
					layoutParams.setMargins(8, 10, 8, 10);
					tv.setLayoutParams(layoutParams);
					tv.setText("没有推送文章信息");
					tv.setTextSize(18);
					tv.getPaint().setFakeBoldText(true);
					tv.setGravity(Gravity.CENTER_HORIZONTAL);						
					// Clearing the footer first means repeated replies replace the notice instead
					// of adding more copies of it.
					list.footerLayout.removeAllViews();
					list.footerLayout.addView(tv);
					
					for (int i = 0; i < list.footerLayout.getChildCount(); i++) {
						TextView tView = (TextView) list.footerLayout.getChildAt(i);
						System.out.println("tv.getText() = " + tView.getText());
					}
									
				} else {
					int count = messages.length;
					Log.i("MyListView", "count = " + count);
					// All four arrays are reallocated at the new count, replacing the previous
					// results. Index i refers to the same article in each array, which is what the
					// click handler relies on.
					list.articleIds = new long[count];
					list.titles = new String[count];
					list.texts = new String[count];
					list.pubtimes = new String[count];
					for (int i = 0; i < count; i++) {
						Intent ezIntent = Tools.buildIntent(messages[i]);
						// An article with no id is stored as 0.
						long id = ezIntent.getLongExtra("id", 0); 
						String title = ezIntent.getStringExtra("title");
						String text = ezIntent.getStringExtra("text");
						String pubtime = ezIntent.getStringExtra("pubtime");
						Log.i("MyListView", "ezIntent = " + ezIntent);
						Log.i("MyListView", "id = " + id);
						Log.i("MyListView", "title = " + title);
						Log.i("MyListView", "text = " + text);
						Log.i("MyListView", "pubtime = " + pubtime);
						list.articleIds[i] = id;
						list.titles[i] = title;
						list.texts[i] = text;
						list.pubtimes[i] = pubtime;
					}
					list.finishRefresh();
					
				}
			} else {
				TextView tv = new TextView(list.getContext());
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT, 1); 
				layoutParams.setMargins(8, 10, 8, 10);
				tv.setLayoutParams(layoutParams);
				tv.setText("没有推送文章信息");
				tv.setTextSize(18);
				tv.getPaint().setFakeBoldText(true);
				tv.setGravity(Gravity.CENTER_HORIZONTAL);						
				list.footerLayout.removeAllViews();
				list.footerLayout.addView(tv);
			}
			
			//显示文章列表
			list.finishRefresh();
			
			break;
		case 8098:
			intent = Request.extractIntent(message);
			if (intent == null)
				break;

			list.loading = false;
			Tools.setVisibility(list, R.id.progressBar, View.GONE);
			
			errno = intent.getIntExtra("errno", 0);
			error = intent.getStringExtra("error");
			Log.i("MyListView", "errno = " + errno);
			Log.i("MyListView", "error = " + error);
			
			// The single-article reply uses the key "article", while the list reply uses
			// "articles".
			articles = Tools.getSerializableParam(intent, "article");
			
			if (articles != null) {
				// Asks the activity to show the content layout, with the article attached and the
				// title saved at tap time.
				Intent cIntent = new Intent("ez08.show.set.layout");
				cIntent.putExtra("title", list.pageTitle);
				cIntent.putExtra("layout", "estar_article_content.xml");
				cIntent.putExtra("article", articles);
				EzApp.dispatchToActivity(cIntent);
			} else {
				EzApp.showPrompt("没有文章正文信息");
			}
			break;
		}
	}
}

/*
 * Handles request replies and local messages on the looper of the thread that built the list,
 * switching on msg.what. 8068 replaces the list's articles, 8088 appends to them, and 8098 opens
 * the article content layout. Message 1 only ends the refresh. A null intent from
 * Request.extractIntent skips its case entirely. A reply without an "articles" variant, or with no
 * packet array in it, puts a bold no-articles message in the list footer.
 */
package com.ez08.estar.control;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ez08.appname.app.R;
import com.ez08.support.EzApp;
import com.ez08.support.data2.Message2;
import com.ez08.support.data2.Request;
import com.ez08.support.view.Tools;
import com.ez08.support.view.Variant;

final class RefreshHandler extends Handler {
	final PullRefreshListView list;

	RefreshHandler(PullRefreshListView list) {
		this.list = list;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 8068:
			Intent intent = Request.extractIntent(msg);
			if (intent != null) {
				list.loading = false;
				Tools.setVisibility(list, R.id.progressBar,View.GONE);
				// errno and error are logged only; they do not change which branch runs.
				int errno = intent.getIntExtra("errno", 0);
				String error = intent.getStringExtra("error");
				Log.i("MyListView", "errno = " + errno);
				Log.i("MyListView", "error = " + error);
				Variant var = Tools.getSerializableParam(intent,
						"articles");
				if (var != null) {
					Message2[] packs = var.asPacketArray();
					
					// A missing packet array gets the same footer message as a missing variant.
					if(packs==null){
						TextView tv = new TextView(list.getContext());
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
						layoutParams.setMargins(8, 10, 8, 10); 
						tv.setLayoutParams(layoutParams);
						tv.setText("没有文章信息");
						tv.setTextSize(18);
						tv.getPaint().setFakeBoldText(true);
						tv.setGravity(Gravity.CENTER_HORIZONTAL);
						list.footerContainer.removeAllViews();
						list.footerContainer.addView(tv);
					}else{
						int size = packs.length;
					
					
						Log.i("MyListView", "count = " + size);
	
						// A zero-length array leaves the current articles untouched, so an empty
						// refresh does not blank the list.
						if (packs != null && size != 0) {
							
							// A refresh replaces the whole list, unlike 8088, which appends; the next
							// load more asks for the page after this first one again.
							list.articles.clear();
							list.page = 0;
							
							for (int i = 0; i < size; i++) {
								ArticleInfo ia = new ArticleInfo();
								// Each packet is turned into an Intent; id and reprint_count
								// default to 0 when absent.
								Intent ezIntent = Tools.buildIntent(packs[i]);
								long id = ezIntent.getLongExtra("id", 0);
								String title = ezIntent.getStringExtra("title");
								String text = ezIntent.getStringExtra("text");
								String link = ezIntent.getStringExtra("link");
								int reprint_count = ezIntent.getIntExtra("reprint_count", 0);
								String pubtime = ezIntent.getStringExtra("pubtime");
								String url = ezIntent.getStringExtra("image_link");
								
								Log.i("MyListView", "ezIntent = " + ezIntent);
								Log.i("MyListView", "id = " + id);
								Log.i("MyListView", "title = " + title);
								Log.i("MyListView", "text = " + text);
								Log.i("MyListView", "link = " + link);
								Log.i("MyListView", "reprint_count = " + reprint_count);
								Log.i("MyListView", "pubtime = " + pubtime);
								Log.i("MyListView", "image_link = " + url);
								
								ia.id = id;
								ia.title = title;
								ia.text = text;
								ia.pubTime = pubtime;
								// reprint_count is stored in flag, and pubtime fills both pubTime
								// and source.
								ia.flag = reprint_count;
								ia.source = pubtime;
								ia.url = url;
								list.articles.add(ia);
							}
						}
	
						list.finishRefresh();
					}
				} else {
					TextView tv = new TextView(list.getContext());
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
					layoutParams.setMargins(8, 10, 8, 10); 
					tv.setLayoutParams(layoutParams);
					tv.setText("没有文章信息");
					tv.setTextSize(18);
					tv.getPaint().setFakeBoldText(true);
					tv.setGravity(Gravity.CENTER_HORIZONTAL);
					list.footerContainer.removeAllViews();
					list.footerContainer.addView(tv);
				}
				// Runs even when nothing was loaded, so the header always leaves LOADING once a
				// reply arrives.
				list.finishRefresh();
				
			}
			break;
		// Same parsing as 8068, but with no clear and no page reset, so each page's packets are
		// added after the rows already shown.
		case 8088:
			Intent intent2 = Request.extractIntent(msg);
			if (intent2 != null) {
				list.loading = false;
				Tools.setVisibility(list, R.id.progressBar, View.GONE);
				int errno2 = intent2.getIntExtra("errno", 0);
				String error2 = intent2.getStringExtra("error");
				Log.i("MyListView", "errno = " + errno2);
				Log.i("MyListView", "error = " + error2);
				Variant var = Tools.getSerializableParam(intent2, "articles");
				if (var != null) {
					Message2[] packs = var.asPacketArray();
					
					if(packs==null){
						TextView tv = new TextView(list.getContext());
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
						layoutParams.setMargins(8, 10, 8, 10); 
						tv.setLayoutParams(layoutParams);
						tv.setText("没有文章信息");
						tv.setTextSize(18);
						tv.getPaint().setFakeBoldText(true);
						tv.setGravity(Gravity.CENTER_HORIZONTAL);
						list.footerContainer.removeAllViews();
						list.footerContainer.addView(tv);
					}else{
						int size = packs.length;
						Log.i("MyListView", "count = " + size);
	
						if (packs != null && size != 0) {
	
							for (int i = 0; i < size; i++) {
								ArticleInfo ia = new ArticleInfo();
								Intent ezIntent = Tools.buildIntent(packs[i]);
								long id = ezIntent.getLongExtra("id", 0);
								String title = ezIntent.getStringExtra("title");
								String text = ezIntent.getStringExtra("text");
								String link = ezIntent.getStringExtra("link");
								int reprint_count = ezIntent.getIntExtra("reprint_count", 0);
								String pubtime = ezIntent.getStringExtra("pubtime");
								String url = ezIntent.getStringExtra("image_link");
								
								Log.i("MyListView", "ezIntent = " + ezIntent);
								Log.i("MyListView", "id = " + id);
								Log.i("MyListView", "title = " + title);
								Log.i("MyListView", "text = " + text);
								Log.i("MyListView", "link = " + link);
								Log.i("MyListView", "reprint_count = " + reprint_count);
								Log.i("MyListView", "pubtime = " + pubtime);
								Log.i("MyListView", "image_link = " + url);
	
								ia.id = id;
								ia.title = title;
								ia.text = text;
								ia.pubTime = pubtime;
								ia.flag = reprint_count;
								ia.source = pubtime;
								ia.url = url;
								list.articles.add(ia);
							}
						}
	
						list.finishRefresh();
					}
				} else {
					TextView tv = new TextView(list.getContext());
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
					layoutParams.setMargins(8, 10, 8, 10); 
					tv.setLayoutParams(layoutParams);
					tv.setText("没有文章信息");
					tv.setTextSize(18);
					tv.getPaint().setFakeBoldText(true);
					tv.setGravity(Gravity.CENTER_HORIZONTAL);
					list.footerContainer.removeAllViews();
					list.footerContainer.addView(tv);
				}
				list.finishRefresh();
			}
			break;
		// The "article" variant is passed on as is to the content layout, with the channel name as
		// its title.
		case 8098:
			Intent intent3 = Request.extractIntent(msg);
			if (intent3 != null) {
				list.loading = false;
				Tools.setVisibility(list, R.id.progressBar,	View.GONE);
				int errno3 = intent3.getIntExtra("errno", 0);
				String error3 = intent3.getStringExtra("error");
				Log.i("MyListView", "errno = " + errno3);
				Log.i("MyListView", "error = " + error3);	
				Variant var3 = Tools.getSerializableParam(intent3, "article");
				if (var3 != null) {
					Intent i = new Intent("ez08.show.set.layout");
					i.putExtra("title", list.channelName);// title
					i.putExtra("layout", "estar_article_content.xml");// 要打开的layout
					i.putExtra("article", var3);
					EzApp.dispatchToActivity(i);
				}else{
					// A reply without an article gives only a prompt; the list state is left as it
					// was.
					EzApp.showPrompt("没有文章正文信息");
				}
			}
			break;
		// Posted by refreshArticles when it sends nothing, so the header still returns to DONE.
		case 1:
			list.finishRefresh();
			break;
		}
	}

}

/*
 * Receives replies to an article's favorite requests: add (8024), cancel (8026) and status query
 * (8028). Each reply first clears the content's requesting state and hides its progress bar, then
 * passes the reply intent to the matching EStarArticleContent handler.
 */
package com.ez08.estar.control;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ez08.appname.app.R;
import com.ez08.support.data2.Request;

final class ArticleContentHandler  extends Handler {

	final EStarArticleContent content;
	 
	ArticleContentHandler(EStarArticleContent content){
		this.content = content;
	}
	
	public final void handleMessage(Message msg)
	{
		Intent intent = Request.extractIntent(msg);

		// A message without an extractable intent is dropped, leaving the progress bar shown and
		// the requesting state unchanged.
		if (intent != null) {

			if (intent != null) {
				boolean result = intent.getBooleanExtra("result", false);
			}

			switch (msg.what) {

			case 8024:
				
				EStarArticleContent.resetRequesting(content);
				
				com.ez08.support.view.Tools.setVisibility(content,R.id.progressBar, View.GONE);
				EStarArticleContent.handleCollectResult(content, intent);
				break;
				
			case 8026:
			
				EStarArticleContent.resetRequesting(content);
				com.ez08.support.view.Tools.setVisibility(content, R.id.progressBar, View.GONE);
				EStarArticleContent.handleCollectCancelResult(content, intent);
				break;
				
			case 8028:
				
				EStarArticleContent.resetRequesting(content);
				com.ez08.support.view.Tools.setVisibility(content,R.id.progressBar, View.GONE);
				EStarArticleContent.handleFavoritedResult(content, intent);
				break;
				
			}
		}

	}
			
}

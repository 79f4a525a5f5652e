/*
 * On a reply to message 8001, marks the comment list loaded and stores the "list" extra in the
 * static comments field. It then clears the container and redraws the comments. Any non-null reply
 * refreshes the empty state; a null reply is ignored.
 */
package com.ez08.support.control;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ez08.support.data2.Request;
import com.ez08.support.view.Tools;

final class EzCommentListHandler extends Handler {
	final EzCommentList commentList;

	EzCommentListHandler(EzCommentList commentList) {
		this.commentList = commentList;
	}

	public final void handleMessage(Message msg) {
		Intent intent = Request.extractIntent(msg);
		if (intent != null) {
			switch (msg.what) {
			case 8001:
				EzCommentList.markLoaded(commentList);
				EzCommentList.comments = Tools.getSerializableParam(intent,
						"list");
				commentList.container.removeAllViews();
				commentList.showComments(EzCommentList.comments);
			}
			// Runs for every message code once the intent is non-null, not only for 8001.
			commentList.showEmptyState();
		}
	}
}

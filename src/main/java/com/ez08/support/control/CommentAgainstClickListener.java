/*
 * Records an "against" vote on a comment. The clicked view's tag holds the comment id, and an
 * operate request is sent with no callback. The view's own text, which must be an integer count,
 * is then raised by one without waiting for a reply.
 */
package com.ez08.support.control;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ez08.support.data2.RequestDispatcher;

final class CommentAgainstClickListener implements View.OnClickListener {
	final EzCommentList commentList;

	CommentAgainstClickListener(EzCommentList commentList) {
		this.commentList = commentList;
	}

	public final void onClick(View v) {
		String commentId = (String) v.getTag();
		Intent intent = new Intent("ez08.cs.comment.operate");
		intent.putExtra("comid", commentId);
		intent.putExtra("operate", "against");
		RequestDispatcher.sendWithRecall(intent, null, false);
		String text = (String) ((TextView) v).getText();
		// Example: text "7" becomes "8"; text that is not an integer throws NumberFormatException
		// here.
		text = Integer.parseInt(text) + 1 + "";
		((TextView) v).setText(text);
	}
}

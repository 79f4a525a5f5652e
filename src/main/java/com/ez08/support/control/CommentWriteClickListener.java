/*
 * Opens the comment editor for the id and type last stored in EzCommentList's static fields,
 * ignoring both the clicked view and the held list.
 */
package com.ez08.support.control;

import android.view.View;

final class CommentWriteClickListener implements View.OnClickListener{
	final EzCommentList commentList;
	CommentWriteClickListener(EzCommentList commentList)
	{
		this.commentList=commentList;
	}
	public void onClick(View v) {
		EzCommenter.openCommenter(EzCommentList.lastBid, EzCommentList.lastType);		
	}
}

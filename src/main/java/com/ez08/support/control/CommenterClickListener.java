/*
 * Sends a new comment from the editor's send button. It reads the input text and shows a prompt if
 * it is empty. Otherwise it posts the text with the editor's type and id, then dispatches a
 * go-back intent. Clicks on other view ids are ignored.
 */
package com.ez08.support.control;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;
import com.ez08.support.data2.RequestDispatcher;

final class CommenterClickListener implements View.OnClickListener {
	final EzCommenter commenter;

	CommenterClickListener(EzCommenter commenter) {
		this.commenter = commenter;
	}

	public final void onClick(View v) {
		int clickId = v.getId();
		if (clickId == ViewIds.commentSend) {
			EditText editText = (EditText) commenter.findViewById(ViewIds.commentInput);
			String text = editText.getText().toString();
			// Only the exact empty string counts as empty here; text made of spaces is sent.
			if (text == null || text.equalsIgnoreCase("")) {
				EzApp.showPrompt("点评内容不能为空");
			} else {
				Intent intent = new Intent("ez08.cs.comment");
				intent.putExtra("type", commenter.commentType);
				intent.putExtra("id", commenter.commentId);
				intent.putExtra("text", text);
				RequestDispatcher.sendWithRecall(intent, null, false);
				EzApp.dispatchShowIntent(new Intent("ez08.show.goback"));
			}
		}
	}
}

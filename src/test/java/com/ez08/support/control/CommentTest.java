/*
 * Tests a provider's comment list and the comment writer against the test server's data. The page
 * is shown for provider 101. The test finds each comment's row through its text view's parent,
 * then votes support and against. Each vote must update on screen at once and later in the
 * server's stored counts, which count() reads. An empty comment is refused by a dialog. A written
 * one returns to a new list page that shows the comment under the logged-in user's name.
 */
package com.ez08.support.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ez08.appname.app.R;
import com.ez08.estar.Screen;
import com.ez08.estar.ServerTest;
import com.ez08.estar.app.SMActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A provider's comments with their votes, and writing one. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest extends ServerTest {

	/** The shown comment whose text is this. */
	static View row(View list, String text) {
		// Walks every view under the list and returns the parent of the matching text view, so
		// sibling vote views can be found from it. It fails the test with the text when no row
		// matches.
		for (View v : Screen.views(list)) {
			if (v.getId() == R.id.comment_text && text.equals(((TextView) v).getText().toString())) {
				return (View) v.getParent();
			}
		}
		throw new AssertionError("no comment " + text);
	}

	static int count(String comid, String operate) throws Exception {
		// Reads the counts the server keeps, not the screen. It returns -1 for an unknown comid,
		// so a polling check on it simply stays false.
		JSONArray comments = server.data.getJSONObject("companies").getJSONArray("comments");
		for (int i = 0; i < comments.length(); i++) {
			if (comments.getJSONObject(i).getString("comid").equals(comid)) {
				return comments.getJSONObject(i).getInt(operate);
			}
		}
		return -1;
	}

	@Test
	public void commentsVotesAndANewComment() throws Exception {
		SMActivity a = Session.start("13800000001", "123456");
		Session.show("comment_list.xml", new Intent().putExtra("type", "bid").putExtra("id", "101"));
		EzCommentList list = Screen.waitForPage(a, EzCommentList.class);
		Screen.waitFor("comments", () -> Screen.texts(list).contains("服务很周到"));
		assertTrue(Screen.texts(list).containsAll(java.util.Arrays.asList("李四", "价格偏高", "王五")));
		assertEquals(View.GONE, list.findViewById(R.id.loading_progress).getVisibility());

		TextView support = (TextView) row(list, "服务很周到").findViewById(R.id.comment_support);
		assertEquals("5", support.getText().toString());
		// The count shown rises from 5 to 6 straight after the click, before the server has stored
		// it.
		support.performClick();
		assertEquals("6", support.getText().toString());
		TextView against = (TextView) row(list, "价格偏高").findViewById(R.id.comment_against);
		against.performClick();
		assertEquals("4", against.getText().toString());
		// Both votes are polled on the server side, because they reach it after the screen has
		// already changed.
		Screen.waitFor("votes kept", () -> count("c1", "support") == 6 && count("c2", "against") == 4);

		list.findViewById(R.id.write_comment).performClick();
		EzCommenter writer = Screen.waitForPage(a, EzCommenter.class);
		// With the input still empty, sending opens a dialog instead of leaving the writer, so the
		// dialog is dismissed before typing.
		writer.findViewById(R.id.send_comment).performClick();
		Screen.waitFor("empty text refused", () -> Screen.dialogTexts().contains("点评内容不能为空"));
		Screen.press(DialogInterface.BUTTON_POSITIVE);
		((EditText) writer.findViewById(R.id.comment_input)).setText("师傅手艺不错");
		writer.findViewById(R.id.send_comment).performClick();

		// After a successful send a new list page comes up. It must show the new comment, its
		// author and the comments from before.
		EzCommentList again = Screen.waitForPage(a, EzCommentList.class);
		Screen.waitFor("new comment", () -> Screen.texts(again).contains("师傅手艺不错"));
		assertTrue(Screen.texts(again).contains("张三"));
		assertTrue(Screen.texts(again).contains("服务很周到"));
	}
}

/*
 * Launches SMActivity with an ez08.cs.message intent and checks that the message app frame, its
 * conversation list and the 消息列表 text appear.
 */
package com.ez08.estar.app;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ez08.estar.Screen;
import com.ez08.estar.ServerTest;
import com.ez08.support.control.InfoList;
import com.ez08.support.control.SampleAppFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher opened on ez08.cs.message shows the message app. */
@RunWith(RobolectricTestRunner.class)
public class MessageAppTest extends ServerTest {

	@Test
	public void messageIntentOpensTheMessageApp() throws Exception {
		SMActivity a = Robolectric.buildActivity(SMActivity.class, new Intent("ez08.cs.message")).setup().get();
		// Screen.views includes hidden views, so these waits only need the frame and the list to
		// exist; the text check below needs them visible.
		Screen.waitFor("message app", () -> Screen.views(a.getWindow().getDecorView()).stream()
				.anyMatch(v -> v instanceof SampleAppFrame));
		Screen.waitFor("conversation list", () -> Screen.views(a.getWindow().getDecorView()).stream()
				.anyMatch(v -> v instanceof InfoList));
		assertTrue(Screen.texts(a).contains("消息列表"));
	}
}

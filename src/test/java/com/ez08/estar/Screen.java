/*
 * Every helper is static and works on the Robolectric main looper. home and login drive the login
 * page, and waitFor and settle advance both real time and the looper clock in 10 ms steps. views,
 * texts, dialog and dialogTexts let tests assert on what shows, and savePng lays the window out at
 * a fixed 480×800 and draws it with any front dialog. Every wait shares one limit, so a slow step
 * anywhere surfaces as one "timed out waiting for" assertion.
 */
package com.ez08.estar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ez08.appname.app.R;
import com.ez08.estar.app.SMActivity;
import com.ez08.support.data2.NetworkState;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Drives the app as the host would: runs the main looper, reads and touches what shows. */
public final class Screen {

	/** Launches the app and logs in to the news portal; returns once the home shows. */
	public static SMActivity home(String acc, String pass) throws Exception {
		return home(Robolectric.buildActivity(SMActivity.class), acc, pass).get();
	}

	/** The same, for a test that drives the app through its controller (new intents, pause, destroy). */
	public static ActivityController<SMActivity> home(ActivityController<SMActivity> app, String acc, String pass)
			throws Exception {
		SMActivity a = app.setup().get();
		// The login page shows only after the start-up checks finish, so et_acc is the sign it is
		// ready; above_pager then marks the home.
		waitFor("login page", () -> a.findViewById(R.id.et_acc) != null);
		login(a, acc, pass);
		waitFor("home", () -> a.findViewById(R.id.above_pager) != null);
		return app;
	}

	/** Fills in the login page and taps 登录 once the server link is up. */
	public static void login(Activity a, String acc, String pass) throws Exception {
		((EditText) a.findViewById(R.id.et_acc)).setText(acc);
		((EditText) a.findViewById(R.id.et_pass)).setText(pass);
		// Offline, the login button only prompts; the link comes up on its own thread.
		waitFor("link", () -> NetworkState.state == 2);
		a.findViewById(R.id.login_btn).performClick();
	}

	/** The page the frame shows (the child of sys_frame). */
	public static View page(Activity a) {
		ViewGroup frame = (ViewGroup) a.findViewById(R.id.sys_frame);
		// Returns null for an empty frame, which waitForPage's isInstance check treats as "not
		// yet".
		return frame.getChildCount() == 0 ? null : frame.getChildAt(0);
	}

	/** Waits until the frame shows a page of this class. */
	@SuppressWarnings("unchecked")
	public static <T> T waitForPage(Activity a, Class<T> type) throws Exception {
		waitFor(type.getSimpleName(), () -> type.isInstance(page(a)));
		// No looper step runs between the wait's last check and this read, so this is the page the
		// wait saw.
		return (T) page(a);
	}

	/** Runs the main looper (and the clock) until done, or fails after the timeout. */
	public static void waitFor(String what, Callable<Boolean> done) throws Exception {
		// Runs at most 1000 rounds: about 10 s of real sleep for the app's own threads plus 10 s
		// of looper time. The condition is checked before the first step, so a state that is
		// already true returns at once.
		for (int i = 0; i < 1000; i++) {
			if (done.call()) {
				return;
			}
			// The real sleep lets background threads such as network and loaders make progress.
			// idleFor then runs the main-thread messages due within the next 10 ms.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Waits until the latest toast shows this text. */
	public static void waitForToast(String text) throws Exception {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Runs the main looper for a while. */
	public static void settle(int millis) throws Exception {
		// Runs millis / 10 rounds, so settle(300) makes 30 steps and any value under 10 makes
		// none.
		for (int i = 0; i < millis / 10; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/** All views of a tree, depth first. */
	public static List<View> views(View v) {
		List<View> out = new ArrayList<View>();
		// The root comes first and hidden views are included, unlike texts.
		out.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(views(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/** The shown texts of a view tree, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// An INVISIBLE or GONE view drops its whole subtree, and empty text views add nothing, so
		// the list holds only what a user could read.
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	public static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** The dialog in front, or null. */
	public static Dialog dialog() {
		// Only the latest dialog is looked at. If it has been dismissed while an older one still
		// shows, this returns null.
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The texts of the dialog in front (title, message, buttons), empty when none shows. */
	public static List<String> dialogTexts() {
		Dialog d = dialog();
		return d == null ? new ArrayList<String>() : texts(d.getWindow().getDecorView());
	}

	/** Presses a button of the alert dialog in front. */
	public static void press(int which) {
		((AlertDialog) dialog()).getButton(which).performClick();
	}

	/** Draws the activity (and the dialog in front) into a PNG file. */
	public static void savePng(Activity a, String path) throws IOException {
		int w = 480, h = 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		draw(a.getWindow().getDecorView(), canvas, w, h);
		Dialog d = dialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			// The dialog gets 90% of the width (432 of 480 px) and at most the full height. w / 20
			// = 24 px on each side centres it, and a 300 px tall dialog starts at (800 − 300) / 2
			// = 250.
			dv.measure(View.MeasureSpec.makeMeasureSpec(w * 9 / 10, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
			dv.layout(0, 0, dv.getMeasuredWidth(), dv.getMeasuredHeight());
			canvas.save();
			canvas.translate(w / 20, (h - dv.getMeasuredHeight()) / 2);
			dv.draw(canvas);
			canvas.restore();
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void draw(View v, Canvas canvas, int w, int h) {
		// The window is measured EXACTLY at the bitmap size, so its layout matches the PNG
		// whatever screen is emulated.
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
		v.draw(canvas);
	}
}

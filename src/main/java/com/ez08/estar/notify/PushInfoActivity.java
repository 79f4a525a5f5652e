/*
 * Shows one pushed article: setIntent unpacks the article from the launching intent, fills the
 * header views, splits the body into text blocks and images, and asks the server whether the
 * article is in the user's favorites. Replies arrive through handler (a PushInfoHandler) and
 * clicks through clickListener (a PushInfoClickListener); both call back into the package-visible
 * fields and methods here. The favorite state lives in the static collectStatus, so it is shared
 * with those helpers and with every other instance, and the button texts follow it.
 */
package com.ez08.estar.notify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ez08.appname.app.R;
import com.ez08.support.EzApp;
import com.ez08.support.data2.NetworkState;
import com.ez08.support.data2.RequestDispatcher;
import com.ez08.support.view.Tools;
import com.ez08.support.view.Variant;

public class PushInfoActivity extends Activity {
	private TextView titleView;
	private TextView origsrcView;
	private TextView pubtimeView;
	TextView favoritedView;
	Button collectButton;
	private Button linkButton;
	private LinearLayout contentLayout;
	ProgressBar progressBar;
	/**
	 * Holds only the most recently started image task; each loadImage call replaces it.
	 */
	private ImageLoadTask imageTask;

	long articleId = 0;
	private String title = null;
	String link = null;
	private int reprintCount = 0;
	private String pubtime = null;
	private String origsrc = null;
	private String text = null;
	private String mark = null;
	/**
	 * Set when a favorites request is sent, and cleared by PushInfoHandler when any of the three
	 * replies arrives.
	 */
	boolean collecting = false;

	private View.OnClickListener clickListener = new PushInfoClickListener(this);
	Handler handler = new PushInfoHandler(this);

	/**
	 * Starts a new download for one view; the URL must already be in the view's tag. The string
	 * passed to execute is ignored by ImageLoadTask.
	 */
	void loadImage(ImageView imageView) {
		imageTask = new ImageLoadTask(this);
		imageTask.imageView = imageView;
		imageTask.execute("");
	}

	/**
	 * Turns the article body into a column of TextViews and ImageViews in contentLayout, in
	 * document order. A null or empty body adds nothing.
	 */
	private void renderContent(String content) {
		if (content == null) {
			return;
		}
		if (content.length() == 0) {
			return;
		}
		// Each single \r or \n becomes a break followed by two full-width spaces as a paragraph
		// indent; the next two replacements drop that indent where it sits directly before an <img
		// tag or directly after a closing ">.
		String text = "\r\n　　";
		text += content.replaceAll("[\\r\\n]", "\r\n　　")
				.replaceAll("[\\r\\n]　　<img", "<img").replaceAll("\">[\\r\\n]　　", "\">");
		String img = null;
		// Each pass cuts off the text before the next tag and the tag itself; when no complete tag
		// is left, the remainder becomes the last TextView and the loop stops. Example: for text
		// X<img src="p.png">Y, imgBegin is 1, the URL is read from index 11 up to imgEnd 16, X
		// becomes a TextView, the image view follows, and Y is handled by the next pass.
		while (text != null && text.length() > 0) {
			int imgBegin = text.indexOf("<img");
			int imgEnd= text.indexOf("\">", imgBegin);
			if (imgBegin == -1 || imgEnd == -1) {
				TextView textView = new TextView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				params.setMargins(8, 10, 8, 10);
				textView.setLayoutParams(params);
				textView.setText(text);
				textView.setTextSize(18);
				textView.setLineSpacing(3.4f, 1.2f);
				contentLayout.addView(textView);
				break;
			}
			String txt = text.substring(0, imgBegin);

			// Ten is the length of <img src=" ; a tag shorter than that keeps img from the
			// previous tag, or null on the first.
			if (imgBegin + 10 <= imgEnd) {
				// skip the leading <img src=" to get the image url
				img = text.substring(imgBegin + 10, imgEnd);
			}

			text = text.substring(imgEnd + 2);
			if (imgBegin > 0) {
				TextView textView = new TextView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				params.setMargins(8, 10, 8, 10);
				textView.setLayoutParams(params);
				textView.setText(txt);
				textView.setTextSize(18);
				textView.setLineSpacing(3.4f, 1.2f);
				contentLayout.addView(textView);
			}
			ImageView imageView = new ImageView(this);
			// The tip drawable shows until ImageLoadTask replaces it; the tag carries the URL for
			// this download and for a later click, which reloads it through PushInfoClickListener.
			imageView.setImageResource(R.drawable.tip);
			imageView.setTag(img);
			imageView.setOnClickListener(clickListener);
			loadImage(imageView);
			contentLayout.addView(imageView);
		}
	}

	/**
	 * Static, so the status text from the last server reply is shared by every instance. Each
	 * article read clears it until its own reply. Only "文章未收藏" and "文章已收藏" change the
	 * button text.
	 */
	static String collectStatus = null;
	static String ssid;

	/**
	 * Sends the 8028 favorites query for articleId, whose reply PushInfoHandler turns into
	 * collectStatus. Nothing happens unless NetworkState.state is 2; with no stored ssid the login
	 * layout is shown instead.
	 */
	final void queryFavorited() {
		if (NetworkState.state == 2) {
			ssid = EzApp.settings.getString("estar_user_ssid", "");
			if (ssid != null && !ssid.equals("")) {
				Intent intent = new Intent("ez08.estar.favorited.q");
				intent.putExtra("ssid", ssid);
				intent.putExtra("aid", articleId);
				RequestDispatcher.send(intent, handler, 8028, 0, true, false);
				collecting = true;
			} else {
				showLoginPage();
			}
		}
	}

	/**
	 * Asks EzApp to show the estar_login.xml layout; also used by the click listener and by the
	 * handler when the server reports an unverified identity.
	 */
	static void showLoginPage() {
		Intent intent = new Intent("ez08.show.set.layout");
		intent.putExtra("layout", "estar_login.xml");
		EzApp.dispatchShowIntent(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.estar_push_content);

		// All view setup is done in setIntent, so onCreate routes the launching intent through it.
		setIntent(getIntent());
	}

	@Override
	public void setIntent(Intent newIntent) {
		// Reads the serialized "article" packet; when it is missing or cannot be built into an
		// intent, the fields keep their previous values (defaults on a fresh instance) and the
		// views are still bound.
		Variant vt = Tools.getSerializableParam(newIntent, "article");
		if (vt != null) {
			Intent articleIntent = Tools.buildIntent(vt.asPacket());
			Log.i("PushInfoActivity", "articleIntent = " + articleIntent);
			if (articleIntent != null) {
				articleId = articleIntent.getLongExtra("id", 0);
				title = articleIntent.getStringExtra("title");
				link = articleIntent.getStringExtra("link");
				reprintCount = articleIntent.getIntExtra("reprint_count", 0);
				pubtime = articleIntent.getStringExtra("pubtime");
				origsrc = articleIntent.getStringExtra("origsrc");
				text = articleIntent.getStringExtra("text");
				mark = articleIntent.getStringExtra("mark");

				// Cleared before the query so a status left by another article is not shown for
				// this one.
				collectStatus = null;
				queryFavorited();

				Log.i("PushInfoActivity", "id = " + articleId);
				Log.i("PushInfoActivity", "title = " + title);
				Log.i("PushInfoActivity", "link = " + link);
				Log.i("PushInfoActivity", "reprint_count = " + reprintCount);
				Log.i("PushInfoActivity", "pubtime = " + pubtime);
				Log.i("PushInfoActivity", "origsrc = " + origsrc);
				Log.i("PushInfoActivity", "text = " + text);
				Log.i("PushInfoActivity", "mark = " + mark);
			}
		}
		titleView = (TextView) findViewById(R.id._title);
		titleView.setText(title);
		origsrcView = (TextView) findViewById(R.id._origsrc);
		origsrcView.setText(origsrc);
		pubtimeView = (TextView) findViewById(R.id._pubtime_count);
		// Example: pubtime "P" with reprintCount 3 shows "P  3篇转载"; with 0 only "P" is shown.
		if (reprintCount > 0)
			pubtimeView.setText(new StringBuilder().append(pubtime).append(
					"  ").append(reprintCount).append("篇转载").toString());
		else
			pubtimeView.setText(pubtime);
		contentLayout = (LinearLayout) findViewById(R.id.ez_llText);
		renderContent(text);
		// 收藏
		favoritedView = (TextView) findViewById(R.id.tvFavorited);
		collectButton = (Button) findViewById(R.id.collection);
		collectButton.setOnClickListener(clickListener);
		// Only the two known status strings change the label and button; any other value leaves
		// the layout's texts.
		if (collectStatus != null && collectStatus.equals("文章未收藏")) {
			favoritedView.setText(collectStatus);
			collectButton.setText("点击设置收藏文章");
		} else if (collectStatus != null && collectStatus.equals("文章已收藏")) {
			favoritedView.setText(collectStatus);
			collectButton.setText("点击取消收藏文章");
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder(favoritedView
				.getText());
		// 设置下划线
		ssb.setSpan(new UnderlineSpan(), 0, 5,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		favoritedView.setText(ssb);
		linkButton = (Button) findViewById(R.id.link);
		linkButton.setOnClickListener(clickListener);
	}
}

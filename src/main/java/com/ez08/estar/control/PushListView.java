/*
 * A ListView with a pull-to-refresh header and a message footer that loads the user's pushed
 * articles. The header is measured once and hidden by a negative top padding. Touch moves drive a
 * four-state header whose padding follows half the drag, and releasing past the header height
 * starts a refresh through RefreshTrigger. Articles are requested on every attach with the stored
 * ssid, and replies go to ListHandler through handler. PushListAdapter reads the titles, texts and
 * pubtimes arrays, and finishRefresh returns the header to idle and redraws the rows.
 */
package com.ez08.estar.control;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ez08.appname.app.R;
import com.ez08.estar.image.ImageLoader;
import com.ez08.support.EzApp;
import com.ez08.support.data2.NetworkState;
import com.ez08.support.data2.RequestDispatcher;
import com.ez08.support.view.Tools;

import java.util.ArrayList;
import java.util.Date;

/**
 * 定义ListView控件，支持下拉列表刷新
 */
public final class PushListView extends ListView implements
		AbsListView.OnScrollListener {

	/**
	 * Kept for the adapter, which builds its placeholder TextView on it.
	 */
	Context context;

	private LinearLayout headerView;
	private TextView tipsText;
	private TextView lastUpdatedText;
	private ImageView arrowImage;
	public ProgressBar progressBar;
	/**
	 * Holds only messages; the adapter replaces its contents with the no-articles text.
	 */
	LinearLayout footerLayout;

	private RotateAnimation flipUpAnimation;
	private RotateAnimation flipDownAnimation;

	private LayoutInflater inflater;

	/**
	 * needsFlip is set on entering state 0. allowHeaderReset false lets onScroll snap back to the
	 * header.
	 */
	private boolean ready, touchStarted, needsFlip, allowHeaderReset;

	/**
	 * Header states are 0 release-to-refresh, 1 pulling, 2 refreshing and 3 idle. Touch handling
	 * treats 4 like 2.
	 */
	private int state;

	/**
	 * touchStartY is the y where pull tracking began; headerHeight is the header's measured
	 * height, used both to hide it and as the pull threshold in half-drag units.
	 */
	private int touchStartY, headerHeight;

	/**
	 * Written only by onScroll, in list positions that count the header and footer.
	 */
	private int visibleCount;
	private int firstVisible;
	private int lastVisible;

	private PushListAdapter articleAdapter;

	ImageLoader imageLoader = new ImageLoader();

	private RefreshCallback refreshCallback;

	ArrayList items = new ArrayList();

	private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(
			this);

	int selectedPosition = -1;

	String pageTitle;

	/**
	 * Set when a request is sent.
	 */
	boolean loading = false;

	private GestureDetector gestureDetector;

	/**
	 * Target of request replies and of message 1, both from requestArticleList.
	 */
	Handler handler = new ListHandler(this);

	
	AbsListView.OnScrollListener scrollListener = new ScrollLoadListener(this);
	
	String userSsid;
	/**
	 * Parallel arrays the adapter reads at the same row position; only titles decides the row
	 * count.
	 */
	long[] articleIds;
	String[] titles;
	String[] texts;
	String[] pubtimes;

	
	public PushListView(Context context) {
		super(context);

		this.context = context;

		// The detector's answer is used only in onInterceptTouchEvent.
		this.gestureDetector = new GestureDetector(new PushScrollGestureListener(this));

		setFadingEdgeLength(0);

		footerLayout = new LinearLayout(context);

		inflater = LayoutInflater.from(context);
		headerView = (LinearLayout) inflater.inflate(
				R.layout.pulllist_head, null);

		arrowImage = (ImageView) headerView
				.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headerView
				.findViewById(R.id.head_progressBar);
		tipsText = (TextView) headerView.findViewById(R.id.head_tipsTextView);
		lastUpdatedText = (TextView) headerView
				.findViewById(R.id.head_lastUpdatedTextView);
		// measure the header so its height is known before it is hidden
		ViewGroup.LayoutParams lp = headerView.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Width is measured against a parent size of 0. Height is exact only for a fixed positive
		// height, otherwise unspecified, which yields the content's natural height.
		int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
		int lpHeight = lp.height;
		int heightSpec;
		if (lpHeight > 0)
			heightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
					View.MeasureSpec.EXACTLY);
		else
			heightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		// The header has not been laid out yet, so it is measured here; without this, headerHeight
		// would be 0 and the negative padding would hide nothing.
		headerView.measure(widthSpec, heightSpec);

		headerHeight = headerView.getMeasuredHeight();

		// A top padding of minus the header height slides it fully out of view. Padding 0 shows
		// all of it.
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();

		// The header is not selectable and sits at position 0, so data rows start at position 1.
		addHeaderView(headerView, null, false);

		setOnScrollListener(this);
		// ListView keeps a single scroll listener: scrollListener replaces this view as the
		// registered one and hands each scroll position back to it.
		setOnScrollListener(scrollListener);

		// Pivot type 1 is relative to self, so the arrow turns about its centre. fillAfter keeps
		// the final angle.
		this.flipUpAnimation = new RotateAnimation(0F, -180F, RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF,
				0.5F);
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		// 250 ms for the turn to release-to-refresh; the turn back uses 200 ms.
		flipUpAnimation.setDuration(250L);
		flipUpAnimation.setFillAfter(true);

		this.flipDownAnimation = new RotateAnimation(-180F, 0F, RotateAnimation.RELATIVE_TO_SELF, 0.5F,
				RotateAnimation.RELATIVE_TO_SELF, 0.5F);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(200L);
		flipDownAnimation.setFillAfter(true);

		// The view starts idle with the header hidden.
		state = 3;

		// ready stays false during setup and turns true only once the adapter and callback exist.
		ready = false;

		// The snap in onScroll stays off until a pull is pushed back above its start.
		allowHeaderReset = true;
		
		setOnItemClickListener(itemClickListener);
		// The footer only holds messages, so like the header it is no item to click.
		addFooterView(footerLayout, null, false);

		Context appContext = EzApp.appContext;
		
		// The adapter reads arrays that are still null here; its getCount treats null titles as
		// zero rows.
		articleAdapter = new PushListAdapter(this);
		String firstLine = getResources().getString(R.string.updating)
				+ (new Date()).toLocaleString();

		lastUpdatedText.setText(firstLine);

		// Header and footer were added before the adapter, so ListView wraps the adapter with
		// them.
		super.setAdapter(articleAdapter);

		refreshCallback = new RefreshTrigger(this);

		ready = true;
	}

	/**
	 * Asks the app to show the login layout; requestArticleList calls it when no ssid is stored.
	 */
	static void showLogin() {
		Intent d = new Intent("ez08.show.set.layout");
		d.putExtra("layout", "estar_login.xml");
		EzApp.dispatchShowIntent(d);
	}
	
	/**
	 * Applies the header look for the current state. Any state outside 0 to 3 leaves the header
	 * unchanged.
	 */
	private void updateHeaderState() {
		switch (state) {
		case 0:
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsText.setVisibility(View.VISIBLE);
			lastUpdatedText.setVisibility(View.VISIBLE);

			arrowImage.clearAnimation();
			arrowImage.startAnimation(flipUpAnimation);

			tipsText.setText(getResources().getString(R.string.release_to_refresh));
			Log.v("RTPullPushListView", "当前状态，松开刷新");
			break;

		case 1:
			progressBar.setVisibility(View.GONE);
			tipsText.setVisibility(View.VISIBLE);
			lastUpdatedText.setVisibility(View.VISIBLE);

			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.VISIBLE);
			// The arrow flips back only when returning from release-to-refresh, not on the first
			// pull from idle.
			if (needsFlip) {
				needsFlip = false;
				arrowImage.clearAnimation();
				arrowImage.startAnimation(flipDownAnimation);
			}
			tipsText.setText(getResources().getString(R.string.pull_to_refresh));
			Log.v("RTPullPushListView", "当前状态，下拉刷新");
			break;

		case 2:
			// Padding 0 keeps the whole header visible while refreshing.
			headerView.setPadding(0, 0, 0, 0);

			progressBar.setVisibility(View.VISIBLE);

			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
			tipsText.setText(getResources().getString(R.string.refreshing));

			lastUpdatedText.setVisibility(View.VISIBLE);

			Log.v("RTPullPushListView", "当前状态,正在刷新...");
			break;

		case 3:
			headerView.setPadding(0, -1 * headerHeight, 0, 0);

			progressBar.setVisibility(View.GONE);

			arrowImage.clearAnimation();
			arrowImage.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			tipsText.setText(getResources().getString(R.string.pull_to_refresh));

			lastUpdatedText.setVisibility(View.VISIBLE);

			Log.v("RTPullPushListView", "当前状态，done");
			break;
		}
	}

	public void requestArticleList() {
		// Requests are sent only when status is 2. With no stored ssid, the login layout is shown
		// instead. When nothing is sent, message 1 ends the refresh, as no reply will.
		if (NetworkState.state == 2) {
			System.out.println("联网请求" + this);
			// The ssid is read fresh on every request, so a login in between takes effect.
			userSsid = EzApp.settings.getString("estar_user_ssid", "");
			if (userSsid == null || userSsid.equals("")) {
				showLogin();
				handler.sendEmptyMessage(1);
				return;
			}
			Intent intent = new Intent("ez08.estar.pushed.q");
			intent.putExtra("ssid", userSsid);
			// 8068 matches the ListHandler case that reads the article list reply.
			RequestDispatcher.send(intent, handler,
					8068, 0, true, false);
			loading = true;
			Tools.setVisibility(this, R.id.progressBar, View.VISIBLE);
		} else {
			EzApp.showPrompt("未连接到系统网络。");
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Returns the header to idle, stamps the update time and scrolls to the top before rows
	 * redraw.
	 */
	public void finishRefresh() {
		// state is set before updateHeaderState so the idle branch hides the header by padding.
		state = 3;

		String firstLine = getResources().getString(R.string.updating)
				+ (new Date()).toLocaleString();
		lastUpdatedText.setText(firstLine);

		updateHeaderState();

		// Position 0 is the header, so the list returns to its very top.
		setSelection(0);

		if (articleAdapter != null) {
			articleAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Skipped in the layout editor. Otherwise every attach requests the list and shows the
		// header as refreshing until the reply, or message 1 when nothing was sent.
		if (!(isInEditMode())) {
			// sendEmptyMessage only queues message 1, so it is handled after state becomes 2
			// below, not before.
			requestArticleList();
			state = 2;
			updateHeaderState();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent motionevent) {
		// The detector is fed only when the ListView itself would intercept, and both must agree.
		return (super.onInterceptTouchEvent(motionevent))
				&& (this.gestureDetector.onTouchEvent(motionevent));
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisible = firstVisibleItem;
		// With rows 3 to 7 visible, firstVisible is 3, visibleCount 5 and lastVisible 7.
		this.lastVisible = firstVisibleItem + visibleItemCount - 1;
		this.visibleCount = visibleItemCount;
		// After a pull was pushed back up, landing on the first data row snaps the list back to
		// the header.
		if ((this.firstVisible == 1) && (!this.allowHeaderReset)) {
			// Position 0 is the header, so this brings the hidden header back to the top.
			this.setSelection(0);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent motionevent) {
		// getAction is compared whole, so pointer-down and pointer-up events of extra fingers
		// match none of these cases and go straight to the list.
		switch (motionevent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull is tracked only if it starts with the header at the top. A second DOWN during
			// tracking is ignored.
			if ((firstVisible != 0) || (touchStarted))
				break;
			touchStarted = true;
			allowHeaderReset = true;
			touchStartY = (int) motionevent.getY();
			Log.v("RTPullPushListView", "在down时候记录当前位置‘");
			break;
		case MotionEvent.ACTION_UP:
			// A release during state 2 or 4 changes nothing. Otherwise state 1 drops to idle and
			// state 0 starts a refresh.
			if ((state == 2) || (state == 4)) {
				// 当前正在刷新
				// 当前正在加载
			} else {
				System.out.println("///state:" + state);
				// The two checks run in sequence: state 1 becomes 3, which the state 0 check then
				// skips.
				if (state == 1) {
					// 由下拉刷新状态，到done状态
					state = 3;
					updateHeaderState();
					Log.v("RTPullPushListView", "由下拉刷新状态，到done状态");
				}
				if (state == 0) {
					state = 2;
					updateHeaderState();
					if (refreshCallback != null) {
						// Starts the reload through the RefreshTrigger set in the constructor.
						refreshCallback.refresh();
					}
					Log.v("RTPullPushListView", "由松开刷新状态，到done状态");
				}
			}
			// Tracking always ends on release, so the next pull needs a fresh start at the top.
			touchStarted = false;
			needsFlip = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int y = (int) motionevent.getY();
			// A move that reaches the top without a DOWN there starts tracking from its own y.
			if ((!touchStarted) && (firstVisible == 0)) {
				Log.v("RTPullPushListView", "在move时候记录下位置");
				touchStarted = true;
				this.touchStartY = y;
			}
			if ((state == 2) || (!touchStarted) || (state == 4))
				break;
			if (state == 0) {
				// The drag is halved. With a 60 px header, a drag of 120 px or more reaches
				// release-to-refresh.
				if (((y - touchStartY) / 2 < headerHeight)
						&& (y - this.touchStartY > 0)) {
					// A 100 px drag with a 60 px header halves to 50, below 60, so the header
					// drops back to pulling.
					state = 1;
					updateHeaderState();
					Log.v("RTPullPushListView", "由松开刷新状态转变到下拉刷新状态");
				} else if (y - touchStartY <= 0) {
					state = 3;
					updateHeaderState();
					Log.v("RTPullPushListView", "由松开刷新状态转变到done状态");
				}
			}
			if (state == 1) {
				// Halving truncates: with a 60 px header, a 119 px drag gives 59 and keeps
				// pulling, while 120 gives 60 and switches to release-to-refresh.
				if ((y - touchStartY) / 2 >= headerHeight) {
					this.state = 0;
					this.needsFlip = true;
					updateHeaderState();
					Log.v("RTPullPushListView", "由done或者下拉刷新状态转变到松开刷新");
				} else if (y - touchStartY <= 0) {
					this.state = 3;
					updateHeaderState();
					// Pushing back above the start point hides the header and allows the snap in
					// onScroll.
					allowHeaderReset = false;
					Log.v("RTPullPushListView", "由DOne或者下拉刷新状态转变到done状态");
				}
			}

			// An idle header with the finger below the start point becomes a pull, and its padding
			// is set further down in the same move.
			if ((state == 3) && (y - touchStartY > 0)) {
				state = 1;
				updateHeaderState();
			}

			if (state == 1) {
				// The header follows half the drag. With a 60 px header and a 40 px drag, padding
				// is -60 + 20 = -40.
				this.headerView.setPadding(0, -1 * headerHeight
						+ ((y - this.touchStartY) / 2), 0, 0);
			}

			if (state != 0)
				break;
			// In state 0 the padding turns positive, pushing the header down past its own height.
			this.headerView.setPadding(0, ((y - this.touchStartY) / 2)
					- headerHeight, 0, 0);
			break;
		}
		// The event is always passed on so the list still scrolls.
		return super.onTouchEvent(motionevent);
	}
}

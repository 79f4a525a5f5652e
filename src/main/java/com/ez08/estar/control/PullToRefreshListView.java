/*
 * A ListView of the signed-in user's collected articles with a pull-down header that triggers a
 * reload. The constructor hides the measured header behind negative top padding, adds a footer for
 * messages, and installs the adapter, listeners and reply handler; attaching to a window starts
 * the first load. Touch events drive a state machine (done, pull, release, refreshing) that moves
 * the header and sets its arrow, text and spinner through updateHeader. refresh() sends the
 * collection request, ListResultHandler fills the article arrays from the reply, and
 * finishRefresh() returns the header to done and redraws.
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

public final class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
	private static final String TAG = "RTPullCollectionListView";
	/**
	 * These are the header states held in state. DONE hides the header, PULL_TO_REFRESH shows it
	 * partly while the drag is under the threshold, RELEASE_TO_REFRESH applies once past the
	 * threshold, and REFRESHING shows it fully with a spinner. Touch handling treats LOADING like
	 * REFRESHING.
	 */
	private final static int RELEASE_TO_REFRESH = 0;
	private final static int PULL_TO_REFRESH = 1;
	private final static int REFRESHING = 2;
	private final static int DONE = 3;
	private final static int LOADING = 4;
	private LayoutInflater inflater;
	private LinearLayout header;
	/**
	 * Package-visible so ListResultHandler can swap a message into it.
	 */
	LinearLayout footer;

	private TextView tipsText;
	private TextView lastUpdatedText;
	private ImageView arrowImage;
	/**
	 * ListResultHandler fills these from each collection reply, in the same order as articleIds.
	 */
	String[] articleTexts;
	String[] articlePubTimes;
	/**
	 * Title of the row last tapped, read when its content reply arrives.
	 */
	String articleTitle;
	public ProgressBar progressBar;
	private RotateAnimation flipUpAnim;
	private RotateAnimation flipDownAnim;
	Context context;

	/**
	 * True from the first touch seen while the header row is at the top until the finger lifts.
	 */
	private boolean pulling;
	private int state;
	/**
	 * Set when the state enters RELEASE_TO_REFRESH, so dropping back to PULL_TO_REFRESH plays the
	 * flip-down animation once.
	 */
	private boolean armedRefresh;
	/**
	 * Measured height of the header. A top padding of minus this hides it, and half the drag
	 * distance is compared against it.
	 */
	private int headerHeight;
	/**
	 * Last positions reported by onScroll, counting the header as position 0.
	 */
	private int firstVisible;
	private int lastVisible;
	private int visibleCount;
	/**
	 * When false, onScroll jumps back to position 0 as soon as the first visible row is 1. A new
	 * press at the top sets it true again.
	 */
	private boolean keepTop;
	private boolean ready;
	private Refreshable refresher;
	private CollectionAdapter adapter;
	/**
	 * Y coordinate of the touch where the current pull began.
	 */
	private int startY;
	private GestureDetector gestureDetector;

	ImageLoader store = new ImageLoader();

	int position = -1;
	ArrayList items = new ArrayList();

	String userSsid;
	private OnItemClickListener itemClickListener = new ArticleItemClickListener(this);

	long[] articleIds;//当前列表显示的文章ID列表
	String[] articleTitles;//当前列表显示的文章标题列表


	//显示登录界面
	static void showLogin() {
		Intent intent = new Intent("ez08.show.set.layout");
		intent.putExtra("layout", "estar_login.xml");
		EzApp.dispatchShowIntent(intent);
	}

	/**
	 * True from sending a request until its reply reaches the handler.
	 */
	boolean loading = false;
	/**
	 * Receives replies tagged 8018 and 8098 plus the local message 1. A Handler built this way
	 * runs its work on the thread that created the view.
	 */
	Handler handler = new ListResultHandler(this);

	public PullToRefreshListView(Context context) {
		super(context);
		this.context = context;
		gestureDetector = new GestureDetector(new VerticalScrollGesture(this));

		setFadingEdgeLength(0);
		footer = new LinearLayout(context);
		inflater = LayoutInflater.from(context);
		header = (LinearLayout) inflater.inflate(R.layout.pulllist_head, null);
		arrowImage = (ImageView) header.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) header.findViewById(R.id.head_progressBar);
		tipsText = (TextView) header.findViewById(R.id.head_tipsTextView);
		lastUpdatedText = (TextView) header
				.findViewById(R.id.head_lastUpdatedTextView);
		// The header is not laid out yet, so it is measured by hand to learn its height before
		// hiding it.
		measureView(header);
		headerHeight = header.getMeasuredHeight();
		// A top padding of minus its height pushes the whole header out of view; for example, a
		// 60px header gets padding -60.
		header.setPadding(0, -1 * headerHeight, 0, 0);
		header.invalidate();
		// Added as a non-selectable view at position 0, so article rows start at position 1.
		addHeaderView(header, null, false);
		setOnScrollListener(this);
		// AbsListView holds a single scroll listener, so this call replaces the one set just above;
		// ListScrollListener hands each scroll position back to this view.
		super.setOnScrollListener(scrollListener);
		// The arrow turns 180 degrees about its centre in 250 ms and, with fillAfter, stays
		// turned. flipDownAnim turns it back in 200 ms.
		flipUpAnim = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF,
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnim.setInterpolator(new LinearInterpolator());
		flipUpAnim.setDuration(250);
		flipUpAnim.setFillAfter(true);
		flipDownAnim = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF,
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnim.setInterpolator(new LinearInterpolator());
		flipDownAnim.setDuration(200);
		flipDownAnim.setFillAfter(true);
		state = DONE;
		ready = false;
		keepTop = true;
		this.setOnItemClickListener(itemClickListener);

		// The footer only holds messages, so like the header it is no item to click.
		addFooterView(footer, null, false);
		adapter = new CollectionAdapter(this);
		lastUpdatedText.setText(getResources().getString(R.string.updating)
				+ new Date().toLocaleString());
		// The adapter is set only after the header and footer are added, the order older ListView
		// versions require for header and footer views.
		super.setAdapter(adapter);
		// The refresher is called on release past the threshold to reload.
		refresher = new CollectionRefreshCallback(this);
		ready = true;
	}

	OnScrollListener scrollListener = new ListScrollListener(this);

	/**
	 * Measures a view that has no parent yet. Width comes from its layout params; height is exact
	 * when given in pixels and otherwise unbounded, so the view reports its natural height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		// An inflated view without a parent has no params, so fill-width, wrap-height params are
		// used instead.
		if (params == null) {
			params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int width = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		int height = params.height;
		int childSpec;
		if (height > 0)
			childSpec = MeasureSpec
					.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		else
			childSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(width, childSpec);
	}

	/**
	 * Applies the current state to the header. Only REFRESHING and DONE change its padding,
	 * because during a drag onTouchEvent sets the padding itself.
	 */
	private void updateHeader() {

		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsText.setVisibility(View.VISIBLE);
			lastUpdatedText.setVisibility(View.VISIBLE);

			arrowImage.clearAnimation();
			arrowImage.startAnimation(flipUpAnim);
			tipsText.setText(getResources().getString(R.string.release_to_refresh));
			Log.v("RTPullCollectionListView", "当前状态，松开刷新");
			break;

		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsText.setVisibility(View.VISIBLE);
			lastUpdatedText.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.VISIBLE);

			// The flip-down runs only when coming back from RELEASE_TO_REFRESH; coming from DONE
			// there is no flip to undo.
			if (armedRefresh) {
				armedRefresh = false;
				arrowImage.clearAnimation();
				arrowImage.startAnimation(flipDownAnim);
			}
			tipsText
					.setText(getResources().getString(R.string.pull_to_refresh));
			Log.v("RTPullCollectionListView", "当前状态，下拉刷新");
			break;

		case REFRESHING:
			// Zero padding shows the full header while the reload runs.
			header.setPadding(0, 0, 0, 0);

			progressBar.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
			tipsText.setText(getResources().getString(R.string.refreshing));
			lastUpdatedText.setVisibility(View.VISIBLE);

			Log.v("RTPullCollectionListView", "当前状态,正在刷新...");
			break;
		case DONE:
			// Hides the header again and resets the arrow image, dropping any leftover rotation.
			header.setPadding(0, -1 * headerHeight, 0, 0);

			progressBar.setVisibility(View.GONE);
			arrowImage.clearAnimation();
			arrowImage.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			tipsText.setText(getResources().getString(R.string.pull_to_refresh));
			lastUpdatedText.setVisibility(View.VISIBLE);

			Log.v("RTPullCollectionListView", "当前状态，done");
			break;
		}
	}

	/**
	 * Requests the user's collected articles, and the reply comes back to handler as message 8018.
	 * When nothing can be sent, message 1 is posted instead so the header still returns to done.
	 */
	public final void refresh() {
		//2 表示已连接网络
		if (NetworkState.state == 2) {
			System.out.println("联网请求" + this);

			//1,获取用户标识 ssid
			userSsid = EzApp.settings.getString("estar_user_ssid", "");

			//2,请求登录用户收藏文章列表
			if (userSsid != null && !userSsid.equals("")) {
				//请求登录用户收藏文章列表
				Intent req = new Intent("ez08.estar.collection.q");
				req.putExtra("ssid", userSsid);
				RequestDispatcher.send(req, handler, 8018, 0, true, false);
				loading = true;
				Tools.setVisibility(this, R.id.progressBar, VISIBLE);
			} else {
				showLogin();
				// Nothing was sent, so no reply ends the refresh: message 1 does.
				handler.sendEmptyMessage(1);
			}
		} else {
			EzApp.showPrompt("未连接到系统网络。");
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Called from the reply handler. setSelection(0) scrolls back to the top and
	 * notifyDataSetChanged redraws the rows.
	 */
	public final void finishRefresh() {
		state = DONE;
		lastUpdatedText.setText(getResources().getString(R.string.updating)
				+ new Date().toLocaleString());
		updateHeader();
		setSelection(0);
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * The view reloads each time it is attached, except in layout editor previews.
	 */
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!this.isInEditMode()) {
			refresh();
			// State becomes REFRESHING even when refresh() sent nothing (offline or no ssid); the
			// message 1 it then sent runs finishRefresh after this.
			state = REFRESHING;
			updateHeader();
		}
	}

	/**
	 * Intercepts only when the list itself would. The gesture detector sees an event only in that
	 * case, because && skips its right side when the left is false.
	 */
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		return super.onInterceptTouchEvent(event)
				&& gestureDetector.onTouchEvent(event);
	}

	/**
	 * Reached through ListScrollListener. lastVisible is derived: a first row of 2 with 4 visible
	 * gives 5.
	 */
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		firstVisible = firstVisibleItem;
		lastVisible = firstVisibleItem + visibleItemCount - 1;
		visibleCount = visibleItemCount;

		// Row 1 is the first article; landing there with keepTop false scrolls back to include the
		// header.
		if (firstVisible == 1 && !keepTop) {
			setSelection(0);
		}
	}

	public final void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Drives the header state machine. The drag distance is halved, so the header moves at half
	 * the finger's speed.
	 */
	public final boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull can only start while the header row is the first visible position.
			if (firstVisible == 0 && !pulling) {
				pulling = true;
				keepTop = true;
				startY = (int) event.getY();
				Log.v(TAG, "在down时候记录当前位置‘");
			}
			break;

		case MotionEvent.ACTION_UP:
			// Lifting during a refresh leaves the state alone.
			if (state == REFRESHING || state == LOADING) {
			} else {
				System.out.println("///state:" + state);
				// Released before the threshold: the header is hidden and no reload happens.
				if (state == PULL_TO_REFRESH) {
					state = DONE;
					updateHeader();

					Log.v(TAG, "由下拉刷新状态，到done状态");
				}
				// Released past the threshold: the header stays open in REFRESHING and the
				// refresher starts a reload.
				if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					updateHeader();
					if (refresher != null)
						refresher.refresh();

					Log.v(TAG, "由松开刷新状态，到done状态");
				}
			}
			// Both flags are reset on every lift so the next gesture starts fresh.
			pulling = false;
			armedRefresh = false;
			break;

		case MotionEvent.ACTION_MOVE:
			int moveY = (int) event.getY();

			// If the press came while scrolled down, the pull starts at the first move that finds
			// the header at the top and is measured from there.
			if (!pulling && firstVisible == 0) {
				Log.v(TAG, "在move时候记录下位置");
				pulling = true;
				startY = moveY;
			}
			if (state != REFRESHING && pulling && state != LOADING) {
				// With a 60px header, dragging 130px gives 65 ≥ 60 and so RELEASE_TO_REFRESH.
				// Moving back to 100px gives 50 < 60 and returns to PULL_TO_REFRESH, and moving to
				// or above the start point gives DONE.
				if (state == RELEASE_TO_REFRESH) {
					if (((moveY - startY) / 2 < headerHeight)
							&& (moveY - startY) > 0) {
						state = PULL_TO_REFRESH;
						updateHeader();
						Log.v(TAG, "由松开刷新状态转变到下拉刷新状态");
					} else if (moveY - startY <= 0) {
						state = DONE;
						updateHeader();
						Log.v(TAG, "由松开刷新状态转变到done状态");
					}
				}
				if (state == PULL_TO_REFRESH) {
					// Crossing the threshold here arms the flip-down used if the drag later falls
					// back.
					if ((moveY - startY) / 2 >= headerHeight) {
						state = RELEASE_TO_REFRESH;
						armedRefresh = true;
						updateHeader();
						Log.v(TAG, "由done或者下拉刷新状态转变到松开刷新");
					} else if (moveY - startY <= 0) {
						state = DONE;
						updateHeader();
						// Only this drag-back path clears keepTop.
						keepTop = false;
						Log.v(TAG, "由DOne或者下拉刷新状态转变到done状态");
					}
				}
				// A downward move from DONE starts the pull, and the padding is set in the same
				// event below.
				if (state == DONE) {
					if (moveY - startY > 0) {
						state = PULL_TO_REFRESH;
						updateHeader();
					}
				}
				// Padding follows half the drag: with a 60px header, 80px of drag gives -60 + 40 =
				// -20, so 40px of the header shows. In RELEASE_TO_REFRESH the padding is positive
				// and grows as the drag goes on.
				if (state == PULL_TO_REFRESH)
					header.setPadding(0, -1 * headerHeight
							+ (moveY - startY) / 2, 0, 0);
				if (state == RELEASE_TO_REFRESH)
					header.setPadding(0, (moveY - startY) / 2 - headerHeight,
							0, 0);
			}
			break;
		}
		// Always passed on, so the list still scrolls and handles clicks normally under the pull
		// handling.
		return super.onTouchEvent(event);
	}
}

/*
 * A ListView with a hidden pull-down header whose refreshState moves among DONE, PULL_TO_REFRESH,
 * RELEASE_TO_REFRESH and LOADING. onTouchEvent drives the moves, and updateHeader redraws the
 * header for each one. The refresh, load-more and open-article paths send requests through
 * RequestDispatcher with handler as the reply target. RefreshHandler then fills articles and calls
 * finishRefresh, which returns the header to DONE and redraws the rows. articles, page, loading,
 * userSsid and the channel fields are shared with the listener and handler classes, which all hold
 * this list.
 */
package com.ez08.estar.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

public final class PullRefreshListView extends ListView implements
		AbsListView.OnScrollListener {
	private static final int TAP_TO_REFRESH = 4;
	Context context;
	/**
	 * Shared by every request path here and in ArticleClickListener for when no ssid is stored.
	 */
	static void openLogin() {
		Intent logIntent = new Intent("ez08.show.set.layout");
		logIntent.putExtra("layout", "estar_login.xml");// 要打开的layout
		EzApp.dispatchShowIntent(logIntent);
	}
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 0;
	private  int refreshState; // 下拉状态
	private RotateAnimation flipUpAnim; // 箭头翻转180度的动画
	private RotateAnimation flipDownAnim; // 箭头从翻转180度的位置旋转回0度的动画
	private LinearLayout headerView; // 刷新的头部
	private LinearLayout footerView; // 刷新的尾部
	public ProgressBar progressBar; // 头部刷新时的进度条
	private ImageView arrowImage; // 头部的箭头
	private TextView tipsText;
	private TextView lastUpdatedText;
	private LayoutInflater inflater; // 用来load头部和尾部的布局

	private GestureDetector gestureDetector; // 手势检测
	private RefreshListener refreshListener; // 刷新的接口，在具体使用的时候实现

	private int headerHeight; // 头部的高度，用来与初始状态的偏移一致

	private boolean flipPending; // 头部提示状态标志，直接按照标志处理
	private boolean resetOnScroll; // 让head不隐藏在屏幕顶部
	private int firstVisibleItem; // 第一个显示的Item，从零开始计数

	private boolean pullTracking; // 按下之后不等离手之前不会隐藏头部
	private int lastVisibleItem; // 最后一个显示的Item
	private int visibleItemCount; // 显示的item的数量，但是包括head,foot啊什么的

	/**
	 * Y where pull tracking began; each move uses half of the distance from it.
	 */
	private int startY;
	boolean ready; // 是否准备好了，布局准备完成就是true
	
	
	/**
	 * args may be null; the channel fields then keep their defaults (channelIndex -1, channelIds
	 * null), and the list asks for nothing.
	 */
	public PullRefreshListView(Context c, Bundle args) {
		// Field initializers run after super(c) and before the rest of this body, so
		// itemClickListener, handler, scrollListener and footerContainer's neighbours already
		// exist when used below.
		super(c);
		this.context = c;
		//初始化手势监听器
		gestureDetector = new GestureDetector(new ScrollGestureListener(this));
		
		setFadingEdgeLength(0);
		this.args = args;
		footerContainer = new LinearLayout(c);
		
		inflater = LayoutInflater.from(c);
		headerView = (LinearLayout) inflater.inflate(R.layout.pulllist_head,
				null);
		footerView = (LinearLayout) inflater.inflate(R.layout.pulllist_foot,null);
		arrowImage = (ImageView) headerView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headerView.findViewById(R.id.head_progressBar);
		tipsText = (TextView) headerView.findViewById(R.id.head_tipsTextView);
		lastUpdatedText = (TextView) headerView.findViewById(R.id.head_lastUpdatedTextView);
		//测量
		ViewGroup.LayoutParams p = headerView.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// The header has no parent yet, so it is measured by hand to learn headerHeight before the
		// padding trick below.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// Only a fixed height is positive; WRAP_CONTENT (-2) and FILL_PARENT (-1) fall through to
		// an unconstrained measure.
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
					View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		headerView.measure(childWidthSpec, childHeightSpec);
		// 下拉偏移之后就被隐藏的高度，因为有设定的偏移，这个必须得到*-1
		headerHeight = headerView.getMeasuredHeight();
		// A top padding of minus the height hides the header above the first row. For example,
		// height 60 gives -60, and an 80 px drag later shows -60 + 40 = -20.
		headerView.setPadding(0, -1 * headerHeight, 0, 0);// 这句话很必要
		headerView.invalidate();// 重画VIEW

		// Passing false makes the header unselectable, but it still takes position 0 in the
		// adapter.
		addHeaderView(headerView, null, false);// addHeaderView这个是父类的
		
		setOnScrollListener(this);
		// This replaces the listener set just above; LoadMoreScrollListener hands onScroll back to
		// this class.
		setOnScrollListener(scrollListener);

		// Rotates about the arrow's centre; fillAfter keeps the final angle, so the arrow stays
		// flipped until flipDownAnim or clearAnimation.
		flipUpAnim = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnim.setInterpolator(new LinearInterpolator());
		flipUpAnim.setDuration(250); // Android --> .25s
		flipUpAnim.setFillAfter(true);
		
		flipDownAnim = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnim.setInterpolator(new LinearInterpolator());
		flipDownAnim.setDuration(200);
		flipDownAnim.setFillAfter(true);
		// Starting in DONE matches the hidden header padding set above.
		refreshState = DONE;
		ready = false;
		//正常显示
		resetOnScroll = true;

		// read the channel arguments
		if(this.args!=null){
			// Bundle.getInt returns 0 when INDEX is absent, so any non-null args leaves
			// channelIndex at least 0. refreshArticles and loadMore use it to index channelIds.
			this.channelIndex = this.args.getInt("INDEX");
			this.channelName = this.args.getString("CHANNEL_NAME");
			this.userSsid = this.args.getString("ssid");
			this.channelIds = this.args.getIntArray("cid");
		}
		
		setOnItemClickListener(itemClickListener);
		// The footer only holds messages, so like the header it is no item to click.
		addFooterView(footerContainer, null, false);
		Context appContext = EzApp.appContext;
		
		adapter = new ArticleListAdapter(this);
		lastUpdatedText.setText(this.getResources().getString(R.string.updating) + new Date().toLocaleString());
		super.setAdapter(adapter);
		
		// A release-to-refresh calls refreshArticles on a new thread through ThreadRefresher and
		// RefreshRunnable.
		refreshListener = new ThreadRefresher(this);
		ready = true;
	}
	

	// flags
	private static final int DONE = 3;
	private static final int LOADING = 2;
	// index of the channel
	int channelIndex = -1;
	/**
	 * Page number that loadMore sends next; it is post-incremented there and reset to 0 when a
	 * refresh reply brings articles.
	 */
	int page = 0;
	/**
	 * The rows the adapter shows. A refresh reply replaces them, and a load-more reply appends to
	 * them.
	 */
	ArrayList<ArticleInfo> articles = new ArrayList<ArticleInfo>();
	
	// adapter
	private ArticleListAdapter adapter;
	// channel name
	String channelName;
	// arguments from last activity
	Bundle args;

	String userSsid;
	int[] channelIds;

	private AdapterView.OnItemClickListener itemClickListener = new ArticleClickListener(this);

	
	ImageLoader imageLoader = new ImageLoader();
	MyViewPager pager;
	boolean loading = false;
	
	/**
	 * Receives replies tagged 8068, 8088 and 8098 and the local message 1; the same numbers are
	 * used at the send sites.
	 */
	Handler handler = new RefreshHandler(this);
	/**
	 * Reads only refreshState; every state but TAP_TO_REFRESH resets the arrow animation before
	 * setting its own views.
	 */
	private void updateHeader() {
		// 不同的状态显示的文本是不一样的
		switch (refreshState) {
		case TAP_TO_REFRESH:
			break;
		case RELEASE_TO_REFRESH:
			// 这个被摁下，并且完全拉出来去就变成这样
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsText.setVisibility(View.VISIBLE);
			lastUpdatedText.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.startAnimation(flipUpAnim);// 就是这个，向上
			tipsText.setText(this.getResources().getString(R.string.release_to_refresh));
			Log.v("RTPullListView", "当前状态，松开刷新");
			break;
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsText.setVisibility(View.VISIBLE);
			lastUpdatedText.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.VISIBLE);
			// 由松开刷新转回来时箭头要转回去
			if (flipPending) {
				flipPending = false;
				arrowImage.clearAnimation();
				arrowImage.startAnimation(flipDownAnim);// 向下
			}
			tipsText.setText(this.getResources().getString(R.string.pull_to_refresh));
			Log.v("RTPullListView", "当前状态，下拉刷新");
			break;
		case LOADING:
			headerView.setPadding(0, 0, 0, 0); // 突然下拉的时候不用收回去
			progressBar.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
			tipsText.setText(this.getResources().getString(R.string.refreshing));
			lastUpdatedText.setVisibility(View.VISIBLE);
			Log.v("RTPullListView", "当前状态,正在刷新...");
			break;
		case DONE:
			// 收回去，隐藏头部
			headerView.setPadding(0, headerHeight * -1, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImage.clearAnimation();
			arrowImage.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			tipsText.setText(this.getResources().getString(R.string.pull_to_refresh));
			lastUpdatedText.setVisibility(View.VISIBLE);
			Log.v("RTPullListView", "当前状态，done");
			break;
		}
	}

	/**
	 * Reloads the channel with request 8068, but only while NetworkState.state is 2 and a channel
	 * was given; with no ssid stored it opens login instead. When nothing is sent, message 1 ends
	 * the refresh.
	 */
	public final void refreshArticles(){
		if(NetworkState.state==2 && this.channelIds!=null){
			System.out.println("联网请求"+this);
			this.userSsid = EzApp.settings.getString("estar_user_ssid", "");
			if(this.userSsid!=null && !this.userSsid.equals("")){
				Intent q = new Intent("ez08.estar.refresh.q");
				q.putExtra("ssid", this.userSsid);
				// Sends the id of the channel chosen by channelIndex.
				q.putExtra("cid", this.channelIds[this.channelIndex]);
				RequestDispatcher.send(q, handler, 8068, 0, true, false);
				this.loading = true;
				Tools.setVisibility(this, R.id.progressBar, View.VISIBLE);
				
			}else{
				openLogin();
				// Message 1 makes the handler call finishRefresh, so the header leaves LOADING
				// even though no request went out.
				handler.sendEmptyMessage(1);
			}
		}else{
			handler.sendEmptyMessage(1);
		}
			
	}
	
	public final void openArticle(View row){
				this.userSsid = EzApp.settings.getString("estar_user_ssid", "");
				if(this.userSsid!=null && !this.userSsid.equals("")){
					// The row tag must be a decimal string of the article index, which is used as
					// is, with no header offset.
					int pos = Integer.parseInt((String)row.getTag());
					Intent q = new Intent("ez08.estar.content.q");
					q.putExtra("ssid", this.userSsid);
					q.putExtra("aid", this.articles.get(pos).id);
					RequestDispatcher.send(q, handler, 8098, 0, true, false);
					this.loading = true;
					Tools.setVisibility(this, R.id.progressBar, View.VISIBLE);

				}else{
					openLogin();
				}
	}
	
	public final void loadMore(){
		if(NetworkState.state==2 && this.channelIds!=null){
			System.out.println("联网请求"+this);
			this.userSsid = EzApp.settings.getString("estar_user_ssid", "");
			if(this.userSsid!=null && !this.userSsid.equals("")){
				Intent q = new Intent("ez08.estar.article_list.q");
				q.putExtra("ssid", this.userSsid);
				q.putExtra("cid", this.channelIds[this.channelIndex]);
				// Sends the current page and then advances it: after a refresh reply page is 0, so
				// this sends 0 and leaves 1.
				q.putExtra("page", this.page++);
				RequestDispatcher.send(q, handler, 8088, 0, true, false);
				this.loading = true;
				Tools.setVisibility(this, R.id.progressBar, View.VISIBLE);
				
			}else{
				openLogin();
			}
		}
	}
	
	public final void finishRefresh(){
		refreshState = DONE;
		lastUpdatedText.setText(this.getResources().getString(R.string.updating) + new Date().toLocaleString());
		updateHeader();
		// Scrolls to position 0, the header row, now collapsed by DONE.
		setSelection(0);
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
	
	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Skipped in the layout editor, where no requests can run.
		if (!isInEditMode()) {
			// 这个是每次加载都要用到的

			refreshArticles();
			// Any message 1 posted by refreshArticles is handled later by the looper, after this
			// LOADING state is set, so finishRefresh still returns the header to DONE.
			refreshState = LOADING;
			updateHeader();
		}
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent ev) {
		// 父类拦截时再交给手势检测
		return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);

	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
		// 可显示的item数量
		this.visibleItemCount = visibleItemCount;

		// resetOnScroll is false only after a pull in MOVE fell back to DONE, and a new DOWN on
		// the header sets it true again.
		if (this.firstVisibleItem == 1 && !resetOnScroll) {
			// 数据滚动的时候不会被隐藏
			setSelection(0);
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 按下，还必须是第一个被显示的
			if (firstVisibleItem == 0 && !pullTracking) {
				// 在头部按下就记录位置，这说明开始下拉的时候的初始位置
				pullTracking = true;
				resetOnScroll = true;

				startY = (int) event.getY();
				Log.v("RTPullListView","在down时候记录当前位置‘");
			}
			break;
		case MotionEvent.ACTION_UP:
			// On release a partial pull collapses to DONE, and a full pull goes to LOADING and
			// calls refreshListener.
			if (refreshState != LOADING && refreshState != TAP_TO_REFRESH) {
				// 没在刷新中
				System.out.println("///state:"+refreshState);
				if (refreshState == PULL_TO_REFRESH) {
					// 突然上拉回去
					refreshState = DONE;
					updateHeader();
					Log.v("RTPullListView","由下拉刷新状态，到done状态");
				}
				if (refreshState == RELEASE_TO_REFRESH) {
					// 这个时候需要刷新
					refreshState = LOADING;
					updateHeader();
					// 回调刷新接口
					if (refreshListener != null)
						refreshListener.onRefresh();
					Log.v("RTPullListView","由松开刷新状态，到done状态");
				}
			}
			pullTracking = false;
			flipPending = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// 按住移动,移动的位置必须一直记录着当前的位置
			int temp = (int) event.getY();
			// Tracking can also start mid-drag, once the list has scrolled back to its top.
			if (!pullTracking && firstVisibleItem == 0) {
				// 这里可以理解为当前移动的时候的位置，如果处于本行，记录并记住
				Log.v("RTPullListView","在move时候记录下位置");
				pullTracking = true;
				startY = temp;
			}
			if (refreshState != LOADING && pullTracking
					&& refreshState != TAP_TO_REFRESH) {
				// 是需要被管理的下拉状态
				if (refreshState == RELEASE_TO_REFRESH) {
					// 这个状态就是完全拉出来了就变成这样了，所以要处理
					if ((temp - startY) / 2 < headerHeight && temp - startY > 0) {
						// 收回到不足头部高度，还没完全收回
						refreshState = PULL_TO_REFRESH;
						updateHeader();
						Log.v("RTPullListView","由松开刷新状态转变到下拉刷新状态");
					} else if (temp - startY <= 0) {
						// 完整的回去了
						refreshState = DONE;
						updateHeader();
						Log.v("RTPullListView","由松开刷新状态转变到done状态");
					}
				}
				if (refreshState == PULL_TO_REFRESH) {
					// The checks below run in order on the same event, so a state set above can
					// pass into the next block; a DONE state with a positive drag becomes a pull
					// and is padded within one move.
					if ((temp - startY) / 2 >= headerHeight) {
						// 完全拉出来了，变成松开刷新
						refreshState = RELEASE_TO_REFRESH;
						flipPending = true;
						updateHeader();
						Log.v("RTPullListView","由done或者下拉刷新状态转变到松开刷新");
					} else if (temp - startY <= 0) {
						// 完整的回去了
						refreshState = DONE;
						updateHeader();
						resetOnScroll = false;
						Log.v("RTPullListView","由DOne或者下拉刷新状态转变到done状态");
					}
				}
				if (refreshState == DONE) {
					if (temp - startY > 0) {
						refreshState = PULL_TO_REFRESH;
						updateHeader();
					}
				}
				if (refreshState == PULL_TO_REFRESH) {
					// For example, headerHeight 60 and a 40 px drag give padding -60 + 20 = -40.
					headerView.setPadding(0, -1 * headerHeight
						+ (temp - startY) / 2, 0, 0);
				}
				if (refreshState == RELEASE_TO_REFRESH) {
					headerView.setPadding(0,(temp - startY) / 2 - headerHeight,0, 0);
				}
			}
			break;
		}
		// Always passes the event on, so the list keeps scrolling normally while the header is
		// pulled.
		return super.onTouchEvent(event);
	}
	
	/**
	 * Holds either the load-more spinner and text or the no-articles message; each writer empties
	 * it first.
	 */
	LinearLayout footerContainer;
	AbsListView.OnScrollListener scrollListener = new LoadMoreScrollListener(this);
}

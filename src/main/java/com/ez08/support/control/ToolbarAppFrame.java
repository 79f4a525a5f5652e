/*
 * Hosts pages under a toolbar with a title bar and a network bar. setPage must run before attach:
 * it reads titles, icons, page names and button labels from the page Intent. On attach, the frame
 * restores the selected index, builds one button per loadable page and calls getState. showView
 * swaps the content, hands any result stored by handleResult to an ActivityEventListener view, and
 * toggles between the toolbar and the side buttons. getState lets the current view take a back
 * key, then pending intents. Otherwise it returns 1 when exitArmed is set, or refreshes and
 * returns 0.
 */
package com.ez08.support.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ez08.support.ActivityEventListener;
import com.ez08.support.BasePage;
import com.ez08.support.DrawableIds;
import com.ez08.support.EzApp;
import com.ez08.support.PageHost;
import com.ez08.support.RequestCache;
import com.ez08.support.ViewIds;
import com.ez08.support.data.EzResources;
import com.ez08.support.data2.NetworkState;
import com.ez08.support.data2.UserSession;
import com.ez08.support.view.Tools;

public class ToolbarAppFrame extends LinearLayout implements PageHost {
	@Override
	protected void onAttachedToWindow() {
		if (isInEditMode())
			return;

		contentContainer = (ViewGroup) findViewById(ViewIds.contentFrame);
		// The index is read per frame under frameTag + "_current_func_id"; the default 0 selects
		// the first button.
		selectedIndex = EzApp.settings.getInt(frameTag + "_current_func_id", 0);
		buildToolbar();
		// On first attach currentView is null and exitArmed is false, so unless pending intents
		// are handled this reaches refresh() and shows the page.
		getState();
	}

	@Override
	protected void onDetachedFromWindow() {
	}

	// Shows a page picked from the toolbar, with the toolbar kept visible.
	static void showFromToolbar(ToolbarAppFrame frame, View view, String title) {
		// showView resets exitArmed, which is why the flag is armed afterwards.
		frame.showView(view, false, title);
		// This is set after showView, because showView resets exitArmed to false.
		frame.exitArmed = true;
		RequestCache.removeKey(frame.frameTag);
	}

	private void buildToolbar() {
		ViewGroup toolbar = (ViewGroup) findViewById(ViewIds.toolbar);
		toolbar.removeAllViews();

		// pages and iconIds are indexed in step with buttonNames, so each must be at least as
		// long. Button i gets the id toolbarItemBase + i.
		for (int i = 0; i < buttonNames.length; i++) {
			ViewGroup v = null;
			// A page whose intent cannot be loaded gets only a log line, leaving a gap in the ids.
			// highlightSelectedItem stops at that gap, so later buttons keep their old background.
			if (EzResources.loadIntent(pages[i]) != null) {
				v = (ViewGroup) EzResources.loadView("sys_toolbar_item.xml");
				v.setId(ViewIds.toolbarItemBase + i);
				ImageView img = (ImageView) v.findViewById(ViewIds.toolbarItemIcon);
				img.setBackgroundResource(iconIds[i]);
				Tools.setTextOf(v, ViewIds.toolbarItemText, buttonNames[i]);
				v.setOnClickListener(itemClickListener);
				// Weight 1 on every button splits the toolbar width evenly among them.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.FILL_PARENT, 1);
				v.setLayoutParams(lp);
			}

			if (v != null) {
				toolbar.addView(v);
			} else {
				Log.e("ToolbarAppFrame", "工具条名称错误：name=" + pages[i]);
			}
		}
	}

	final void highlightSelectedItem() {
		ViewGroup toolbar = (ViewGroup) findViewById(ViewIds.toolbar);
		// Walks consecutive ids from toolbarItemBase until one is missing; only base +
		// selectedIndex gets the selected background.
		int i = ViewIds.toolbarItemBase;
		View v = toolbar.findViewById(i);
		while (v != null) {
			if (i == ViewIds.toolbarItemBase + selectedIndex)
				v.setBackgroundResource(DrawableIds.toolbarItemSelected);
			else
				v.setBackgroundResource(DrawableIds.toolbarItemNormal);
			i++;
			v = toolbar.findViewById(i);
		}
	}

	final void refreshNetworkState() {
		// State 0 shows the bar. If isAvailable() is true, the failure icon and a
		// connection-failed text are shown; otherwise the icon is hidden and a no-network text is
		// shown. Any other state hides the bar.
		if (NetworkState.state == 0) {
			Tools.setVisibility(this, ViewIds.networkBar, View.VISIBLE);
			if (NetworkState.isAvailable()) {
				Tools.setVisibility(this, ViewIds.networkFailIcon, View.VISIBLE);
				Tools.setTextOf(this, ViewIds.networkText, "网络连接失败");
			} else {
				Tools.setVisibility(this, ViewIds.networkFailIcon, View.GONE);
				Tools.setTextOf(this, ViewIds.networkText, "没有可用的网络");
			}
		} else {
			Tools.setVisibility(this, ViewIds.networkBar, View.GONE);
		}
	}

	public ToolbarAppFrame(final Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ToolbarAppFrame(final Context context) {
		super(context);
	}

	private int[] iconIds;
	String[] pages;
	private String[] buttonNames;
	/**
	 * Index into pages of the highlighted button.
	 */
	int selectedIndex;

	private View currentView;
	ViewGroup contentContainer;
	String frameTag;
	String[] titles;

	private View.OnClickListener itemClickListener = new ToolbarClickListener(
			this);

	/**
	 * Stored by handleResult and held until a later showView passes it to an ActivityEventListener
	 * view; a requestCode of 0 means none is pending.
	 */
	private Intent resultIntent;
	private int resultCode;
	private int requestCode;
	/**
	 * The right button's icon before addButton replaced it, put back by addButton(0, null).
	 */
	private Drawable savedDrawable;

	@Override
	public final int getState() {
		if (currentView != null
				&& currentView.onKeyDown(KeyEvent.KEYCODE_BACK, null)) {
			return 0;
		}
		if (EzApp.currentActivity.handlePendingIntents()) {
			return 0;
		}
		if (exitArmed)
			return 1;
		refresh();
		return 0;
	}

	@Override
	public final int addButton(int drawableId, OnClickListener listener) {
		// A nonzero drawable swaps in the icon and listener and saves the previous drawable. Zero
		// restores the saved icon and no listener. Returns the button id, or 0 when the layout has
		// none.
		ImageView imageView = (ImageView) findViewById(ViewIds.rightButton);
		if (imageView != null) {
			if (drawableId != 0) {
				savedDrawable = imageView.getDrawable();
				imageView.setImageResource(drawableId);
				imageView.setOnClickListener(listener);
			} else if (savedDrawable != null) {
				imageView.setImageDrawable(savedDrawable);
				imageView.setOnClickListener(null);
				savedDrawable = null;
			}
			return ViewIds.rightButton;
		}
		return 0;
	}

	private Handler uiHandler = new ToolbarHandler(this);

	@Override
	public final void handleResult(int requestCode, Intent resultIntent) {
		this.requestCode = requestCode;
		// The result code passed on is always 0.
		this.resultCode = 0;
		this.resultIntent = resultIntent;
	}

	@Override
	public final void showView(View v, boolean avoidToolbar, String title) {
		if (v == null || contentContainer == null) {
			Log.e("ToolbarAppFrame", "showView()出错，v 或 MainFram 为null");
			return;
		}

		Log.i("ToolbarAppFrame", "showView()--> Title = " + title);

		// Puts back any right-button icon and listener that an earlier page installed.
		addButton(0, null);
		if (title != null && !title.equalsIgnoreCase("")) {
			Tools.setVisibility(this, ViewIds.titleBar, View.VISIBLE);
			Tools.setTextOf(this, ViewIds.titleText, title);
		} else {
			Tools.setVisibility(this, ViewIds.titleBar, View.GONE);
		}
		contentContainer.removeAllViews();

		// Only an ActivityEventListener view receives the stored result; for any other view it
		// stays pending for a later showView.
		if (requestCode != 0 && (v instanceof ActivityEventListener)) {
			((ActivityEventListener) v).onActivityResult(requestCode,
					resultCode, resultIntent);
			requestCode = 0;
			resultCode = 0;
			resultIntent = null;
		}
		LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, 1);
		v.setLayoutParams(lp);
		contentContainer.addView(v);
		currentView = v;
		
		// Cleared so the next getState refreshes instead of reporting exit.
		exitArmed = false;

		refreshNetworkState();

		// True hides the toolbar and shows both side buttons. False makes the side buttons
		// INVISIBLE, so they keep their space, and shows the toolbar.
		if (avoidToolbar) {
			Tools.setVisibility(this, ViewIds.toolbar, View.GONE);
			Tools.setVisibility(this, ViewIds.leftButton, View.VISIBLE);
			Tools.setVisibility(this, ViewIds.rightButton, View.VISIBLE);
		} else {
			Tools.setVisibility(this, ViewIds.leftButton, View.INVISIBLE);
			Tools.setVisibility(this, ViewIds.rightButton, View.INVISIBLE);
			Tools.setVisibility(this, ViewIds.toolbar, View.VISIBLE);
		}
	}

	@Override
	public final void setPage(BasePage pageInfo) {
		// Must run before attach, since onAttachedToWindow uses frameTag and buildToolbar reads
		// buttonNames.length.
		this.frameInfo = pageInfo;
		this.frameTag = pageInfo.pageName;

		Intent pageDesc = pageInfo.getIntent();
		titles = pageDesc.getStringArrayExtra("titles");
		iconIds = pageDesc.getIntArrayExtra("bmpids");
		pages = pageDesc.getStringArrayExtra("pages");
		buttonNames = pageDesc.getStringArrayExtra("btnames");
	}

	@Override
	public final void setTitle(String title) {
		Tools.setVisibility(this, ViewIds.titleBar, View.VISIBLE);
		Tools.setTextOf(this, ViewIds.titleText, title);
	}

	/**
	 * Posted by refresh() so the page is shown on a later pass of the message loop.
	 */
	Runnable showRunnable = new ToolbarRunnable(this);

	@Override
	public final void refresh() {
		// If login is satisfied, the page is shown and highlighted. Otherwise a login intent is
		// sent when authMobile is set, or a registration intent when it is null.
		if (frameInfo.isLoginSatisfied()) {
			post(showRunnable);
			highlightSelectedItem();
		} else if (EzApp.authMobile != null) {
			Intent intent = new Intent("ez08.show.login");
			EzApp.dispatchToActivity(intent);
		} else {
			Intent intent = new Intent("ez08.show.registe");
			EzApp.dispatchToActivity(intent);
		}
		// Runs in all three branches and arms exit, so the next getState returns 1 unless the view
		// or pending intents intercept it.
		RequestCache.removeKey(frameTag);
		exitArmed = true;
	}

	@Override
	public final void finishPage() {
		// Makes the loading view visible; hideLoading makes it invisible again.
		View loadingView = findViewById(ViewIds.loading);
		if (loadingView != null)
			loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public final void hideLoading() {
		View loadingView = findViewById(ViewIds.loading);
		if (loadingView != null)
			loadingView.setVisibility(View.INVISIBLE);
	}

	@Override
	public final void dismissDialog() {
		// Sends an empty message (what 0) to the ToolbarHandler.
		uiHandler.obtainMessage().sendToTarget();
	}

	boolean exitArmed = false;
	private BasePage frameInfo;

	@Override
	public final BasePage getPage() {
		return frameInfo;
	}

	@Override
	public final View getView() {
		return currentView;
	}

	/**
	 * Reads the page Intent's "clearWhenClick" flag, which is false when the page or its Intent is
	 * missing.
	 */
	public final boolean shouldClearOnClick() {
		boolean ret = false;
		if (frameInfo != null) {
			Intent intent = frameInfo.getIntent();
			if (intent != null) {
				ret = intent.getBooleanExtra("clearWhenClick", false);
			}
		}
		return ret;
	}
}

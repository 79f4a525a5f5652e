/*
 * Hosts pages inside one container view and drives startup. refresh takes one of three paths: an
 * update check, a login check behind a loading page, or showing the ready sliding menu layout.
 * Pages go in through showView, which swaps the container's child, restores the default home
 * button and title bar, hands over any stored activity result and updates the network prompt. The
 * menu layout sits in a static field shared by every frame; initFromIntent configures it and keeps
 * the config map for the handler's reload message. Flags in EzApp.settings decide which startup
 * path refresh takes.
 */
package com.dormelix;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ez08.appname.app.R;
import com.ez08.estar.control.FrameAssistClass;
import com.ez08.estar.update.UpdateDialog;
import com.ez08.support.ActivityEventListener;
import com.ez08.support.BasePage;
import com.ez08.support.EzActivity;
import com.ez08.support.EzApp;
import com.ez08.support.PageHost;
import com.ez08.support.ViewCreator;
import com.ez08.support.RequestCache;
import com.ez08.support.data.EzResources;
import com.ez08.support.data2.NetworkState;
import com.ez08.support.view.Tools;
import com.dormelix.slidingmenu.SlidingMenuMainLayout;

import java.util.HashMap;

public class SlidingMenuAppFrame extends LinearLayout implements PageHost {
	Context context;
	LayoutInflater inflater;
	FrameAssistClass frameAssist;
	private ViewGroup frameContainer;
	
	/**
	 * Set by setPage; refresh reads the home layout intent from it, so setPage must come before
	 * refresh.
	 */
	private BasePage frameInfo;
	private ProgressDialog progressDialog;
	private String pageName;
	private boolean atHomePage = false;	// record the frame is in home page or not
	private Drawable savedHomeIcon;
	/**
	 * The page last placed by showView; getState sends it the back key.
	 */
	private View currentView;
	
	/**
	 * Map built by initFromIntent and reread by FrameHandler on message 1; null until
	 * initFromIntent runs.
	 */
	HashMap extrasMap;
	/**
	 * Static, so one menu layout is shared by all frames and outlives any one frame; refresh
	 * rebuilds it only when it is null or the inithomepage setting asks for it.
	 */
	public static SlidingMenuMainLayout mainLayout;
	
	int[] buttonBackgrounds;
	String[] pagerTitles;
	String[] pageLayouts;
	String[] menuLayouts;
	String homeTitle;
	Bundle pageBundle;
	/**
	 * Copied from the inithomepage setting on each refresh, defaulting to true when the key is
	 * absent.
	 */
	boolean needInitHomePage;
	
	// Message codes handled by FrameHandler
	public final int MSG_NETWORK_PROMPT = 0;
	public final int MSG_LOAD_MENU = 1;
	
	@Override
	protected void onAttachedToWindow() {
		// The container is looked up here, so showView and refresh can place views only after
		// attach; refresh runs here only when an activity is current and resumed.
		if(!isInEditMode()) {
			frameContainer = (ViewGroup) findViewById(R.id.sys_frame);
			if(EzApp.currentActivity != null && EzActivity.resumed) {
				this.refresh();
			}
		}
	}
	
	public SlidingMenuAppFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = LayoutInflater.from(context);
		// These two flags make the first refresh take the update-check path; the login path is
		// reached only once isCheckedUpdate reads false.
		EzApp.settings.putBoolean("isNeedUpdate", false);
		EzApp.settings.putBoolean("isCheckedUpdate", true);
	}
	
	public SlidingMenuAppFrame(Context context) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		EzApp.settings.putBoolean("isNeedUpdate", false);
		EzApp.settings.putBoolean("isCheckedUpdate", true);
	}
	
	@Override
	public final void finishPage() {
		// Shows the progress bar; hideLoading hides it again.
		Tools.setVisibility(this, R.id.progressBar, VISIBLE);
	}
	

	@Override
	public final BasePage getPage() {
		return frameInfo;
	}
	
	@Override
	public final View getView() {
		return currentView;
	}
	
	final void updateNetworkPrompt() {
		// State 0 shows the prompt bar; its button is shown only when a network is available, and
		// a different text is set for the case with no network at all.
		if(NetworkState.state == 0) {
			Tools.setVisibility(this, R.id.net_state_prompter, VISIBLE);
			if(NetworkState.isAvailable()) {
				Tools.setVisibility(this, R.id.net_state_prompter_button, VISIBLE);
				Tools.setTextOf(this, R.id.net_state_prompter_textview, "网络连接失败");
			} else {
				Tools.setVisibility(this, R.id.net_state_prompter_button, GONE);
				Tools.setTextOf(this, R.id.net_state_prompter_textview, "没有可用的网络");
			}
		} else {
			Tools.setVisibility(this, R.id.net_state_prompter, GONE);
		}
	}
	
	/**
	 * FrameHandler uses Handler's no-argument constructor, so its messages run on the looper of
	 * the thread that creates this frame.
	 */
	private Handler handler = new FrameHandler(this);
	
	@Override
	public final void dismissDialog() {
		// Posting the message instead of calling updateNetworkPrompt directly lets other threads
		// ask for the prompt update.
		handler.obtainMessage(MSG_NETWORK_PROMPT).sendToTarget();
	}
	
	@Override
	public final void refresh() {
		// 重试 and the home button come here: a dropped link is opened again.
		NetworkState.register();
		needInitHomePage = EzApp.settings.getBoolean("inithomepage", true);	
		// frameInfo must already be set by setPage, since the home layout intent is read from it.
		Intent homeParams = frameInfo.getIntentExtra("homeLayout");
		
		// Example: on a first run with no inithomepage key, needInitHomePage is true, so the
		// layout is built and wired to this frame's container even if one already exists.
		if(mainLayout == null || needInitHomePage) {
			mainLayout =(SlidingMenuMainLayout) ViewCreator.createView(homeParams);
			mainLayout.container = frameContainer;
		}
		/*didn't get the menu, continue check update , instantiate assist class, initialize right menu layout*/
		if(!mainLayout.menuReady || needInitHomePage) {
			System.out.println("hahaha黑黑恶化");
			System.out.println("isCheckedUpdate = "+EzApp.settings.getBoolean("isCheckedUpdate", false));
			System.out.println("isNeedUpdate = "+EzApp.settings.getBoolean("isNeedUpdate", false));
			// With isCheckedUpdate true, as the constructors set it, the version check starts and
			// the loading page and a spinner dialog are shown.
			if(EzApp.settings.getBoolean("isCheckedUpdate", false)){
				UpdateDialog dialog = new UpdateDialog();
				// The version file URL is built from NetworkState.host.
				dialog.checkUpdate("http://" + NetworkState.host + "/mobile/version.json");
				showView(EzResources.loadView("sd_loadingpage.xml"), true, ""); 
				progressDialog = new ProgressDialog(context);
				progressDialog.setMax(100);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setTitle("版本检查...");
				progressDialog.show();
			}else{
				// Closes the spinner that the update path stored in progressDialog.
				progressDialog.cancel();
				if(!EzApp.settings.getBoolean("isNeedUpdate", false)){	// 不需要更新的话，检测是否登录
					frameAssist = null;
					// A fresh assist object replaces any earlier one before the login check.
					frameAssist = new FrameAssistClass(this, context);
					frameAssist.checkLogin();
					showView(EzResources.loadView("sd_loadingpage.xml"), true, "");
					// Clearing inithomepage stops later refreshes from rebuilding mainLayout, so
					// once menuReady is set they go straight to showing it.
					EzApp.settings.putBoolean("inithomepage", false);
				}
			}
		}else{
			System.out.println("hahaha哈哈哈");
			showView(mainLayout, true, "");	
		}
		
		// Must follow showView, which clears atHomePage and shows the back and home buttons.
		RequestCache.pushMainPlaceholder(EzApp.getAppName());
		atHomePage = true;
		Tools.setVisibility(this, R.id.frame_back, INVISIBLE);
		Tools.setVisibility(this, R.id.frame_home, INVISIBLE);	// By default, Home button is hiden.
	}
	
	@Override
	public final void hideLoading() {
		Tools.setVisibility(this, R.id.progressBar, INVISIBLE);
	}
	
	/**
	 * 设置返回事件信息-- 用户：activityForResult(),跳窗口等操作需要回调此方法获得回调的类
	 */
	private int requestCode;
	private int resultCode;
	private Intent resultData;
	
	@Override
	public final void handleResult(int requestCode, Intent data) {
		// Keeps the result until the next showView. resultCode is always stored as 0, and
		// requestCode 0 means nothing is pending, so a result with code 0 is never delivered.
		this.requestCode = requestCode;
		this.resultCode = 0;
		this.resultData = data;
	}
	
	@Override
	public final void setPage(BasePage info) {
		this.frameInfo = info;
		this.pageName = info.pageName;
	}
	
	/**
	 * Calling onKeyDown dispatches the back key to the page, so the page may act on it just by
	 * being asked; the key event passed is null.
	 */
	@Override
	public final int getState() {
		// 0: the current view consumed the back key
		if(currentView != null && currentView.onKeyDown(KeyEvent.KEYCODE_BACK, null))
			return 0;
		if(atHomePage)	// 1: at the main menu page
			return 1;
		else	// 2: in a sub page
			return 2;
	}
	
	@Override
	public final void setTitle(String title) {
		Tools.setVisibility(this, R.id.frame_title_container, VISIBLE);
		Tools.setTextOf(this, R.id.frame_title, title);
	}
	
	/**
	 * The default home action, which addButton puts back when called with icon 0.
	 */
	private View.OnClickListener homeClickListener = new HomeClickListener(this);
	
	@Override
	public final int addButton(int icon, View.OnClickListener listener) {
		// Returns the home button id, or 0 when the layout has no home button.
		int id = 0;
		ImageView home = (ImageView) findViewById(R.id.frame_home);
		if(home != null) {
			// A non-zero icon saves the current drawable first. Two such calls in a row save the
			// first custom icon, so a later restore brings that one back.
			if(icon != 0) {
				savedHomeIcon = home.getDrawable();
				home.setImageResource(icon);
				home.setOnClickListener(listener);
			} else if(savedHomeIcon != null){
				home.setImageDrawable(savedHomeIcon);
				home.setOnClickListener(homeClickListener);
				savedHomeIcon = null;
			}
			id = R.id.frame_home;
		}
		return id;
	}
	
	@Override
	public final void showView(View v, boolean pushBackStack, String title) {
		// Nothing is shown if the view is null or the container was not found on attach.
		if(v == null || frameContainer == null) {
			Log.e("SlidingMenuAppFrame", "showView()出错，v 或 MainFram 为null");
			return;
		}
		
		Tools.setVisibility(this, R.id.frame_back, VISIBLE);
		Tools.setVisibility(this, R.id.frame_home, VISIBLE);
		
		Log.i("SlidingMenuAppFrame", "showView()--> Title = " + title);
		// Restore the default home button and its listener.
		this.addButton(0, null);
		
		// Null and empty titles both hide the title bar.
		if(title != null && !title.equalsIgnoreCase(""))
		{	// The title are optional
			Tools.setVisibility(this, R.id.frame_title_container, VISIBLE);
			Tools.setTextOf(this, R.id.frame_title, title);
		}
		else
		{
			Tools.setVisibility(this, R.id.frame_title_container, GONE);
		}
		
		frameContainer.removeAllViews();
		
		// A result stored by handleResult goes to the incoming view before it is attached, then is
		// cleared so it is delivered only once.
		if(requestCode != 0 && v instanceof ActivityEventListener) {
			ActivityEventListener eventListener = (ActivityEventListener) v;
			eventListener.onActivityResult(requestCode, resultCode, resultData);
			requestCode = 0;	// Reset event parameters for next time.
			resultCode = 0;
			resultData = null;
		}
		
		// A view still held by another parent cannot be added, so the old parent is emptied and
		// the shared menu layout is rewired to this frame's container.
		if(v.getParent() != null) {
			((ViewGroup)v.getParent()).removeAllViews();
			mainLayout.container.removeAllViews();
			mainLayout.container = frameContainer;
		}
		
		frameContainer.addView(v);
		
		currentView = v;
		// Every page shown here counts as a sub page until refresh or initFromIntent sets
		// atHomePage again.
		atHomePage = false;
		
		// 显示网络提示
		this.updateNetworkPrompt();
		
		// menuLayouts is set only by initFromIntent, so before that no menu toggle happens.
		if(menuLayouts != null && mainLayout != null) {
			mainLayout.toggleMenu();
		}
	}
	
	public final void initFromIntent(Intent layoutSettings) {
		// This runs before the arrays below are read, so on a first call menuLayouts is still null
		// and this showView does not toggle the menu.
		this.showView(mainLayout, true, "");
		
        buttonBackgrounds = layoutSettings.getIntArrayExtra("menu_buttonBG");
       
        pagerTitles  =layoutSettings.getStringArrayExtra("pagertitles");
        pageLayouts= layoutSettings.getStringArrayExtra("pagelayouts");
        menuLayouts = layoutSettings.getStringArrayExtra("menu_layouts");
        
        homeTitle = layoutSettings.getStringExtra("homeTitle");
        pageBundle=layoutSettings.getBundleExtra("pagebundle");
        
        // Uses the same keys as the intent extras and is kept in the field so FrameHandler can
        // repeat loadConfig and setupLayout later.
        extrasMap = new HashMap();
        extrasMap.put("menu_buttonBG", buttonBackgrounds);
		extrasMap.put("pagertitles", pagerTitles);
		extrasMap.put("pagelayouts", pageLayouts);
		extrasMap.put("menu_layouts", menuLayouts);
		extrasMap.put("homeTitle", homeTitle);
		extrasMap.put("pagebundle", pageBundle);
		 // Same load-then-setup order as FrameHandler's reload.
		 mainLayout.loadConfig(extrasMap);
		 mainLayout.setupLayout();
		
        // Ends in the same home state as refresh: placeholder pushed, atHomePage set, back and
        // home buttons hidden.
        RequestCache.pushMainPlaceholder(EzApp.getAppName());
		atHomePage = true;
		Tools.setVisibility(this, R.id.frame_back, INVISIBLE);
		Tools.setVisibility(this, R.id.frame_home, INVISIBLE);
		
	}	
}

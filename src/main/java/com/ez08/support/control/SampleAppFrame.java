/*
 * Hosts one page view at a time inside a frame with a shared title bar, loading view and network
 * status panel, acting as the PageHost through which pages are shown and results are passed on.
 * setPage must run before the frame is attached, because onAttachedToWindow and refresh read
 * navigator to choose between the login and home layouts. showView swaps the content, hands any
 * result saved by handleResult to the next view that listens for it, and resets the title bar;
 * refresh then marks that view as the root page. A connectivity receiver lives between attach and
 * detach and feeds updateNetworkState through networkHandler.
 */
package com.ez08.support.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ez08.support.ActivityEventListener;
import com.ez08.support.BasePage;
import com.ez08.support.EzApp;
import com.ez08.support.PageHost;
import com.ez08.support.RequestCache;
import com.ez08.support.ViewCreator;
import com.ez08.support.ViewIds;
import com.ez08.support.data2.NetworkState;
import com.ez08.support.view.Tools;

/**
 * 拥有统一标题栏的主界面框架
 * 
 */
public class SampleAppFrame extends LinearLayout implements PageHost {
	private String title;
	private ViewGroup container;
	private View currentView;
	private BasePage navigator;
	/**
	 * True only while the view placed by refresh is showing; showView clears it, and getState
	 * reports 1 for the root page and 2 for any other.
	 */
	private boolean loaded = false;
	/**
	 * The title-bar icon that addButton replaced, kept so a call with 0 can put it back; null when
	 * there is nothing to restore.
	 */
	private Drawable savedIcon;
	
    /**
     * Posting through this handler runs EzApp.refreshPage later on the looper of the thread that
     * built the frame, not inside the caller; dismissDialog uses it.
     */
    private android.os.Handler refreshHandler = new Handler(){
    	public void handleMessage(Message msg){
    		EzApp.refreshPage();
    	}
    };
    
    /**
     * Network changes come as connectivity broadcasts while the frame is attached; the panel is
     * updated from networkHandler, after NetworkState has read the change.
     */
    private Handler networkHandler = new SampleAppFrameHandler(this);
    private BroadcastReceiver networkReceiver = new BroadcastReceiver(){
    	public void onReceive(Context context, Intent intent){
    		// The broadcast's contents are not read here; it only wakes networkHandler.
    		networkHandler.obtainMessage().sendToTarget();
    	}
    };
    
    //保存的ActivityResult
    private int requestCode, resultCode;
    private Intent resultIntent;
    
	public SampleAppFrame(Context context) {
		super(context);
	}
	
	public SampleAppFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 刷新网络状态显示
	 */
	final void updateNetworkState(){
		// A state of 0 is treated as a failed connection and shows the panel; any other value
		// hides it.
		if(NetworkState.state == 0){
			
			//将错误信息显示在StatusPanel中
			Tools.setVisibility(this, ViewIds.statusPanel, View.VISIBLE);
			// With a network present the connection itself failed, so retry is offered; with no
			// network, retrying cannot help and the button is hidden.
			if(NetworkState.isAvailable()){
				Tools.setVisibility(this, ViewIds.statusRetry, View.VISIBLE);
				Tools.setTextOf(this, ViewIds.statusText, "网络连接失败");
			}else{
				Tools.setVisibility(this, ViewIds.statusRetry, View.GONE);
				Tools.setTextOf(this, ViewIds.statusText, "没有可用的网络");
			}
		}else{
			Tools.setVisibility(this, ViewIds.statusPanel, View.GONE);
		}
	}

    /**
     * 处理返回键：当前视图已处理返回0，主页返回1，否则返回2
     * @return
     */
    @Override
    public final int getState(){
    	View pager = currentView;
    	// The current view gets the back key first, with a null KeyEvent, so its onKeyDown must
    	// cope with null.
    	if(pager != null && pager.onKeyDown(KeyEvent.KEYCODE_BACK, null)){ return 0; }
    	return loaded ? 1 : 2;
    }
	
	/**
	 * 添加一个左上角的图标按钮
	 * @param iconId (0则恢复原图标)
	 */
	@Override
	public final int addButton(int iconId, OnClickListener listener){
		ImageView btn = (ImageView)findViewById(ViewIds.titleLeftButton);
		
		// Returns 0 when the layout has no left button, so the caller can tell nothing was set.
		if(btn == null) return 0;

	    
	    // A nonzero id saves the current drawable before replacing it; 0 restores the saved
	    // drawable and the default back action, and does nothing if none was saved.
	    if(iconId != 0){
		    savedIcon = btn.getDrawable();
	    	btn.setImageResource(iconId);
	    	btn.setOnClickListener(listener);
	    }else if(savedIcon != null){
	    	btn.setImageDrawable(savedIcon);	    	
	    	btn.setOnClickListener(backClickListener);
	    	savedIcon = null;
	    }
	    return ViewIds.titleLeftButton;
	}
	
    //接口

    /**
     * 保存startActivityForResult所获取的结果Intent
     * @param requestCode
     * @param data
     */
    @Override
    public final void handleResult(int requestCode, Intent data){
    	// Only the request code and data are kept, with resultCode stored as 0; they wait here
    	// until showView hands them to a view.
    	this.requestCode = requestCode;
    	this.resultCode = 0;
    	this.resultIntent = data;
    }

	/**
	 * 显示一个页面视图
	 */
	@Override
	public final void showView(View v, boolean clear, String title) {
		
        // When either is null nothing changes, not even the title bar.
        if(v == null || container == null){
        	Log.e("SampleAppFrame", "showView()出错，v 或 MainFram 为null");
        	return;
        }
        
        Tools.setVisibility(this, ViewIds.titleLeftPanel, View.VISIBLE);
        Tools.setVisibility(this, ViewIds.titleLeftButton, View.VISIBLE);
        
        //设置标题
        Log.i("SampleAppFrame", "showView()--> Title = " + title);
        // Passing 0 puts back any icon a previous page set, so each shown page starts with the
        // back button.
        addButton(0, null);
        
        // A null or empty title hides the whole title panel rather than showing blank text.
        if(title == null || title.equalsIgnoreCase("")){
        	 Tools.setVisibility(this, ViewIds.titlePanel, View.GONE);
        }else{
        	Tools.setVisibility(this, ViewIds.titlePanel, View.VISIBLE);
            Tools.setTextOf(this, ViewIds.titleText, title);
        }

    	container.removeAllViews();
    	
    	//通知Page
    	if(requestCode != 0 && v instanceof ActivityEventListener){
			((ActivityEventListener)v).onActivityResult(requestCode, resultCode, resultIntent);
			// A pending result is delivered once, to the first shown view that implements
			// ActivityEventListener, then cleared; views that do not listen leave it waiting for a
			// later showView.
			requestCode = 0;
			resultCode = 0;
			resultIntent = null;
		}

    	container.addView(v);
		currentView = v;
		// Every shown view starts as a non-root page; refresh sets this back to true after its own
		// showView call.
		loaded = false;
		
		// 刷新网络状态
		updateNetworkState();
		
	}
	
    /** 
     * 设置当前页面
     */
	@Override
	public final void setPage(BasePage pager){
		navigator = pager;
		title = pager.pageName;
	}
	
	/**
	 * 设置标题
	 * @param title
	 */
	@Override
	public final void setTitle(String title){
        Tools.setVisibility(this, ViewIds.titlePanel, View.VISIBLE);
        Tools.setTextOf(this, ViewIds.titleText, title);
	}
	
	/**
	 * 显示登录页或主页
	 */
	@Override
	public final void refresh(){
		
		Intent intent;
		// Until the login condition holds, the login layout is shown in place of home; both come
		// as intents stored on the page under these keys.
		if(!navigator.isLoginSatisfied()){
			intent = navigator.getIntentExtra("loginLayout");
		}else{
			intent = navigator.getIntentExtra("homeLayout");
		}
		
		View v = ViewCreator.createView(intent);
		// The new view's title comes from the "title" extra of the chosen layout intent.
		showView(v, true, intent.getStringExtra("title"));
		
	    RequestCache.pushMainPlaceholder(EzApp.getAppName());
	     
		// This must come after showView, which clears loaded. INVISIBLE hides the left controls
		// on the root page but keeps their space in the title bar.
		loaded = true;
		Tools.setVisibility(this, ViewIds.titleLeftPanel, View.INVISIBLE);
		Tools.setVisibility(this, ViewIds.titleLeftButton, View.INVISIBLE);
	}
	
	@Override
	public final void finishPage(){
		// The loading view is shown here; hideLoading uses INVISIBLE, so its space stays in the
		// layout.
		Tools.setVisibility(this, ViewIds.loadingView, View.VISIBLE);
	}
	
	@Override
	public final void hideLoading(){
	   Tools.setVisibility(this, ViewIds.loadingView, View.INVISIBLE);
	}
	
	
	@Override
	public final void dismissDialog(){
		// Only queues a page refresh; no dialog is touched here.
		refreshHandler.obtainMessage().sendToTarget();
	}

	@Override
	public final BasePage getPage(){
		return navigator;
	}

	@Override
	public final View getView() {
		return currentView;
	}
	
   /**
    * Default action of the left button, restored by addButton with 0; it hands the back press to
    * the current activity.
    */
   final private OnClickListener backClickListener = new OnClickListener(){
	
		@Override
		public void onClick(View v) {
			//发出返回请求
			EzApp.currentActivity.handleBackPressed();
		}
		
	};
	
	
	@Override
	protected void onAttachedToWindow() {
		// The layout editor has no app state, so skip the lookup and loading there. container is
		// found only here, so showView before attach just logs and returns.
		if(!isInEditMode()){
			container = (ViewGroup)findViewById(ViewIds.contentFrame);
			findViewById(ViewIds.statusRetry).setOnClickListener(new SampleAppFrameClickListener(this));
			EzApp.appContext.registerReceiver(networkReceiver,
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			
			// The page is built on attach only when an activity exists and login is already
			// satisfied; otherwise the content stays empty until refresh is called.
			if(EzApp.currentActivity != null && navigator.isLoginSatisfied()){
				refresh();
			}
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pairs with the registration on attach, through the same application context.
		EzApp.appContext.unregisterReceiver(networkReceiver);
	}
	
}

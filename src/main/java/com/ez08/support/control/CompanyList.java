/*
 * Lists companies taken from a "list" packet array in the intent, or fetched with an
 * ez08.cs.bidlist.q request. The request's bid string comes from the favourites setting when
 * "collect" is "yes", or from a "bids" extra. The list, the last requested bid string, the intent
 * and the scroll position are static, so a view attached later shows the last result and returns
 * to the same place. loadState decides whether the loading view or the no-data hint shows.
 */
package com.ez08.support.control;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ez08.support.ActivityEventListener;
import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;
import com.ez08.support.data2.Message2;
import com.ez08.support.data2.NetworkState;
import com.ez08.support.data2.RequestDispatcher;
import com.ez08.support.data2.UserSession;
import com.ez08.support.view.Tools;
import com.ez08.support.view.Variant;

public class CompanyList extends LinearLayout implements ActivityEventListener{
	static final int STATE_LOADING = 1;
	static final int STATE_LOADED = 2;
	private static String lastBids;//上次读过的bids
	private static int listPosition;
	
	public CompanyList(Context context) {
		super(context);
	}

	public CompanyList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	static void markLoaded(CompanyList list) {
		list.loadState = STATE_LOADED;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public final void onNewIntent(Intent intent) {
		this.intent  = intent;
	}
	/**
	 * Static: onNewIntent on any instance sets the intent every instance reads on attach, so it
	 * must be set before the first attach.
	 */
	static Intent intent;
	@Override 
	protected void onAttachedToWindow() 
	{
		if(!isInEditMode()){
			loadingView = findViewById(ViewIds.loading_progress);
			loadState = STATE_LOADED;//初始过程
			
			//获取列表数据
			Variant data = Tools.getSerializableParam(intent, "list");
			if (data != null)
				bids = data.asPacketArray();
			
			String collect = intent.getStringExtra("collect");
			if(collect != null && collect.equalsIgnoreCase("yes"))
			{
				String bidsString = UserSession.getExtra("cfg_bid_collect");
				if(bidsString != null){
					// Only the first "null," is removed; for example, "null,12,34," becomes
					// "12,34,".
					int idx = bidsString.indexOf("null,");//去掉其中的null项
					if(idx >= 0)
						bidsString = bidsString.substring(0,idx) + bidsString.substring(idx + "null,".length());
					
					// The list is dropped only when the favourites differ from the last request,
					// so an unchanged set keeps showing while it reloads.
					if(!bidsString.equalsIgnoreCase(lastBids))
						bids = null;
				}else{
					bids = null;
				}
				loadBids(bidsString);
			}
			
			String requestedBids = intent.getStringExtra("bids");//查询指定的bids
			if (requestedBids != null && requestedBids.length() >= 3){
				if(!requestedBids.equalsIgnoreCase(lastBids))
					bids = null;
				loadBids(requestedBids);
			}
			
			//列表处理
			listView = (ListView) findViewById(ViewIds.company_list);
			if(loadingView != null)
				loadingView.setVisibility(View.GONE);
			
			updateEmptyView();
			
			setupAdapter();
			
			listView.setOnItemClickListener(itemClickListener);
			
			// Restores the position saved in onDetachedFromWindow; the flag is then cleared so
			// only this attach uses it.
			if(EzApp.pendingSwitch)
				listView.setSelection(listPosition);
			
			EzApp.pendingSwitch = false;
			
			// When nothing is shown but an earlier bid string is remembered, that request is
			// repeated.
			if(bids == null && lastBids != null){
				loadBids(lastBids);
			}
		}
	}
	
	static Message2[] bids;
	static String failureMessage;
	private AdapterView.OnItemClickListener itemClickListener = new CompanyItemClickListener(this);
	private Handler responseHandler = new CompanyListHandler(this);
	
	private void loadBids(String bids) {
		this.lastBids = bids;
		
		// Fewer than three characters counts as no bids: "12," is sent, "1," is not.
		if (bids != null && bids.length() >= 3)
		{
			final Intent intent = new Intent("ez08.cs.bidlist.q");
			intent.putExtra("bids",bids);
			// LOADING needs both a send that returns above 0 and a loading view, which lets
			// updateEmptyView use loadingView in that state without a null check.
			if((RequestDispatcher.send(intent, responseHandler,8001,0,true,false)) > 0 && loadingView != null)
				loadState = STATE_LOADING;
			else
				loadState = STATE_LOADED;
		} else{//无收藏
			loadState = STATE_LOADED;
			this.bids = null;
		}
	}

	@Override 
	protected void onDetachedFromWindow() 
	{
		if(listView != null)
			listPosition = listView.getFirstVisiblePosition();
		
		RequestDispatcher.detachHandler(responseHandler);
	}
	
	View loadingView;
	int loadState;
	final void updateEmptyView(){
		Tools.setVisibility(this, ViewIds.no_data_hint, View.GONE);
		
		// The hint shows only after loading, with NetworkState.state non-zero and an empty or null
		// list.
		if(loadState == STATE_LOADED){
			if(loadingView != null)
				loadingView.setVisibility(View.GONE);
			//显示无收藏
			if(NetworkState.state != 0 && (bids == null || bids.length == 0))
				Tools.setVisibility(this, ViewIds.no_data_hint, View.VISIBLE);
		}else if(loadState == STATE_LOADING){
			loadingView.setVisibility(View.VISIBLE);
		}
		
	}
	
	private ListView listView;
	private CompanyListAdapter adapter;
	final void setupAdapter() {
		// A failure here is only logged and leaves the list without an adapter.
		try {
			adapter = new CompanyListAdapter(this);
			listView.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Loads and draws the comments for the item named by the last show intent. onNewIntent stores the
 * type and id in static fields and drops the cached comments when either changes. On attach an
 * ez08.cs.comment.q request goes out, any cached comments are drawn, and a state label is added.
 * The response handler is detached on detach, and markLoaded lets other classes switch the state
 * to loaded.
 */
package com.ez08.support.control;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ez08.support.ActivityEventListener;
import com.ez08.support.EzApp;
import com.ez08.support.LayoutIds;
import com.ez08.support.ViewIds;
import com.ez08.support.data2.Message2;
import com.ez08.support.data2.RequestDispatcher;
import com.ez08.support.view.Tools;
import com.ez08.support.view.Variant;

/**
 * Shows the comments for one item along with a state label: disconnected, loaded-but-empty, or
 * loading. The item is the show intent's "type" and "id".
 */
public class EzCommentList extends LinearLayout implements ActivityEventListener {
	static final int STATE_DISCONNECTED = 0;
	static final int STATE_LOADING = 1;
	static final int STATE_LOADED = 2;
	public EzCommentList(Context context) {
		super(context);
	}

	public EzCommentList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EzCommentList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	static void markLoaded(EzCommentList list) {
		list.loadState = STATE_LOADED;
	}

	private OnClickListener supportClickListener = new CommentSupportClickListener(this);
	private OnClickListener againstClickListener = new CommentAgainstClickListener(this);
	private OnClickListener postClickListener = new CommentWriteClickListener(this);
	LayoutInflater inflater;
	ViewGroup container;
	/**
	 * Static, so the target and its cached comments outlive the view and a reattach redraws them
	 * without waiting.
	 */
	static String lastType;
	static String lastBid;
	static Variant comments;
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public final void onNewIntent(Intent intent) {
		String type = intent.getStringExtra("type");
		String id = intent.getStringExtra("id");
		// Another item's comments are not drawn while this one's are loading.
		if (!TextUtils.equals(type, lastType) || !TextUtils.equals(id, lastBid))
			comments = null;
		lastType = type;
		lastBid = id;
	}

	@Override
	protected void onAttachedToWindow() {
		if (!isInEditMode()) {
			super.onAttachedToWindow();
		
			//发表点评
			Tools.setOnClick(this, ViewIds.write_comment,postClickListener);
			
			inflater = LayoutInflater.from(EzApp.currentActivity);

			container = (ViewGroup) findViewById(ViewIds.comment_container);

			Intent request = new Intent("ez08.cs.comment.q");
			request.putExtra("type", lastType);
			request.putExtra("id", lastBid);
			// A new view's loadState is 0, STATE_DISCONNECTED, so a send that does not return
			// above 0 leads to the disconnected label.
			if (RequestDispatcher.send(request, responseHandler, 8001, 0, true, false) > 0)
				loadState = STATE_LOADING;

			// Cached comments are added before the state label, so the label comes after them in
			// the container.
			if (comments != null)
				showComments(comments);
			showEmptyState();
		}
	}
	
	final void showComments(Variant data)
	{
		if (data != null){
			Message2[] comments = data.asPacketArray();
			if(comments != null){
				for (Message2 comment : comments) {
					// 添加绘制
					ViewGroup ui = (ViewGroup) inflater.inflate(LayoutIds.comment_item, null);
					// Null entries add nothing to the container.
					if (comment != null)
					{
						Tools.setTextOf(ui, ViewIds.comment_name, comment.findField("name").asString());
						Tools.setTextOf(ui, ViewIds.comment_text, comment.findField("text").asString());
						Tools.setTextOf(ui, ViewIds.comment_support, "" + comment.findField("support").asInt());
						Tools.setTextOf(ui, ViewIds.comment_against, "" + comment.findField("against").asInt());
	
						// The raw time field is passed through Tools.parseTime before display.
						long time = Tools.parseTime(comment.findField("time").asLong());
						Tools.setTimeOf(ui, ViewIds.comment_time, time);
						
						//+1,-1
						Tools.setOnClick(ui, ViewIds.comment_support, supportClickListener);
						Tools.setOnClick(ui, ViewIds.comment_against, againstClickListener);
						// Both vote buttons carry the comment id as their tag, for the support and
						// against listeners.
						ui.findViewById(ViewIds.comment_support).setTag(comment.findField("comid").asString());
						ui.findViewById(ViewIds.comment_against).setTag(comment.findField("comid").asString());
						
						container.addView(ui);
					}
				}
			}
		}
		
	}
	/**
	 * Hides the progress view and adds a new label on each call. The loaded message depends on the
	 * static comments being null, so an empty array shows no label.
	 */
	final void showEmptyState(){
		Tools.setVisibility(this, ViewIds.loading_progress, View.GONE);
		final TextView label = new TextView(EzApp.appContext);
		
		switch (loadState) {
			case STATE_DISCONNECTED:
				label.setText("网络未连接，无法获得点评");
				container.addView(label);
				break;
			case STATE_LOADED:
				if (comments == null)
				{
					label.setText("尚未有人点评");
					container.addView(label);
				}
				break;
			case STATE_LOADING:
				Tools.setVisibility(this, ViewIds.loading_progress, View.VISIBLE);
				break;
		}
	}
	
	private Handler responseHandler = new EzCommentListHandler(this);
	@Override 
	protected void onDetachedFromWindow() 
	{   
		RequestDispatcher.detachHandler(responseHandler);
	}
	int loadState;
}

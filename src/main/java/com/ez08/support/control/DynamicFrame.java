/*
 * Keeps a push subscription while attached. XML attributes name a subscription intent, an update
 * intent and update keys; on attach these are resolved through PageNavigator and passed to
 * SubscribeManager with responseHandler. The update intent's "modifier" extra is kept for binding
 * pushed data, and the subscription is dropped on detach.
 */
package com.ez08.support.control;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ez08.support.PageNavigator;
import com.ez08.support.data2.SubscribeManager;

public class DynamicFrame extends FrameLayout {
	String updateIntent;
	String subIntent;
	String modifier;
	String[] updateIntentKeys;//如果需要更新数据时
	
	public DynamicFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		readAttributes(attrs);
	}

	public DynamicFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		readAttributes(attrs);
	}

	/**
	 * Reads from the custom namespace below; with null attrs every field stays null.
	 */
	private void readAttributes(AttributeSet attrs) {
		if(attrs != null){
			final String NS = "http://www.ez08.com/apk/res/ez08";
			subIntent = attrs.getAttributeValue(NS, "sub_intent");
			//订阅的更新消息名称
			updateIntent = attrs.getAttributeValue(NS, "update_intent");
			
			updateIntentKeys = null;
			String keys = attrs.getAttributeValue(NS, "update_intent_keys");
			if(keys != null){
				// Keys are separated by ';', so "a;b" gives {"a", "b"}.
				updateIntentKeys = keys.split(";");
			}
		}
	}

	int subscribeId = 0;
	Handler responseHandler = new DynamicFrameHandler(this);

	@Override 
	protected void onAttachedToWindow() 
	{
		if(!isInEditMode()){
			Intent intent = PageNavigator.findIntent(subIntent);
			Intent filterIntent = PageNavigator.findIntent(updateIntent);
			// 更新消息的modifier决定如何把推送的数据绑定到界面
			if (filterIntent != null)
				modifier = filterIntent.getStringExtra("modifier");
			//订阅
			subscribeId = SubscribeManager.subscribe(intent,responseHandler,updateIntentKeys);
		}
	}

	@Override 
	protected void onDetachedFromWindow() 
	{   
		// Unsubscribes by handler, the same one passed to subscribe on attach.
		SubscribeManager.unsubscribe(responseHandler);
	}

}

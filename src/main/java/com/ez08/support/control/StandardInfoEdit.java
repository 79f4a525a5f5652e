/*
 * Shows a set of named string values from the intent given by onNewIntent, each in the TextView
 * whose tag equals the value name, and updates one value when an edit result comes back.
 * onNewIntent must run before attach, since onAttachedToWindow reads intent.
 */
package com.ez08.support.control;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ez08.support.ActivityEventListener;

/**
 * 信息编辑界面
 * 
 */

public class StandardInfoEdit extends LinearLayout implements ActivityEventListener{
	
	private Intent intent;
	
	public StandardInfoEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	//接口
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The match uses a requestCode extra inside data, not the requestCode argument; other
		// results are ignored.
		if(data.getIntExtra("requestCode", -1) == 80001){
			
			//更新信息
			String valueName = data.getStringExtra("valueName");
			
			String value = data.getStringExtra("newValue");
			// The intent is updated too, so a later attach shows the new value.
			intent.putExtra(valueName, value);
			
			String shownText = value == null ? "" : value;

			View item = findViewWithTag(valueName);
			if(item != null && item instanceof TextView){
				TextView text = (TextView)item;
				text.setText(shownText);
			}
			
		}
		
	}

	@Override
	public final void onNewIntent(Intent newIntent) {
		this.intent = newIntent;
	}
	
	@Override
	protected void onAttachedToWindow() {
		if(isInEditMode()) return;
		
		String[] keys = intent.getStringArrayExtra("allValueNames");
		if(keys == null || keys.length == 0){
			return;
		}
		
		for(String name : keys){
			
			String value = intent.getStringExtra(name);
			// Missing values show as empty text; names with no tagged TextView are skipped.
			if(value == null){
				value = "";
			}
			
			View item = findViewWithTag(name);
			if(item != null && item instanceof TextView){
				TextView text = (TextView)item;
				text.setText(value);
			}
		}
		
	}

}

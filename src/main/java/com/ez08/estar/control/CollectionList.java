/*
 * Custom LinearLayout that, once attached outside the layout editor, replaces all its children
 * with one newly built PullToRefreshListView. Its activity-event callbacks are empty final
 * overrides.
 */
package com.ez08.estar.control;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ez08.support.ActivityEventListener;

public class CollectionList extends LinearLayout implements ActivityEventListener {
	PullToRefreshListView list;
	Context context;

	public CollectionList(Context context) {
		super(context);
		this.context = context;
	}
	
	public CollectionList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onAttachedToWindow() {
		if (isInEditMode()==false) {
			// Clearing first means a repeat attach never stacks a second list, and the list field
			// always refers to the single child added here.
			this.removeAllViews();
			
			list = new PullToRefreshListView(context);
			this.addView(list);
			
			super.onAttachedToWindow();
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode,
			Intent resultIntent) {
	}

	@Override
	public final void onNewIntent(Intent intent) {
	}
}

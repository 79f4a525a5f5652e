/*
 * A container that, when attached outside the layout editor, replaces its children with a new
 * PushListView. The activity-event callbacks do nothing.
 */
package com.ez08.estar.control;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ez08.support.ActivityEventListener;

/**
 * 推送列表控件
 */
public class PushList extends LinearLayout implements ActivityEventListener {
	Context context;
	/**
	 * 推送列表控件
	 */
	PushListView pushView;

	public PushList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public PushList(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onAttachedToWindow() {
		// 如果不是在视图编辑器中运行
		if(!this.isInEditMode()) {
			// Removing the old children first keeps repeated attaches from stacking several list
			// views.
			this.removeAllViews();
			pushView = new PushListView(context);
			this.addView(pushView);
			// In edit mode, neither the list view nor the superclass attach handling runs.
			super.onAttachedToWindow();
		}
	}

	/**
	 * 响应activity返回结果
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * 响应重新开启activity
	 */
	@Override
	public final void onNewIntent(Intent intent) {

	}
}

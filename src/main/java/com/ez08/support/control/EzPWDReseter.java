/*
 * A LinearLayout for password reset that, when attached outside the layout editor, wires the
 * ViewIds.RESET_BUTTON child to a PwdResetButtonListener built with this view. Its
 * ResponseCallback and BroadcastReceiver sit in static fields, so every EzPWDReseter shares one
 * instance of each and both outlive any single view.
 */
package com.ez08.support.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ez08.support.ViewIds;
import com.ez08.support.data2.ResponseCallback;
import com.ez08.support.view.Tools;

public class EzPWDReseter extends LinearLayout {
	public EzPWDReseter(Context context) {
		super(context);
	}

	public EzPWDReseter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static ResponseCallback sharedHelper = new SmsSendResultCallback();
	
	// ------------------------------------------------------------------
	static BroadcastReceiver resetReceiver = new SmsSendResultReceiver();
	
	// ------------------------------------------------------------------
	private View.OnClickListener clickListener = new PwdResetButtonListener(this);
	
	@Override
	protected void onAttachedToWindow() {
		if (this.isInEditMode())
			return;
		
		Tools.setOnClick(this, ViewIds.RESET_BUTTON, clickListener);
	}
	
	@Override
	protected void onDetachedFromWindow() {
	}	
}

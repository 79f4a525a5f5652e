/*
 * A LinearLayout login panel. Each time it is attached outside the layout editor, it wires the
 * ViewIds.LOGIN_BUTTON child to a LoginButtonListener built with this panel. When
 * UserSession.statusText is set, it shows that text in the ViewIds.STATUS_TEXT child. The activity
 * callbacks do nothing, and a LoginerHandler built with this panel is kept in a package-private
 * field.
 */
package com.ez08.support.control;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ez08.support.ActivityEventListener;
import com.ez08.support.ViewIds;
import com.ez08.support.data2.UserSession;
import com.ez08.support.view.Tools;

public class EzLoginer extends LinearLayout implements ActivityEventListener {

	public EzLoginer(Context context) {
		super(context);
	}

	public EzLoginer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	// ActivityEventListener 实现 ----------------------------------------
	
	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		
	}

	@Override
	public final void onNewIntent(final Intent intent) {
		
	}
	
	private View.OnClickListener clickListener = new LoginButtonListener(this);
	
	@Override
	protected void onAttachedToWindow() {
		if (this.isInEditMode())
			return;
		
		Tools.setOnClick(this, ViewIds.LOGIN_BUTTON, clickListener);
		if (UserSession.statusText != null)
			Tools.setTextOf(this, ViewIds.STATUS_TEXT, UserSession.statusText);
	}	
	
	Handler handler = new LoginerHandler(this);
}

/*
 * Side menu panel. On attach, outside the layout editor, it looks up the portal and exit buttons
 * among its inflated children and gives each its own click listener built with this view; the
 * other event callbacks do nothing.
 */
package com.ez08.estar.control;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ez08.appname.app.R;
import com.ez08.support.ActivityEventListener;

public class MyCenterMenu extends LinearLayout implements ActivityEventListener {
	Context context;

	public MyCenterMenu(Context context) {
		super(context);

		this.context = context;
	}

	public MyCenterMenu(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
	}

	Button portalButton;
	Button exitButton;

	@Override
	protected void onAttachedToWindow() {
		if (isInEditMode())
			return;

		portalButton = (Button) findViewById(R.id.btnPortal);
		portalButton.setOnClickListener(new PortalMenuClickListener(this));

		exitButton = (Button) findViewById(R.id.btnExit);

		exitButton.setOnClickListener(new ExitMenuClickListener(this));

		// The superclass call comes after the wiring, so both buttons must already exist in the
		// inflated layout when attachment happens.
		super.onAttachedToWindow();

	}

	@Override
	public final void onActivityResult(int inRequestCode, int inResultCode,
			Intent inData) {
	}

	@Override
	public final void onNewIntent(Intent intent) {
	}
}

/*
 * Takes message 100 from EzTabClickListener and shows the clicked tab's view. msg.obj is cleared
 * before showTab is called, so the message no longer holds the view.
 */
package com.ez08.support.control;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class EzTabHandler extends Handler {
	final EzTabView tabView;
	
	EzTabHandler(EzTabView tabView){
		this.tabView = tabView;
	}
	public final void handleMessage(final Message msg){
		if (msg.what == 100) {
			final View view = (View)msg.obj;
			msg.obj = null;
			this.tabView.showTab(view);
		}
	}
}

/*
 * Sends clicks on the frame's home button to the frame's refresh, which ends back on the main menu
 * page.
 */
package com.dormelix;

import android.view.View;

import com.ez08.appname.app.R;

final class HomeClickListener implements View.OnClickListener {
	final SlidingMenuAppFrame frame;
	HomeClickListener(SlidingMenuAppFrame frame) {
		this.frame = frame;
	}
	@Override
	public final void onClick(View v) {
		if(v.getId() == R.id.frame_home) {
			frame.refresh();
		}
	}
}

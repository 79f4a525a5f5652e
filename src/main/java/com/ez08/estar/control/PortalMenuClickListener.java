/*
 * Opens the portal selection screen by dispatching a show-layout intent that names the
 * portal_select layout and its title.
 */
package com.ez08.estar.control;

import android.content.Intent;
import android.view.View;

import com.ez08.support.EzApp;

final class PortalMenuClickListener implements View.OnClickListener {
	final MyCenterMenu menu;
	PortalMenuClickListener(MyCenterMenu menu) {
		this.menu = menu;
	}
	public final void onClick(View v) {
		//跳转门户选择界面
		Intent intent = new Intent("ez08.show.set.layout");
		intent.putExtra("title", "门户选择");
		intent.putExtra("layout", "portal_select.xml");

		EzApp.dispatchToActivity(intent);
	}
}

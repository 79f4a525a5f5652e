/*
 * Opens the logout screen by dispatching a show-layout intent that names the exit layout and its
 * title.
 */
package com.ez08.estar.control;

import android.content.Intent;
import android.view.View;

import com.ez08.support.EzApp;

final class ExitMenuClickListener implements View.OnClickListener {
	final MyCenterMenu menu;
	ExitMenuClickListener(MyCenterMenu menu) {
		this.menu = menu;
	}
	public final void onClick(View v) {
		//跳转退出登录界面
		Intent intent = new Intent("ez08.show.set.layout");
		intent.putExtra("title", "退出登录");
		intent.putExtra("layout", "estar_exit.xml");

		EzApp.dispatchToActivity(intent);
	}
}

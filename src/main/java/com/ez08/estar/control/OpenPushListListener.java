/*
 * On click, asks the activity to show the push_list.xml layout under the title 推送信息列表; the clicked
 * view does not affect the intent.
 */
package com.ez08.estar.control;

import android.content.Intent;
import android.view.View;

import com.ez08.support.EzApp;

final class OpenPushListListener implements View.OnClickListener {

	final CollectionMenu menu;
	
	OpenPushListListener(CollectionMenu menu) {
		this.menu = menu;
	}
	
	
	 
	
	public final void onClick(View view) {
		
		Intent intent = new Intent("ez08.show.set.layout");
		intent.putExtra("title", "推送信息列表");
		intent.putExtra("layout", "push_list.xml");
		EzApp.dispatchToActivity(intent);

	}

}

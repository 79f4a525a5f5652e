/*
 * Handles taps on the push list by asking the server for the tapped article's full content. It
 * only acts when the network state is 2. It reads the stored session id, opens the login screen if
 * that id is empty, and otherwise sends a request whose reply comes back to the list's handler as
 * message 8098.
 */
package com.ez08.estar.control;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ez08.appname.app.R;
import com.ez08.support.EzApp;
import com.ez08.support.data2.NetworkState;
import com.ez08.support.data2.RequestDispatcher;
import com.ez08.support.view.Tools;

final class ItemClickListener implements AdapterView.OnItemClickListener {

	final PushListView list;
	
	ItemClickListener(PushListView list) {
		this.list = list;
	}


	@Override
	public final void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
		{				
			// In any other network state the tap does nothing.
			if (NetworkState.state == 2) {
				list.userSsid = EzApp.settings.getString("estar_user_ssid", "");
				if (list.userSsid == null || list.userSsid.equals("")) {
					list.showLogin();
					return;
				}
				
				Intent intent = new Intent("ez08.estar.content.q");
				intent.putExtra("ssid", list.userSsid);
				// List positions run one ahead of the article arrays, so position 1 maps to
				// articleIds[0] and titles[0].
				intent.putExtra("aid", list.articleIds[index - 1]);
				// The reply handler later uses this title as the page title of the content screen.
				list.pageTitle = list.titles[index - 1];
				RequestDispatcher.send(intent, list.handler, 8098, 0, true, false);
				// The loading flag and the progress bar are cleared again when the reply handler
				// receives a non-null reply intent.
				list.loading = true;
				Tools.setVisibility(list, R.id.progressBar, View.VISIBLE);
	    	}
    	}
	}
}

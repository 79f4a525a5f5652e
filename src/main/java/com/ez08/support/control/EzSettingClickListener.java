/*
 * Handles clicks on the settings screen. The add-friend checkbox sends a config change, and the
 * logout button clears the session, sends a logout request and shows the main page. The area
 * button opens the same area-setting dialog as the registration screen.
 */
package com.ez08.support.control;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;
import com.ez08.support.data2.NetworkState;
import com.ez08.support.data2.RequestDispatcher;
import com.ez08.support.data2.UserSession;

final class EzSettingClickListener implements View.OnClickListener {
	final EzSetting setting;
	
	EzSettingClickListener(EzSetting setting){
		this.setting = setting;
	}

	@Override
	public final void onClick(View v) {
		int id = v.getId();
		if (id == ViewIds.addFriendCheckBox) {
			// When NetworkState.state is not 2, toggling the box back undoes the click, so it
			// shows the value it had before.
			if (NetworkState.state != 2) {
				EzApp.showToast("网络未连接");
				((CheckBox) v).toggle();
			}
			else {
				boolean isChecked = ((CheckBox) v).isChecked();
				Intent intent = new Intent("ez08.cs.setconfig");
				// A checked box sends 0 and an unchecked box sends 2 as cfg_addFriend.
				intent.putExtra("cfg_addFriend", (!isChecked ? 2 : 0));
				RequestDispatcher.sendWithRecall(intent, null, true);
			}
		} else if (id == ViewIds.logoutButton) {
			// The local session is cleared before the logout request goes out and before the main
			// page is shown.
			UserSession.clear();
			RequestDispatcher.sendWithRecall(
					new Intent("ez08.auth.logout"), null, false);
			EzApp.dispatchShowIntent(new Intent("ez08.show.main"));
		} else if (id == ViewIds.areaSettingButton) {
			Intent intent = new Intent("ez08.show.set.layout");
			intent.putExtra("layout", "area_dialog_layout.xml");
			intent.putExtra("title", "地区设置");
			intent.putExtra("requestCode", 1000);
			EzApp.dispatchShowIntent(intent);
		}
	}

}

/*
 * Click listener on the FriendList screen. For the search-friend button only, it dispatches a
 * friend-search intent with type "0"; other views are ignored.
 */
package com.ez08.support.control;

import android.content.Intent;
import android.view.View;

import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;

final class FriendListSearchClickListener implements View.OnClickListener {

	/* 对象 */
	final FriendList list;

	FriendListSearchClickListener(FriendList list) {

		this.list = list;
	}

	@Override
	public final void onClick(View view) {

		if (view.getId() == ViewIds.searchFriendButton) {

			Intent intent = new Intent("ez08.friend.search");
			intent.putExtra("type", "0");

			EzApp.dispatchToActivity(intent);
		}
	}
}

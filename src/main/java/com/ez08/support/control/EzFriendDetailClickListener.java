/*
 * Routes clicks inside a FriendDetail screen by view id. The chat button opens a customer-service
 * chat with the cid and name from the friend's userBundle. The add-friend, remove-from-blacklist
 * and add-customer buttons each pass a fixed action label to FriendDetail.performAction.
 */
package com.ez08.support.control;

import android.view.View;

import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;

final class EzFriendDetailClickListener implements View.OnClickListener {
	final FriendDetail friendDetail;
	
	EzFriendDetailClickListener(FriendDetail friendDetail){
		this.friendDetail = friendDetail;
	}

	@Override
	public final void onClick(View v) {
		int id = v.getId();

		if (id == ViewIds.chatButton) {
			EzApp.showCsService(this.friendDetail.userBundle.getString("cid"), 
					this.friendDetail.userBundle.getString("name"));
		} else if (id == ViewIds.addFriendButton) {
			FriendDetail.performAction(friendDetail, "添加为好友");
		} else if (id == this.friendDetail.requestId) {
			FriendDetail.showOptions(this.friendDetail);
		} else if (id == ViewIds.removeFromBlacklistButton) {
			FriendDetail.performAction(friendDetail, "移出黑名单");
		} else if (id == ViewIds.addCustomerButton) {
			FriendDetail.performAction(friendDetail, "添加为客户");
		}
	}

}

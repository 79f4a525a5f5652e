/*
 * Routes clicks for PushInfoActivity by view id: the link button opens PushLinkActivity with the
 * article link, the collection button sends a favorite or unfavorite request depending on the
 * shared collectStatus, and any other view is taken as one of the article's images and reloaded.
 * Requests go out through the activity's handler, so PushInfoHandler receives their replies.
 */
package com.ez08.estar.notify;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.ez08.appname.app.R;
import com.ez08.support.data2.RequestDispatcher;
import com.ez08.support.EzApp;
import com.ez08.support.data2.NetworkState;

final class PushInfoClickListener implements View.OnClickListener {
	final PushInfoActivity activity;

	PushInfoClickListener(PushInfoActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		int id = v.getId();
		Intent intent;
		if (id == R.id.link) {
			intent = new Intent(activity, PushLinkActivity.class);
			intent.putExtra("link", activity.link);
			activity.startActivity(intent);
		} else if (id == R.id.collection) {
			// Not collected yet: request 8024 to add it. Collected: request 8026 to remove it.
			// Both need NetworkState.state 2 and a stored ssid; otherwise nothing happens or the
			// login page is shown.
			if (PushInfoActivity.collectStatus != null && PushInfoActivity.collectStatus.equals("文章未收藏")) {
				if (NetworkState.state == 2) {
					PushInfoActivity.ssid = EzApp.settings.getString("estar_user_ssid", "");
					if (PushInfoActivity.ssid != null && !PushInfoActivity.ssid.equals("")) {
						Intent addIntent = new Intent("ez08.estar.collect.q");
						addIntent.putExtra("ssid", PushInfoActivity.ssid);
						addIntent.putExtra("aid", activity.articleId);
						RequestDispatcher.send(addIntent, activity.handler,
								8024, 0, true, false);
						activity.collecting = true;
					} else {
						PushInfoActivity.showLoginPage();
					}
				}
			} else if (PushInfoActivity.collectStatus != null && PushInfoActivity.collectStatus.equals("文章已收藏")) {
				if (NetworkState.state == 2) {
					PushInfoActivity.ssid = EzApp.settings.getString("estar_user_ssid", "");
					if (PushInfoActivity.ssid != null && !PushInfoActivity.ssid.equals("")) {
						Intent cancelIntent = new Intent(
								"ez08.estar.collect_cancel.q");
						cancelIntent.putExtra("ssid", PushInfoActivity.ssid);
						cancelIntent.putExtra("aid", activity.articleId);
						RequestDispatcher.send(cancelIntent, activity.handler,
								8026, 0, true, false);
						activity.collecting = true;
					} else {
						PushInfoActivity.showLoginPage();
					}
				}
			} else {
				// With no known status, the click re-sends the favorites query instead.
				activity.queryFavorited();
			}
		} else {
			// The only other views given this listener are the ImageViews from renderContent,
			// whose tag still holds the URL.
			activity.loadImage((ImageView) v);
		}
	}
}

/*
 * Turns a tap on an article row into content request 8098, with RefreshHandler as the reply
 * target, but only while NetworkState.state is 2; with no stored ssid it opens the login layout
 * instead.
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

final class ArticleClickListener implements AdapterView.OnItemClickListener{
	final PullRefreshListView list;

	ArticleClickListener(PullRefreshListView list) {
		this.list = list;
	}

	@Override
	public final void onItemClick(AdapterView parent, View row, int pos, long id) {
		if (NetworkState.state == 2) {
			list.userSsid = EzApp.settings.getString("estar_user_ssid", "");
			if (list.userSsid != null && !list.userSsid.equals("")) {
				Intent q = new Intent("ez08.estar.content.q");
				q.putExtra("ssid", list.userSsid);
				// The header row holds position 0, so tapping the first article gives pos 1 and
				// reads articles.get(0).
				q.putExtra("aid", list.articles.get(pos - 1).id);// 因为head也算一个pos哈
				RequestDispatcher.send(q, list.handler, 8098, 0, true, false);
				list.loading = true;
				Tools.setVisibility(list, R.id.progressBar,
						View.VISIBLE);

			} else {
				PullRefreshListView.openLogin();
			}
		}
		
	}

}

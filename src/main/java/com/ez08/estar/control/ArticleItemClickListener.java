/*
 * Turns a tap on an article row into a content request tagged 8098, so that the list's handler
 * handles the reply. If no user ssid is saved, it shows the login layout instead. While offline, a
 * tap does nothing.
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

final class ArticleItemClickListener implements AdapterView.OnItemClickListener {
	final PullToRefreshListView listView;

	ArticleItemClickListener(PullToRefreshListView listView) {
		this.listView = listView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//2 表示已连接网络
		if (NetworkState.state == 2) {
			//1,获取用户标识 ssid
			listView.userSsid = EzApp.settings.getString("estar_user_ssid", "");

			//2,请求指定文章详情
			if (listView.userSsid != null && !listView.userSsid.equals("")) {
				Intent req = new Intent("ez08.estar.content.q");
				req.putExtra("ssid", listView.userSsid);		//用户标识
				// Row positions are one ahead of the arrays because the header view sits at
				// position 0, so a tap on row 3 reads index 2.
				req.putExtra("aid", listView.articleIds[position-1]);			//文章ID
				// The title is stored here so the reply handler can use it as the content screen's
				// title.
				listView.articleTitle = listView.articleTitles[position - 1];

				RequestDispatcher.send(req, listView.handler, 8098, 0, true, false);
				listView.loading = true;
				Tools.setVisibility(listView, R.id.progressBar, View.VISIBLE);
			} else {
				listView.showLogin();
			}
		}
	}
}

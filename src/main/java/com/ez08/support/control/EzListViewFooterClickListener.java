package com.ez08.support.control;

import android.view.View;

/**
 * Every click it receives asks the owning list to load more.
 */
final class EzListViewFooterClickListener implements View.OnClickListener {
	final EzListView listView;

	EzListViewFooterClickListener(EzListView lv) {
		this.listView = lv;
	}

	@Override
	public final void onClick(View v) {
		listView.loadMore();
	}
}

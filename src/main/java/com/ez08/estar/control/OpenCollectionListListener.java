/*
 * On any click, asks EzApp to open the collection_list.xml layout under a fixed title through
 * dispatchToActivity; which view was clicked does not matter.
 */
package com.ez08.estar.control;

import android.content.Intent;
import android.view.View;

import com.ez08.support.EzApp;

/**
 * 展开收藏文章的监听
 *
 */
final class OpenCollectionListListener implements View.OnClickListener {
	final CollectionMenu menu;
	OpenCollectionListListener(CollectionMenu menu) {
		this.menu = menu;
	}
	
	@Override
	public final void onClick(View arg0) {
		// The layout extra names the file the activity loads; the title extra labels that screen.
		Intent i = new Intent("ez08.show.set.layout");
		i.putExtra("title", "收藏文章列表");
		i.putExtra("layout", "collection_list.xml");
		EzApp.dispatchToActivity(i);
	}
}

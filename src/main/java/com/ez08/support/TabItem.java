package com.ez08.support;

import android.view.View;

/**
 * Groups a tag, an index and a view. All fields stay mutable within the package.
 */
final class TabItem {
	String tag;
	int index;
	View view;

	public TabItem(String tag, int index, View view) {
		super();
		this.tag = tag;
		this.index = index;
		this.view = view;
	}
}

package com.ez08.support;

import android.view.View;

/**
 * Groups a tag, a type and a view. All fields stay mutable within the package.
 */
final class PendingView {
	String tag;
	int type;
	View view;

	public PendingView(String tag, int type, View view) {
		super();
		this.tag = tag;
		this.type = type;
		this.view = view;
	}
}

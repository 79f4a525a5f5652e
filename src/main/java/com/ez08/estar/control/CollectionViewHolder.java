/*
 * Caches a collection row's child views; CollectionAdapter finds them once per inflated row and
 * stores the holder as the view's tag.
 */
package com.ez08.estar.control;

import android.widget.LinearLayout;
import android.widget.TextView;

final class CollectionViewHolder {
	LinearLayout topLayout;
	LinearLayout contentLayout;
	TextView titleView;
	TextView textView;
	TextView timeView;
	final CollectionAdapter adapter;
	
	CollectionViewHolder(CollectionAdapter adapter) {
		this.adapter = adapter;
	}
}

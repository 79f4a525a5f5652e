/*
 * Holds the child views of one article row, found once and then kept as the row's tag so the
 * adapter can rebind a recycled row without looking them up again.
 */
package com.ez08.estar.control;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class ArticleViewHolder {

	final ArticleListAdapter adapter;
	
	ArticleViewHolder(ArticleListAdapter adapter) {
		this.adapter = adapter;
	}
	
	LinearLayout topLayout;
	LinearLayout contentLayout;
	TextView titleView;
	TextView textView;
	TextView pubtimeView;
	ImageView imageView;
	
}

package com.ez08.estar.control;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 列表项UI容器
 */
final class PushViewHolder {

	final PushListAdapter owner;
	
	PushViewHolder(PushListAdapter owner) {
		this.owner=owner;
	}
	   
	/**
	 * The adapter hides this for article rows and shows contentLayout instead.
	 */
	LinearLayout topLayout;
	LinearLayout contentLayout;     // 文章列表显示的信息
	TextView titleView;             // 文章标题
	TextView textView;              // 文章内容
	TextView pubtimeView;           // 文章发布时间
	
	
}

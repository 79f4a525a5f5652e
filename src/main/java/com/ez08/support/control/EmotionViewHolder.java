package com.ez08.support.control;

import android.widget.ImageView;

/**
 * 表情列表的条目的显示类
 */
final class EmotionViewHolder{
	final EmotionAdapter adapter;
	/**
	 * Set once when EmotionAdapter inflates the row and is reused through the view tag.
	 */
	public ImageView icon;

	EmotionViewHolder(EmotionAdapter emotionAdapter) {
		this.adapter=emotionAdapter;
	}

}

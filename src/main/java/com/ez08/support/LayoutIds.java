package com.ez08.support;

import com.ez08.appname.app.R;

/**
 * Layout ids by name: the app's R.layout values (file names are lower case).
 */
public final class LayoutIds {
	public static final int cityPicker = R.layout.citypicker;
	public static final int comment_item = R.layout.comment_item;
	public static final int emotionItem = R.layout.emotionitem;
	public static final int messageItem = R.layout.messageitem;
}

package com.ez08.support;

import com.ez08.appname.app.R;

/**
 * Style ids by name: the app's R.style values.
 */
public final class StyleIds {
	public static final int dialogTheme = R.style.dialogTheme;
}

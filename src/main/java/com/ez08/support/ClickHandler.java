/*
 * Forwards each click to EzApp.instance.handleTagIntent with the clicked view.
 */
package com.ez08.support;

import android.view.View;

public final class ClickHandler implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		EzApp.instance.handleTagIntent(v);
	}

}

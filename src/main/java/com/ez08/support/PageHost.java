/*
 * Contract for a view container that hosts a BasePage. BasePage.buildView casts its root view to
 * this type and calls setPage, and findPageHost looks for it among a view's ancestors.
 */
package com.ez08.support;

import android.content.Intent;
import android.view.View;

public interface PageHost {
	int getState();

	View getView();
	BasePage getPage();
	void setPage(BasePage page);
	void showView(View v, boolean isClear, String title);
	void handleResult(int requestCode, Intent intent);
	void setTitle(String title);
	void refresh();
	void finishPage();
	void dismissDialog();
	void hideLoading();
	int addButton(int imageRes, View.OnClickListener listener);
}

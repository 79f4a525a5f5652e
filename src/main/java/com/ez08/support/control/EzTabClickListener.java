/*
 * Handles a click on a tab of an EzTabView. Every tab is reset to the normal look and the clicked
 * one gets the selected look. Its id is saved under the layout name, and the tab is then shown
 * through message 100 to the view's handler.
 */
package com.ez08.support.control;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;

final class EzTabClickListener implements View.OnClickListener {
	final EzTabView tabView;
	
	EzTabClickListener(EzTabView tabView){
		this.tabView = tabView;
	}

	public final void onClick(View v) {
		// Tabs are found by consecutive ids from ViewIds.firstTab upward, and the loop stops at
		// the first id that has no view. Any tab past a gap in the ids keeps its old look.
		int id = ViewIds.firstTab;
		View tbView = tabView.findViewById(id);
		while (tbView != null) {
			tbView.setBackgroundDrawable(this.tabView.normalBackground);
			((TextView)tbView).setTextColor(this.tabView.normalColor);
			tbView = tabView.findViewById(++id);
		}

		v.setBackgroundDrawable(this.tabView.selectedBackground);
		((TextView)v).setTextColor(this.tabView.selectedColor);
		if (this.tabView.layout != null) {
			EzApp.settings.putInt(this.tabView.layout, v.getId());
		}
		// showTab is posted and runs after this click returns. The content is cleared now when
		// clearWhenClick is set.
		this.tabView.handler.obtainMessage(100, -1, -1, v).sendToTarget();
		final FrameLayout tabContentLayout = (FrameLayout)this.tabView.findViewById(ViewIds.tabContent);
		if (tabContentLayout != null && this.tabView.clearWhenClick) {
			tabContentLayout.removeAllViews();
		}
	}
}

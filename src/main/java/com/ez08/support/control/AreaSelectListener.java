/*
 * Handles the buttons of an area picker. Confirm reads the selected province and city from the two
 * spinners and adds a fixed country. It passes them in a result Intent to the enclosing page host
 * under the picker's request code, then goes back. Cancel only goes back, reset restores the
 * earlier selection, locate calls CellLocator.locate(), and search runs a city search on the
 * picker.
 */
package com.ez08.support.control;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ez08.support.BasePage;
import com.ez08.support.EzApp;
import com.ez08.support.PageHost;
import com.ez08.support.ViewIds;
import com.ez08.support.cell.CellLocator;

final class AreaSelectListener implements View.OnClickListener {
	final AreaSelectView selectView;

	AreaSelectListener(AreaSelectView selectView) {
		this.selectView = selectView;
	}

	@Override
	public final void onClick(View v) {
		int clickId = v.getId();
		if (clickId == ViewIds.areaConfirm) {
			String province = selectView.provinceSpinner
					.getSelectedItem().toString();
			String city = selectView.citySpinner.getSelectedItem().toString();
			Bundle bundle = new Bundle();
			bundle.putString("country", "中国");
			bundle.putString("province", province);
			bundle.putString("city", city);
			Intent result = new Intent();
			result.putExtras(bundle);
			// The host lookup can yield null; then the result is dropped, but the page still goes
			// back.
			PageHost mainFrame = BasePage.findPageHost(selectView);
			if (mainFrame != null)
				mainFrame.handleResult(selectView.requestCode, result);
			EzApp.currentActivity.handleBackPressed();
		} else if (clickId == ViewIds.areaCancel) {
			EzApp.currentActivity.handleBackPressed();
		} else if (clickId == ViewIds.areaReset) {
			selectView.restoreSelection();
		} else if (clickId == ViewIds.areaLocate) {
			CellLocator.locate();
		} else if (clickId == ViewIds.searchButton) {
			AreaSelectView.searchCity(selectView);
		}
	}
}

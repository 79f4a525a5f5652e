package com.ez08.support.control;

import android.view.View;
import android.widget.AdapterView;

final class AreaProvinceSelectedListener implements
		AdapterView.OnItemSelectedListener {
	final AreaSelectView areaSelectView;

	AreaProvinceSelectedListener(AreaSelectView asv) {
		this.areaSelectView = asv;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long id) {
		// position indexes provinceNames, so the entry order must match. The index is stored as
		// provinceId before the change hook runs.
		this.areaSelectView.selectedProvince = (String) this.areaSelectView.provinceNames.get(position);
		this.areaSelectView.provinceId = position;
		AreaSelectView.loadCities(this.areaSelectView);
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}
}

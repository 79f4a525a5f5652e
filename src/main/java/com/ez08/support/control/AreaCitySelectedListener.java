package com.ez08.support.control;

import android.view.View;
import android.widget.AdapterView;

final class AreaCitySelectedListener implements AdapterView.OnItemSelectedListener {
	final AreaSelectView areaSelectView;
	
	AreaCitySelectedListener(AreaSelectView areaSelectView){
		this.areaSelectView = areaSelectView;
	}
	@Override
	public final void onItemSelected(AdapterView parent, View view, int position, long id) {
		// position indexes cityNames directly, so the spinner items must keep the same order.
		// Selecting nothing keeps the previous city.
		this.areaSelectView.selectedCity = (String) this.areaSelectView.cityNames.get(position);
	
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	
	}
}

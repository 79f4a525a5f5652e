/*
 * Opens the detail page of a tapped company row. The position indexes the static CompanyList.bids
 * array. A non-null row is wrapped in a Variant and sent in a show intent with the company-info
 * layout file and a fixed title; a null row does nothing.
 */
package com.ez08.support.control;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ez08.support.EzApp;
import com.ez08.support.data2.Message2;
import com.ez08.support.view.Variant;

final class CompanyItemClickListener implements
		android.widget.AdapterView.OnItemClickListener {
	final CompanyList companyList;

	CompanyItemClickListener(CompanyList companyList) {
		this.companyList = companyList;
	}

	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The position comes from CompanyListAdapter, whose count equals bids.length, so it falls
		// inside the array the adapter last reported.
		Message2 row = CompanyList.bids[position];
		if (row != null) {
			Intent intent = new Intent("ez08.show.set.layout");
			intent.putExtra("title", "详细资料");
			intent.putExtra("layout", EzApp.companyInfoFile);
			intent.putExtra("info", new Variant(row));
			EzApp.dispatchShowIntent(intent);
		}
	}
}

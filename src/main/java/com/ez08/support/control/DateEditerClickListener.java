/*
 * Returns the picker's date to the page host. On the confirm button it turns the year, month and
 * day into epoch milliseconds and puts them, with the request code, into a result Intent as
 * "newValue". It then goes back; other ids do nothing.
 */
package com.ez08.support.control;

import android.content.Intent;
import android.view.View;

import com.ez08.support.BasePage;
import com.ez08.support.EzApp;
import com.ez08.support.PageHost;
import com.ez08.support.ViewIds;

import java.util.Calendar;

final class DateEditerClickListener implements View.OnClickListener {
	final EzDateEditer dateEditer;

	DateEditerClickListener(EzDateEditer dateEditer) {
		this.dateEditer = dateEditer;
	}

	public void onClick(View v) {
		int clickId = v.getId();
		if (clickId == ViewIds.dateConfirm) {
			int year = dateEditer.datePicker.getYear();
			int month = dateEditer.datePicker.getMonth();
			int day = dateEditer.datePicker.getDayOfMonth();
			// getInstance starts at the current moment, so the result keeps the present hour,
			// minute and second. The month passes through 0-based, as both DatePicker and Calendar
			// use it.
			Calendar calendar = Calendar.getInstance();
			calendar.set(year, month, day);
			long newDate = calendar.getTimeInMillis();
			PageHost pageHost = BasePage.findPageHost(dateEditer);
			Intent result = new Intent();
			result.putExtra("newValue", newDate);
			result.putExtra("requestCode", dateEditer.requestCode);
			// Without a host the value is dropped, but the editor still goes back.
			if (pageHost != null)
				pageHost.handleResult(dateEditer.requestCode, result);
			EzApp.currentActivity.handleBackPressed();
		}
	}
}

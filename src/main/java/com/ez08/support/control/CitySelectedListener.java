/*
 * Keeps the picker's selectedCity in step with the city spinner, so a later province change can
 * reselect it; the index maps into cityNames, the list behind the spinner's adapter.
 */
package com.ez08.support.control;

import android.view.View;
import android.widget.AdapterView;

final class CitySelectedListener implements AdapterView.OnItemSelectedListener {
    final CityPickerDialog dialog;

    CitySelectedListener(CityPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onItemSelected(AdapterView arg0, View arg1,
                               int index, long arg3) {
        dialog.selectedCity = (String) dialog.cityNames.get(index);
    }

    @Override
    public final void onNothingSelected(AdapterView arg0) {

    }
}

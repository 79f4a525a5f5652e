/*
 * Reacts to a province choice in the picker. It records the province and its spinner index,
 * reloads that province's cities from the citys table, and builds a fresh city adapter and
 * listener on the city spinner. It then tries to keep the previously chosen city selected.
 */
package com.ez08.support.control;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;

final class ProvinceSelectedListener implements AdapterView.OnItemSelectedListener {
    final CityPickerDialog dialog;

    ProvinceSelectedListener(CityPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onItemSelected(AdapterView arg0, View arg1,
                               int index, long arg3) {
        dialog.selectedProvince = (String) dialog.provinceNames.get(index);
        // The spinner index is also the province_id: the third province (index 2) loads cities
        // with province_id 2, so the provinces table order must match those ids.
        dialog.selectedProvinceId = index;

        CityPickerDialog cityBox = dialog;
        String name = cityBox.selectedProvince;

        // cityNames is cleared and refilled in place, and the new adapter below wraps the same
        // list.
        cityBox.cityNames.clear();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(EzApp.currentActivity.getFilesDir() + "/db_weather.db", null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.query("citys", null,
                "province_id=" + cityBox.selectedProvinceId, null, null,
                null, null);
        while (cursor != null && cursor.moveToNext()) {
            String myName = cursor.getString(cursor
                    .getColumnIndexOrThrow("name"));
            cityBox.cityNames.add(myName);
        }

        if (cursor != null) {
            cursor.close();
        }

        // The database is opened for each selection and closed before the adapter is built.
        db.close();

        cityBox.cityAdapter = new ArrayAdapter(cityBox.context,
                android.R.layout.simple_spinner_item, cityBox.cityNames);
        cityBox.cityAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // citySpinner and cityAdapter are first set here, so CityChoiceListener relies on at least
        // one province selection having run.
        cityBox.citySpinner = (Spinner) cityBox.findViewById(ViewIds.citySpinner);
        cityBox.citySpinner.setOnItemSelectedListener(new CitySelectedListener(cityBox));
        cityBox.citySpinner.setAdapter(cityBox.cityAdapter);

        // 省份切换的时候，重新选择前一个选中的城市。
        if (cityBox.selectedCity != null) {
            // ArrayAdapter.getPosition gives -1 when the saved city is not among this province's
            // cities; the first city then stays selected.
            int cindex = cityBox.cityAdapter.getPosition(cityBox.selectedCity);
            if (cindex >= 0)
                cityBox.citySpinner.setSelection(cindex);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView arg0) {
    }
}

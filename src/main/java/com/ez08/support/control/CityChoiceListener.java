/*
 * Handles a pick from the city search results. It reads the chosen city and its province id from
 * the search cursor, looks up the province name by row position, and closes the cursor and the
 * database handed over by the search handler. It then moves the picker's spinners to the chosen
 * place.
 */
package com.ez08.support.control;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

final class CityChoiceListener implements DialogInterface.OnClickListener {
    final CityPickerDialog dialog;
    private final Cursor cursor;
    private final SQLiteDatabase database;

    CityChoiceListener(CityPickerDialog dialog, Cursor cursor, SQLiteDatabase db) {
        this.dialog = dialog;
        this.cursor = cursor;
        database = db;
    }

    @Override
    public final void onClick(DialogInterface choiceDialog, int which) {
        // which is the chosen row's position in the search cursor.
        cursor.moveToPosition(which);
        dialog.selectedCity = cursor.getString(cursor
                .getColumnIndex("name"));
        // 给出角标
        int provinceId = cursor.getInt(cursor
                .getColumnIndex("province_id"));
        cursor.close();
        Cursor pvCursor = database.query("provinces",
                null, null, null, null, null, null);
        // The province is found by row position in the unsorted provinces query, so province_id
        // values must match zero-based row order; for example, id 3 reads the fourth row.
        pvCursor.moveToPosition(provinceId);
        dialog.selectedProvince = pvCursor.getString(pvCursor
                .getColumnIndex("name"));
        pvCursor.close();
        // The database was opened by the search click handler and is closed here, once the choice
        // has been read.
        database.close();
        Log.e("area", dialog.selectedProvince
                + "   " + dialog.selectedCity + "   "
                + provinceId);

        // Changing the province spinner's position fires ProvinceSelectedListener, which reloads
        // the cities and reselects selectedCity.
        dialog.selectSavedProvince();
        // The same province fires no selection, so its city is set here.
        if (provinceId == dialog.selectedProvinceId)
            dialog.citySpinner.setSelection(dialog.cityAdapter.getPosition(dialog.selectedCity));

        choiceDialog.dismiss();
    }
}

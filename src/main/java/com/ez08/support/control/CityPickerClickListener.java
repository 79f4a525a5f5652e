/*
 * Routes the picker dialog's four buttons. OK sends the chosen province and city, with a fixed
 * country, as a Message to the dialog's handler and closes the dialog; cancel only closes it.
 * Search hides the keyboard and runs a LIKE query over the city table, showing hits in a
 * single-choice list handled by CityChoiceListener. Locate starts CellLocator.
 */
package com.ez08.support.control;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;
import com.ez08.support.cell.CellLocator;

final class CityPickerClickListener implements View.OnClickListener {
    final CityPickerDialog dialog;

    CityPickerClickListener(CityPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.okButton) {
            String province = dialog.provinceSpinner.getSelectedItem().toString();
            String city = dialog.citySpinner.getSelectedItem().toString();

            Bundle data = new Bundle();
            data.putString("country", "中国");
            data.putString("province", province);
            data.putString("city", city);
            if (dialog.callbackHandler != null) {
                // The message's what is dialog.resultMessageWhat (8005 from the constructor) and
                // its obj is the Bundle; with no handler the result is dropped.
                dialog.callbackHandler.obtainMessage(dialog.resultMessageWhat, data).sendToTarget();
            }

            dialog.dismiss();
        } else if (id == ViewIds.cancelButton) {
            dialog.dismiss();
        } else if (id == ViewIds.searchButton) {
            EditText locName = (EditText) dialog.findViewById(ViewIds.searchInput);
            // Hides the keyboard.
            InputMethodManager imm = (InputMethodManager) EzApp
                    .instance.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(locName.getWindowToken(),
                    0);

            String name = locName.getText().toString();
            // An empty search box only shows a toast and runs no query.
            if (name == null || name.equalsIgnoreCase("")) {
                EzApp.showToast("请输入点什么再查");
            } else {
                // When rows are found, the database and cursor are left open because the list
                // dialog reads the cursor while it is shown; CityChoiceListener closes both after
                // a pick.
                SQLiteDatabase db = SQLiteDatabase.openDatabase(EzApp.currentActivity.getFilesDir() + "/db_weather.db", null, SQLiteDatabase.OPEN_READONLY);
                Cursor cursor = db.query("citys", null,
                        "name LIKE ?", new String[]{"%" + name + "%"}, null, null, "name");
                // With no hits the cursor is closed at once, but the database opened above is not.
                if (cursor.getCount() <= 0) {
                    cursor.close();
                    EzApp.showPrompt("没有查到");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EzApp.currentActivity);
                    // Row 0 is checked at first, and the name column gives each row's label.
                    builder.setSingleChoiceItems(cursor, 0, "name", new CityChoiceListener(dialog, cursor, db));
                    builder.create().show();
                }
            }
        } else if (id == ViewIds.locateButton) {
            CellLocator.locate();
        }
    }
}

package com.ez08.support.control;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

/**
 * Applies the city picked in a list dialog, looks up its province, then closes the cursors and the
 * database.
 */
final class AreaSearchChoiceListener implements DialogInterface.OnClickListener {

    private final Cursor cursor;
    final AreaSelectView areaView;
    private final EditText editText;
    private final SQLiteDatabase database;

    AreaSearchChoiceListener(AreaSelectView areaView, Cursor cursor, SQLiteDatabase database, EditText editText) {
        this.areaView = areaView;
        this.cursor = cursor;
        this.database = database;
        this.editText = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        
        // which is the clicked row, so the cursor rows must be in the same order as the dialog
        // items.
        cursor.moveToPosition(which);
        areaView.selectedCity = cursor.getString(cursor.getColumnIndex("name"));
        
        // 找到对应的省
        int provinceId = cursor.getInt(cursor.getColumnIndex("province_id"));
        // The city cursor is closed here, so a second click on this listener cannot read it again.
        cursor.close();
        
        Cursor provinceCursor = database.query("provinces", null, null, null, null, null, null);
        provinceCursor.moveToPosition(provinceId);
        areaView.selectedProvince = provinceCursor.getString(provinceCursor.getColumnIndex("name"));
        
        provinceCursor.close();
        // The database is closed after one pick and cannot serve later queries.
        database.close();
        
        areaView.restoreSelection();
        // The same province fires no selection, so its city is set here.
        if (provinceId == areaView.provinceId)
            areaView.citySpinner.setSelection(areaView.cityAdapter.getPosition(areaView.selectedCity));
        editText.setText("");
        dialog.dismiss();
    }
}

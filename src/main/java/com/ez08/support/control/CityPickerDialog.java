/*
 * A dialog for picking a province and city from a bundled SQLite database. initAndShow copies the
 * database from assets into private storage on first use, loads the province names into a spinner
 * and shows the dialog. ProvinceSelectedListener then fills the city spinner, and
 * CityPickerClickListener handles the buttons and posts the result. The province, the city and the
 * province index are package fields that those listeners read and write directly, and
 * setSelectedArea must come before initAndShow for a saved place to be preselected.
 */
package com.ez08.support.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.util.Log;

import com.ez08.support.EzApp;
import com.ez08.support.LayoutIds;
import com.ez08.support.StyleIds;
import com.ez08.support.ViewIds;

import android.database.sqlite.SQLiteDatabase;
import android.database.Cursor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class CityPickerDialog extends Dialog {
    /**
     * Province names in the order of the provinces table; a name's index here is also used as its
     * province_id.
     */
    List provinceNames = new ArrayList();
    List cityNames = new ArrayList();
    String selectedProvince;
    String selectedCity;
    /**
     * Position of the province spinner's current item, which is also the province_id in the city
     * query.
     */
    int selectedProvinceId;
    Spinner provinceSpinner;
    Spinner citySpinner;
    /**
     * Created, together with citySpinner, only on the first province selection.
     */
    ArrayAdapter cityAdapter;
    private ArrayAdapter provinceAdapter;
    /**
     * The what code of the result Message; the constructor sets it to 8005.
     */
    int resultMessageWhat;
    /**
     * May be null; OK then only closes the dialog.
     */
    Handler callbackHandler;
    Context context;

    /**
     * One listener serves all four buttons and tells them apart by view id.
     */
    private View.OnClickListener clickListener = new CityPickerClickListener(this);

    /**
     * A view missing from the layout is skipped, so the layout may leave out any of the buttons.
     */
    private void bindClick(int id) {
        View v = findViewById(id);
        if (v != null) {
            v.setOnClickListener(clickListener);
        }
    }

    public CityPickerDialog(Context context, Handler handler) {
        super(context, StyleIds.dialogTheme);
        callbackHandler = handler;
        resultMessageWhat = 8005;
        this.context = context;
    }

    /**
     * Only stores the names; they take effect when initAndShow or a province change selects them.
     */
    public final void setSelectedArea(String province, String city) {
        selectedProvince = province;
        selectedCity = city;
    }

    public final void initAndShow() {
        String dbName = "db_weather.db";
        String[] fileList = EzApp.currentActivity.fileList();
        boolean isExist = false;
        // fileList covers the app's private files directory, which is where the openDatabase calls
        // look.
        for (String fileName : fileList) {
            if (dbName.equals(fileName)) {
                isExist = true;
                break;
            }
        }

        if (!isExist) {
            // 私有目录里没有数据库文件，就从 assets 拷贝一份。
            InputStream dbStream;
            try {
                dbStream = EzApp.currentActivity.getAssets().open(
                        dbName);
                FileOutputStream fout = EzApp.currentActivity.openFileOutput(
                        dbName, Activity.MODE_PRIVATE);

                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[1024];
                int count = dbStream.read(buffer);
                while (count != -1) {
                    fout.write(buffer, 0, count);
                    count = dbStream.read(buffer);
                }

                fout.flush();
                dbStream.close();
                fout.close();
            } catch (IOException e) {
                // Copy errors are logged, with the database name as tag, and the partial file is
                // removed so the next call copies again. Execution goes on to the openDatabase call below.
                Log.e(dbName, e.getMessage());
                EzApp.currentActivity.deleteFile(dbName);
            }
        }

        // The content view must be set before bindClick and findViewById, which search it.
        setContentView(LayoutIds.cityPicker);

        // setup buttons.
        bindClick(ViewIds.okButton);
        bindClick(ViewIds.cancelButton);
        bindClick(ViewIds.searchButton);
        bindClick(ViewIds.locateButton);

        // Cleared first so that a repeated initAndShow does not add duplicate provinces.
        provinceNames.clear();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(EzApp.currentActivity.getFilesDir() + "/db_weather.db", null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.query("provinces", null,
                null, null, null, null, null);
        while (cursor != null && cursor.moveToNext()) {
            String pvName = cursor.getString(cursor
                    .getColumnIndexOrThrow("name"));
            provinceNames.add(pvName);
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();

        provinceAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item,
                provinceNames);
        provinceAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        provinceSpinner = (Spinner) findViewById(ViewIds.provinceSpinner);

        provinceSpinner.setOnItemSelectedListener(new ProvinceSelectedListener(this));
        provinceSpinner.setAdapter(provinceAdapter);

        // Selecting a province triggers ProvinceSelectedListener, which builds the city spinner;
        // there is no city list until that happens.
        selectSavedProvince();

        show();
    }

    /**
     * Used by initAndShow and by CityChoiceListener after a search pick; with no saved province,
     * the first one is selected.
     */
    final void selectSavedProvince() {
        if (null != selectedProvince) {
            int index = provinceAdapter.getPosition(selectedProvince);
            provinceSpinner.setSelection(index);
        } else {
            provinceSpinner.setSelection(0);
        }
    }
}

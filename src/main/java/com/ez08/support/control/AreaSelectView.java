/*
 * A layout that lets the user pick a province and city from a bundled SQLite database. On first
 * attach it copies the database asset into app-private files if it is absent, then fills the
 * province spinner from table provinces and restores a saved province. onNewIntent supplies the
 * saved province, city and request code that attach and loadCities reapply. Static helpers load
 * the cities for provinceId into the city spinner and run a name search shown as a single-choice
 * dialog. Attach and loadCities each open a read-only connection and close it after reading;
 * searchCity passes its open cursor and database to its choice listener.
 */
package com.ez08.support.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ez08.support.ActivityEventListener;
import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AreaSelectView extends LinearLayout implements ActivityEventListener {
    public AreaSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Kept for the adapters built in onAttachedToWindow and loadCities.
        this.context = context;
    }

    public AreaSelectView(Context context) {
        super(context);
        this.context = context;
    }

        int requestCode;
        String selectedProvince;
        String selectedCity;

        @Override
        public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        @Override
        public final void onNewIntent(Intent intent) {
            // Missing province or city extras give null, which makes restoreSelection pick row 0
            // and loadCities keep its first city; a missing requestCode gives 0.
            selectedProvince = intent.getStringExtra("province");
            selectedCity = intent.getStringExtra("city");
            requestCode = intent.getIntExtra("requestCode", 0);
        }

        Context context;
        Spinner provinceSpinner;
        ArrayAdapter cityAdapter;
        List provinceNames = new ArrayList<String>();
        private ArrayAdapter provinceAdapter;
        List cityNames = new ArrayList<String>();
        Spinner citySpinner;
        /**
         * One listener instance, created with this view, is attached by bindClickListener to every
         * button it finds.
         */
        private View.OnClickListener clickListener = new AreaSelectListener(this);
        /**
         * Set only when a copy succeeds, so when the file already exists the fileList scan repeats
         * on each attach.
         */
        private static boolean dbCopied = false;
        /**
         * The value loadCities puts into its province_id filter.
         */
        int provinceId;

    @Override
        protected void onAttachedToWindow() {
            // Layout editor previews skip all file and database work.
            if(isInEditMode()) return;

            if (!dbCopied) {
                // 查找
                boolean found = false;
                // Looks for an earlier copy in the activity's private files by exact name.
                for (String name : EzApp.currentActivity.fileList()) {
                    if ("db_weather.db".equals(name)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // 复制一份
                    try {
                        InputStream inputStream = EzApp.currentActivity
                                .getAssets().open("db_weather.db");
                        FileOutputStream fileOutputStream = EzApp.currentActivity
                                .openFileOutput("db_weather.db",
                                        Context.MODE_PRIVATE);

                        // 获取数据, 保存
                        final byte[] buffer = new byte[1024];
                        // Copies in 1024-byte chunks until read() returns -1; count holds each
                        // chunk's real length, so a short last chunk is written without stale
                        // bytes from the buffer.
                        for (int count = 0; (count = inputStream.read(buffer)) != -1; ) {
                            fileOutputStream.write(buffer, 0, count);
                        }
                        fileOutputStream.flush();
                        inputStream.close();
                        fileOutputStream.close();
                        // Set only after both streams close. On IOException it stays false, the
                        // partial file is removed and the next attach retries. If no file exists,
                        // openDatabase below throws.
                        dbCopied = true;
                    } catch (IOException iex) {
                        // 录下错误消息
                        Log.e("db_weather.db", iex.getMessage());
                        EzApp.currentActivity.deleteFile("db_weather.db");
                    }
                }
            }

            // Buttons absent from the inflated layout are skipped by bindClickListener.
            bindClickListener(ViewIds.reselectButton);
            bindClickListener(ViewIds.backButton);
            bindClickListener(ViewIds.doneButton);
            bindClickListener(ViewIds.weatherDetailButton);
            bindClickListener(ViewIds.searchButton);

            // Cleared first so repeated attaches do not append the provinces twice.
            provinceNames.clear();
            SQLiteDatabase database = SQLiteDatabase.openDatabase(
                    EzApp.currentActivity.getFilesDir() + "/db_weather.db",
                    null, SQLiteDatabase.OPEN_READONLY);
            final Cursor provinceCursor = database.query("provinces", null,
                    null, null, null, null, null);
            while (provinceCursor != null && provinceCursor.moveToNext()) {
                final String provinceName = provinceCursor
                        .getString(provinceCursor.getColumnIndexOrThrow("name"));
                provinceNames.add(provinceName);
            }
            if (provinceCursor != null)
                provinceCursor.close();
            database.close();

            provinceAdapter = new ArrayAdapter(context,
                    android.R.layout.simple_spinner_item, provinceNames);
            provinceAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // 设置省份下拉的样式

            // The listener is attached before the adapter and before restoreSelection, so the
            // initial selection reaches it.
            provinceSpinner = (Spinner) findViewById(ViewIds.provinceSpinner);
            provinceSpinner
                    .setOnItemSelectedListener(new AreaProvinceSelectedListener(this));
            provinceSpinner.setAdapter(provinceAdapter);

            restoreSelection();
        }

        /**
         * Selects the saved province by name through the adapter's position lookup, or the first
         * row when no province was saved.
         */
        final void restoreSelection() {
            if (selectedProvince != null) {
                // 恢复
                int index = provinceAdapter.getPosition(selectedProvince);
                provinceSpinner.setSelection(index);
            } else {
                provinceSpinner.setSelection(0);
            }
        }

    private void bindClickListener(int id) {
            View view=findViewById(id);
            if (view!=null) view.setOnClickListener(clickListener);
        }

    // 按输入的名称模糊查找城市, 查到后弹出单选列表
    static void searchCity(AreaSelectView view) {
        EditText searchText = (EditText) view.findViewById(ViewIds.searchText);
        InputMethodManager imm = (InputMethodManager) EzApp.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        // getText().toString() is not null, so the check rejects only an empty keyword.
        String keyword = searchText.getText().toString();
        if (keyword != null && !keyword.equalsIgnoreCase("")) {
            SQLiteDatabase database = SQLiteDatabase.openDatabase(
                    EzApp.currentActivity.getFilesDir() + "/db_weather.db",
                    null, SQLiteDatabase.OPEN_READONLY);
            // The keyword is a bound argument wrapped in %, so it matches anywhere in the name,
            // e.g. "an" queries name LIKE "%an%"; rows come back sorted by name.
            Cursor cursor = database.query("citys", null, "name LIKE ?",
                    new String[]{"%" + keyword + "%"}, null, null, "name");
            if (cursor.getCount() <= 0) {
                cursor.close();
                EzApp.showPrompt("没有查到");
            } else {
                // The cursor and database stay open while the dialog shows. Both are handed to
                // AreaSearchChoiceListener and are not closed here.
                AlertDialog.Builder builder = new AlertDialog.Builder(EzApp.currentActivity);
                // The cursor itself backs the dialog list, with row 0 preselected and the name
                // column as each item's text.
                builder.setSingleChoiceItems(cursor, 0, "name",
                        new AreaSearchChoiceListener(view, cursor, database, searchText));
                builder.create().show();
            }
        } else {
            EzApp.showToast("请输入点什么再查");
        }
    }

    // 读取所选省份下的城市并填充城市下拉框
    static void loadCities(AreaSelectView view) {
        // Cleared first because the same list is reused across province changes.
        view.cityNames.clear();
        SQLiteDatabase database = SQLiteDatabase.openDatabase(
                EzApp.currentActivity.getFilesDir() + "/db_weather.db",
                null, SQLiteDatabase.OPEN_READONLY);
        // provinceId is an int joined into the filter text, e.g. 12 gives province_id=12.
        final Cursor cityCursor = database.query("citys", null,
                "province_id=" + view.provinceId, null, null, null, null);
        while (cityCursor != null && cityCursor.moveToNext()) {
            final String cityName = cityCursor
                    .getString(cityCursor.getColumnIndexOrThrow("name"));
            view.cityNames.add(cityName);
        }
        if (cityCursor != null)
            cityCursor.close();
        database.close();

        view.cityAdapter = new ArrayAdapter(view.context,
                android.R.layout.simple_spinner_item, view.cityNames);
        view.cityAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The spinner's listener and adapter are replaced on each call; the listener is set before
        // setAdapter, as for provinces.
        view.citySpinner = (Spinner) view.findViewById(ViewIds.citySpinner);
        view.citySpinner.setOnItemSelectedListener(new AreaCitySelectedListener(view));
        view.citySpinner.setAdapter(view.cityAdapter);
        // selectedCity is reapplied on every province change. A city not under this province gives
        // index -1; the first city then stays selected.
        if (view.selectedCity != null) {
            int index = view.cityAdapter.getPosition(view.selectedCity);
            if (index >= 0)
                view.citySpinner.setSelection(index);
        }
    }

}

/*
 * Walks the service-provider search page. Recommended providers and the banner load, a tap on a
 * provider opens its detail, and a keyword search lists the matches. The city picker dialog is
 * then driven through its search, its province and city spinners and its confirm button. places
 * writes the picker's place database before the page opens. open waits for a newly shown
 * ServiceSearch, and search types a keyword and presses the button. pick runs a picker search and
 * takes the first hit from the list dialog it opens. The steps depend on one another, since the
 * area chosen in the picker makes the final search come back empty.
 */
package com.ez08.support.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ez08.appname.app.R;
import com.ez08.estar.Screen;
import com.ez08.estar.ServerTest;
import com.ez08.estar.app.SMActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The service-provider search: adverts, recommended providers, a provider, the city picker dialog, a search. */
@RunWith(RobolectricTestRunner.class)
public class ServiceSearchTest extends ServerTest {

	/** The city picker's places, as its database file holds them. */
	static void places(SMActivity a) {
		// The database file goes in the activity's files directory, and it is written before the
		// search page is opened.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(a.getFilesDir(), "db_weather.db"), null);
		db.execSQL("CREATE TABLE provinces(name TEXT)");
		// The province_id values 0 and 1 follow the order in which the provinces are inserted.
		db.execSQL("CREATE TABLE citys(_id INTEGER PRIMARY KEY, name TEXT, province_id INTEGER)");
		db.execSQL("INSERT INTO provinces VALUES('北京'),('浙江')");
		// Two cities share a province, so the picker can be tried with a pick in the same province
		// and one in another.
		db.execSQL("INSERT INTO citys(name, province_id) VALUES('北京',0),('杭州',1),('宁波',1)");
		db.close();
	}

	static ServiceSearch open(SMActivity a) throws Exception {
		Object before = Screen.page(a);
		Session.show("service_search.xml", new Intent());
		// The old page is remembered so the wait ends only on a new ServiceSearch.
		Screen.waitFor("search page", () -> Screen.page(a) != before && Screen.page(a) instanceof ServiceSearch);
		return (ServiceSearch) Screen.page(a);
	}

	static void search(ServiceSearch page, String key) {
		((EditText) page.findViewById(R.id.searchKeyEdit)).setText(key);
		page.findViewById(R.id.searchButton).performClick();
	}

	/** Searches a city in the picker and takes the first one found. */
	static void pick(CityPickerDialog picker, String name) throws Exception {
		((EditText) picker.findViewById(R.id.searchInput)).setText(name);
		picker.findViewById(R.id.searchButton).performClick();
		Screen.waitFor("found cities", () -> Screen.dialog() instanceof AlertDialog);
		ListView found = ((AlertDialog) Screen.dialog()).getListView();
		// The row view is built from the adapter so the click carries a real view, as a tap would.
		// Position 0 is the first match.
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
	}

	@Test
	public void advertsProviderCityAndSearch() throws Exception {
		SMActivity a = Session.start("13800000001", "123456");
		places(a);
		ServiceSearch page = open(a);
		// The city button starts on the logged-in user's city.
		assertEquals("杭州", ((TextView) page.findViewById(R.id.cityButton)).getText().toString());
		Screen.waitFor("recommended", () -> Screen.texts(page).contains("京华车行"));
		assertTrue(Screen.texts(page).containsAll(java.util.Arrays.asList("推荐服务商", "安心汽车服务中心", "顺达汽车维修", "北京服务商")));
		Screen.waitFor("banner", () -> ((ImageView) page.findViewById(R.id.bannerImage)).getDrawable() != null);

		// Scans every view for the company item whose texts include the wanted provider and clicks
		// it.
		for (View v : Screen.views(page)) {
			if (v.getId() == R.id.companyItem && Screen.texts(v).contains("顺达汽车维修")) {
				v.performClick();
			}
		}
		CompanyDetail detail = Screen.waitForPage(a, CompanyDetail.class);
		Screen.waitFor("provider", () -> Screen.texts(detail).contains("维修技师"));

		// A fresh search page is opened for the keyword search. Two providers match in the current
		// city.
		search(open(a), "汽车");
		CompanyList results = Screen.waitForPage(a, CompanyList.class);
		ListView rows = (ListView) results.findViewById(R.id.company_list);
		assertEquals(2, rows.getAdapter().getCount());
		assertTrue(Screen.texts(a).contains("搜索结果"));

		ServiceSearch again = open(a);
		again.findViewById(R.id.areaText).performClick();
		Screen.waitFor("city picker", () -> Screen.dialog() instanceof CityPickerDialog);
		CityPickerDialog picker = (CityPickerDialog) Screen.dialog();
		// The picker opens on the page's current city.
		assertEquals("杭州", ((Spinner) picker.findViewById(R.id.citySpinner)).getSelectedItem());
		// A search with an empty input is refused with a toast.
		picker.findViewById(R.id.searchButton).performClick();
		Screen.waitForToast("请输入点什么再查");
		// a city in the same province, then one in another
		pick(picker, "宁波");
		Screen.waitFor("宁波 chosen", () -> "宁波".equals(((Spinner) picker.findViewById(R.id.citySpinner)).getSelectedItem()));
		assertEquals("浙江", ((Spinner) picker.findViewById(R.id.provinceSpinner)).getSelectedItem());
		pick(picker, "北京");
		Screen.waitFor("北京 chosen", () -> "北京".equals(((Spinner) picker.findViewById(R.id.citySpinner)).getSelectedItem()));
		assertEquals("北京", ((Spinner) picker.findViewById(R.id.provinceSpinner)).getSelectedItem());
		// another province without the chosen city: its first city, and back
		((Spinner) picker.findViewById(R.id.provinceSpinner)).setSelection(1);
		Screen.waitFor("杭州 first", () -> "杭州".equals(((Spinner) picker.findViewById(R.id.citySpinner)).getSelectedItem()));
		((Spinner) picker.findViewById(R.id.provinceSpinner)).setSelection(0);
		Screen.waitFor("北京 again", () -> "北京".equals(((Spinner) picker.findViewById(R.id.citySpinner)).getSelectedItem()));
		// OK writes the chosen city into the area text and closes the dialog.
		picker.findViewById(R.id.okButton).performClick();
		Screen.waitFor("area", () -> "北京".equals(((TextView) again.findViewById(R.id.areaText)).getText().toString()));
		assertFalse(picker.isShowing());

		search(again, "汽车");
		// With the area now set to the other city, the same keyword finds nothing and a dialog
		// says so. Its positive button leaves the search page shown.
		Screen.waitFor("no match", () -> Screen.dialogTexts().contains("没有匹配的查询结果"));
		Screen.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(Screen.page(a) == again);
	}
}

/*
 * Drives the area picker under Robolectric, starting from the registration page. The test logs in,
 * shows the registration layout and opens the picker from its area button. It then changes the
 * province by spinner and by name search, checks the empty-search and not-found paths, and
 * confirms. The registration page must then carry the chosen city, province and country. The city
 * list fills after each province change, so every check polls with Screen.waitFor instead of
 * asserting at once. Spinners report selections only because the base class switches on real
 * spinner selection for the whole class.
 */
package com.ez08.support.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.ez08.estar.Screen;
import com.ez08.estar.app.SMActivity;
import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Area picker page: provinces and cities from db_weather.db (the city picker dialog: ServiceSearchTest). */
@RunWith(RobolectricTestRunner.class)
public class AreaPickerTest extends AreaPickingTest {

	/**
	 * String.valueOf turns a null selection, such as an empty city adapter, into the text "null"
	 * instead of throwing, so a polling predicate just stays false until the cities arrive.
	 */
	static String selected(android.view.View page, int spinner) {
		return String.valueOf(((Spinner) page.findViewById(spinner)).getSelectedItem());
	}

	/** Searches a name and picks a row of the result list. */
	static void search(android.view.View page, int input, int button, String name, int row) throws Exception {
		((EditText) page.findViewById(input)).setText(name);
		// The results come up in an AlertDialog, and its list may not exist right after the click.
		// Waiting for the ListView keeps the item click from running against a missing dialog. The
		// row argument is passed as the list position.
		page.findViewById(button).performClick();
		Screen.waitFor("search result", () -> Screen.dialog() instanceof AlertDialog
				&& ((AlertDialog) Screen.dialog()).getListView() != null);
		((AlertDialog) Screen.dialog()).getListView().performItemClick(null, row, 0);
	}

	@Test
	public void areaPageFromRegistrationReturnsTheChosenCity() throws Exception {
		SMActivity a = Screen.home("reader", "estar123");
		EzApp.dispatchShowIntent(new Intent("ez08.show.set.layout").putExtra("layout", "ez_register.xml"));
		EzRegister register = Screen.waitForPage(a, EzRegister.class);
		register.findViewById(ViewIds.registerAreaButton).performClick();
		AreaSelectView page = Screen.waitForPage(a, AreaSelectView.class);
		// The page picks its first province and city only after layout, so this waits for that
		// default before asserting on the title text.
		Screen.waitFor("cities", () -> "北京".equals(selected(page, ViewIds.citySpinner)));
		assertTrue(Screen.texts(a).contains("地区设置"));

		((Spinner) page.findViewById(ViewIds.provinceSpinner)).setSelection(2);
		// Both the list size and the spinner's selection are polled, because the city names and
		// the selected item are separate state that must both reflect the new province.
		Screen.waitFor("广东 cities", () -> page.cityNames.size() == 3 && "广州".equals(selected(page, ViewIds.citySpinner)));
		assertEquals("[广州, 深圳, 珠海]", page.cityNames.toString());

		// an empty search is refused, an unknown name found nowhere
		page.findViewById(ViewIds.searchButton).performClick();
		// A click with an empty field shows only a toast and opens no dialog, which is why the
		// next search can set a name straight away.
		Screen.waitForToast("请输入点什么再查");
		((EditText) page.findViewById(ViewIds.searchText)).setText("拉萨");
		page.findViewById(ViewIds.searchButton).performClick();
		Screen.waitFor("not found", () -> Screen.dialogTexts().contains("没有查到"));
		Screen.press(AlertDialog.BUTTON_POSITIVE);

		// 广州, 杭州, 温州, 苏州: 杭州 moves to 浙江
		search(page, ViewIds.searchText, ViewIds.searchButton, "州", 1);
		// Row 1 is a city outside the current province, so a pick from the results must move the
		// province spinner too, not only the city spinner.
		Screen.waitFor("浙江 杭州", () -> "浙江".equals(selected(page, ViewIds.provinceSpinner))
				&& "杭州".equals(selected(page, ViewIds.citySpinner)));
		// a city in the province already chosen
		search(page, ViewIds.searchText, ViewIds.searchButton, "宁波", 0);
		Screen.waitFor("宁波", () -> "宁波".equals(selected(page, ViewIds.citySpinner)));

		// Locate and reset run back to back, and the assertion after the settle expects the city
		// picked by search to remain selected.
		page.findViewById(ViewIds.areaLocate).performClick();
		page.findViewById(ViewIds.areaReset).performClick();
		Screen.settle(50);
		assertEquals("宁波", selected(page, ViewIds.citySpinner));
		page.findViewById(ViewIds.areaConfirm).performClick();
		EzRegister back = Screen.waitForPage(a, EzRegister.class);
		assertTrue(Screen.texts(back).contains("宁波"));
		// On confirm, the picker hands the province and country back as extras on the registration
		// page's intent, while the city appears as visible text.
		assertEquals("浙江", back.intent.getStringExtra("province"));
		assertEquals("中国", back.intent.getStringExtra("country"));

		// cancel goes back with nothing chosen
		back.findViewById(ViewIds.registerAreaButton).performClick();
		// A fresh picker page is waited for, so cancel is tested on a new instance and not on the
		// one already confirmed.
		AreaSelectView again = Screen.waitForPage(a, AreaSelectView.class);
		again.findViewById(ViewIds.areaCancel).performClick();
		Screen.waitForPage(a, EzRegister.class);
	}
}

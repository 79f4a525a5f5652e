package com.ez08.support.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.Spinner;

import com.ez08.estar.Screen;
import com.ez08.estar.app.SMActivity;
import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** C1 area picker page, C2 city picker dialog: provinces and cities from db_weather.db. */
@RunWith(RobolectricTestRunner.class)
public class AreaPickerTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// spinners report a selection on layout, as on a device
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
		StubServer.stop();
	}

	/** Each test has fresh app files, while the page's "copied once" flag outlives it in this JVM. */
	static void freshFiles() throws Exception {
		java.lang.reflect.Field copied = AreaSelectView.class.getDeclaredField("dbCopied");
		copied.setAccessible(true);
		copied.set(null, false);
	}

	static String selected(android.view.View page, int spinner) {
		return String.valueOf(((Spinner) page.findViewById(spinner)).getSelectedItem());
	}

	/** Searches a name and picks a row of the result list. */
	static void search(android.view.View page, int input, int button, String name, int row) throws Exception {
		((EditText) page.findViewById(input)).setText(name);
		page.findViewById(button).performClick();
		Screen.waitFor("search result", () -> Screen.dialog() instanceof AlertDialog
				&& ((AlertDialog) Screen.dialog()).getListView() != null);
		((AlertDialog) Screen.dialog()).getListView().performItemClick(null, row, 0);
		Screen.settle(100);
	}

	@Test
	public void areaPageFromRegistrationReturnsTheChosenCity() throws Exception {
		freshFiles();
		SMActivity a = Screen.home("reader", "estar123");
		EzApp.dispatchShowIntent(new Intent("ez08.show.set.layout").putExtra("layout", "ez_register.xml"));
		EzRegister register = Screen.waitForPage(a, EzRegister.class);
		register.findViewById(ViewIds.registerAreaButton).performClick();
		AreaSelectView page = Screen.waitForPage(a, AreaSelectView.class);
		Screen.waitFor("cities", () -> "北京".equals(selected(page, ViewIds.citySpinner)));
		assertTrue(Screen.texts(a).contains("地区设置"));

		((Spinner) page.findViewById(ViewIds.provinceSpinner)).setSelection(2);
		Screen.waitFor("广东 cities", () -> page.cityNames.size() == 3 && "广州".equals(selected(page, ViewIds.citySpinner)));
		assertEquals("[广州, 深圳, 珠海]", page.cityNames.toString());

		// an empty search is refused, an unknown name found nowhere
		page.findViewById(ViewIds.searchButton).performClick();
		Screen.settle(50);
		assertEquals("请输入点什么再查", ShadowToast.getTextOfLatestToast());
		((EditText) page.findViewById(ViewIds.searchText)).setText("拉萨");
		page.findViewById(ViewIds.searchButton).performClick();
		Screen.waitFor("not found", () -> Screen.dialogTexts().contains("没有查到"));
		Screen.press(AlertDialog.BUTTON_POSITIVE);

		// 广州, 杭州, 温州, 苏州: 杭州 moves to 浙江
		search(page, ViewIds.searchText, ViewIds.searchButton, "州", 1);
		Screen.waitFor("浙江 杭州", () -> "浙江".equals(selected(page, ViewIds.provinceSpinner))
				&& "杭州".equals(selected(page, ViewIds.citySpinner)));
		// a city in the province already chosen
		search(page, ViewIds.searchText, ViewIds.searchButton, "宁波", 0);
		assertEquals("宁波", selected(page, ViewIds.citySpinner));

		page.findViewById(ViewIds.areaLocate).performClick();
		page.findViewById(ViewIds.areaReset).performClick();
		Screen.settle(50);
		assertEquals("宁波", selected(page, ViewIds.citySpinner));
		page.findViewById(ViewIds.areaConfirm).performClick();
		EzRegister back = Screen.waitForPage(a, EzRegister.class);
		assertTrue(Screen.texts(back).contains("宁波"));
		assertEquals("浙江", back.intent.getStringExtra("province"));
		assertEquals("中国", back.intent.getStringExtra("country"));

		// cancel goes back with nothing chosen
		back.findViewById(ViewIds.registerAreaButton).performClick();
		AreaSelectView again = Screen.waitForPage(a, AreaSelectView.class);
		again.findViewById(ViewIds.areaCancel).performClick();
		Screen.waitForPage(a, EzRegister.class);
	}

	@Test
	public void cityPickerDialogPostsTheChoice() throws Exception {
		SMActivity a = Screen.home("reader", "estar123");
		final Bundle[] chosen = new Bundle[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 8005) {
					chosen[0] = (Bundle) msg.obj;
				}
			}
		};
		// as the service search's city button builds it
		CityPickerDialog dialog = new CityPickerDialog(a, handler);
		dialog.setSelectedArea("江苏", "苏州");
		dialog.initAndShow();
		Screen.waitFor("苏州", () -> dialog.citySpinner != null && "苏州".equals(String.valueOf(dialog.citySpinner.getSelectedItem())));
		assertEquals("江苏", String.valueOf(dialog.provinceSpinner.getSelectedItem()));

		EditText input = (EditText) dialog.findViewById(ViewIds.searchInput);
		dialog.findViewById(ViewIds.searchButton).performClick();
		Screen.settle(50);
		assertEquals("请输入点什么再查", ShadowToast.getTextOfLatestToast());
		// a city in the same province, then one in another
		input.setText("无锡");
		dialog.findViewById(ViewIds.searchButton).performClick();
		Screen.waitFor("result list", () -> Screen.dialog() != dialog);
		((AlertDialog) Screen.dialog()).getListView().performItemClick(null, 0, 0);
		Screen.settle(100);
		assertEquals("无锡", String.valueOf(dialog.citySpinner.getSelectedItem()));
		input.setText("深圳");
		dialog.findViewById(ViewIds.searchButton).performClick();
		Screen.waitFor("result list", () -> Screen.dialog() != dialog);
		((AlertDialog) Screen.dialog()).getListView().performItemClick(null, 0, 0);
		Screen.waitFor("广东 深圳", () -> "深圳".equals(String.valueOf(dialog.citySpinner.getSelectedItem())));

		dialog.findViewById(ViewIds.okButton).performClick();
		Screen.waitFor("8005", () -> chosen[0] != null);
		assertEquals("中国", chosen[0].getString("country"));
		assertEquals("广东", chosen[0].getString("province"));
		assertEquals("深圳", chosen[0].getString("city"));
		assertTrue(!dialog.isShowing());
	}
}

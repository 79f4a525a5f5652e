/*
 * Checks that the string and date editors hand their results back to the page that opened them.
 * showInfo opens StandardInfoEdit with two named values, each shown in a view tagged with its
 * name. Tapping one opens EzStringEditer, and edit types a text and saves, after which the info
 * page comes back with the value. The date test reads the result the frame holds for the next
 * page. The last test saves through a server action that is refused until a login.
 */
package com.ez08.support.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.dormelix.SlidingMenuAppFrame;
import com.ez08.estar.LoggedInApp;
import com.ez08.estar.Screen;
import com.ez08.estar.ServerTest;
import com.ez08.estar.app.SMActivity;
import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;
import com.ez08.support.data2.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;

/** The text and date editors and StandardInfoEdit taking their results. */
@RunWith(RobolectricTestRunner.class)
public class ValueEditorsTest extends ServerTest {

	static String field(StandardInfoEdit page, String name) {
		// The view is found by a tag equal to the value name.
		return ((TextView) page.findViewWithTag(name)).getText().toString();
	}

	static StandardInfoEdit showInfo(SMActivity a) throws Exception {
		EzApp.dispatchShowIntent(new Intent("ez08.show.set.layout").putExtra("layout", "standard_info_edit.xml")
				.putExtra("title", "个人资料").putExtra("allValueNames", new String[] { "nick", "hobby" })
				.putExtra("nick", "xiaozhang").putExtra("hobby", "读书"));
		return Screen.waitForPage(a, StandardInfoEdit.class);
	}

	static EzStringEditer edit(SMActivity a, String text) throws Exception {
		EzStringEditer editer = Screen.waitForPage(a, EzStringEditer.class);
		((EditText) editer.findViewById(ViewIds.valueEdit)).setText(text);
		editer.findViewById(ViewIds.saveButton).performClick();
		return editer;
	}

	@Test
	public void textEditorResultsUpdateTheInfoPage() throws Exception {
		SMActivity a = Screen.home("reader", "estar123");
		StandardInfoEdit info = showInfo(a);
		assertEquals("xiaozhang", field(info, "nick"));
		assertEquals("读书", field(info, "hobby"));

		info.findViewWithTag("nick").performClick();
		// The hint text shows that the editor opened for the nick field.
		Screen.waitFor("editor", () -> Screen.texts(a).contains("请输入昵称"));
		edit(a, "小王");
		StandardInfoEdit back = Screen.waitForPage(a, StandardInfoEdit.class);
		assertEquals("小王", field(back, "nick"));

		// saving an unchanged (empty) value just goes back
		back.findViewWithTag("hobby").performClick();
		// An empty text counts as unchanged, so the old value stays.
		edit(a, "");
		back = Screen.waitForPage(a, StandardInfoEdit.class);
		assertEquals("读书", field(back, "hobby"));

		// a change of letter case is a change
		EzApp.dispatchShowIntent(new Intent("ez08.show.set.layout").putExtra("layout", "ez_string_editer.xml")
				.putExtra("valueName", "nick").putExtra("oldValue", "xiaowang").putExtra("requestCode", 80001));
		edit(a, "XiaoWang");
		back = Screen.waitForPage(a, StandardInfoEdit.class);
		assertEquals("XiaoWang", field(back, "nick"));
	}

	@Test
	public void dateEditorReturnsTheChosenDate() throws Exception {
		SMActivity a = Screen.home("reader", "estar123");
		showInfo(a);
		Calendar day = Calendar.getInstance();
		// The old value is passed in milliseconds, and the picker must open on the same year,
		// month and day.
		day.set(2020, Calendar.MAY, 17);
		EzApp.dispatchShowIntent(new Intent("ez08.show.set.layout").putExtra("layout", "ez_date_editer.xml")
				.putExtra("oldValue", day.getTimeInMillis()).putExtra("requestCode", 80002));
		EzDateEditer editer = Screen.waitForPage(a, EzDateEditer.class);
		DatePicker picker = (DatePicker) editer.findViewById(ViewIds.date_picker);
		assertEquals(2020, picker.getYear());
		assertEquals(Calendar.MAY, picker.getMonth());
		assertEquals(17, picker.getDayOfMonth());

		// Confirming stores the picked day in milliseconds under newValue, with the request code
		// that opened the editor.
		picker.updateDate(2021, Calendar.JANUARY, 2);
		editer.findViewById(ViewIds.dateConfirm).performClick();
		// the result waits in the frame for the page shown next
		Field pending = SlidingMenuAppFrame.class.getDeclaredField("resultData");
		pending.setAccessible(true);
		Intent result = (Intent) pending.get(a.pageView);
		assertEquals(80002, result.getIntExtra("requestCode", 0));
		Calendar chosen = Calendar.getInstance();
		chosen.setTimeInMillis(result.getLongExtra("newValue", 0));
		assertEquals(2021, chosen.get(Calendar.YEAR));
		assertEquals(Calendar.JANUARY, chosen.get(Calendar.MONTH));
		assertEquals(2, chosen.get(Calendar.DAY_OF_MONTH));
		// The info page then comes back to take the result.
		Screen.waitForPage(a, StandardInfoEdit.class);
	}

	@Test
	public void textEditorSavesThroughItsAction() throws Exception {
		SMActivity a = Screen.home("reader", "estar123");
		// The session is cleared, so the save action below is refused at first.
		UserSession.clear();
		EzApp.dispatchShowIntent(new Intent("ez08.show.set.layout").putExtra("layout", "ez_setting.xml"));
		Screen.waitForPage(a, EzSetting.class);
		EzApp.dispatchToActivity(new Intent("ez08.show.set.layout").putExtra("layout", "ez_string_editer.xml")
				.putExtra("valueName", "cfg_descript").putExtra("oldValue", "喜欢看新闻").putExtra("requestCode", 80001)
				.putExtra("saveAction", "ez08.cs.setconfig").putExtra("requestBundle", new Bundle()));
		EzStringEditer editer = edit(a, "爱摄影");
		// the server refuses it before a login
		Screen.waitFor("未登录", () -> "未登录".equals(ShadowToast.getTextOfLatestToast()));
		// A refused save leaves the editor shown, so the same editor can save again after the
		// login and return to settings.
		assertTrue(Screen.page(a) == editer);

		LoggedInApp.login("13800000001", "123456");
		editer.findViewById(ViewIds.saveButton).performClick();
		EzSetting back = Screen.waitForPage(a, EzSetting.class);
		Screen.waitFor("saved", () -> Screen.texts(back).contains("爱摄影"));
	}
}

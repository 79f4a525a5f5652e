/*
 * Tests EzTabView, whose labels are split on ";" and whose views are joined by "item:", and
 * EzSwitcher, whose gallery flips the shown page. Both save the chosen index in EzApp.settings and
 * restore it when the layout is shown again. content turns the texts of the tab content frame into
 * one string such as "[体育快讯]", so a whole page compares in one step.
 */
package com.ez08.support.control;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Gallery;
import android.widget.TextView;

import com.ez08.estar.Screen;
import com.ez08.estar.ServerTest;
import com.ez08.estar.app.SMActivity;
import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tabs over a content frame (the default and the chosen tab), and the flip switcher. */
@RunWith(RobolectricTestRunner.class)
public class EzTabViewTest extends ServerTest {

	static Intent tabs() {
		return Controls.layout("ez_tabs.xml").putExtra("labels", "要闻;体育;天气")
				.putExtra("views", "layout:page_news.xmlitem:layout:page_sports.xmlitem:layout:page_weather.xml");
	}

	static String content(EzTabView t) {
		return Screen.texts(t.findViewById(ViewIds.tabContent)).toString();
	}

	@Test
	public void defaultTabThenTheChosenOneIsKept() throws Exception {
		SMActivity a = Controls.start();
		EzTabView t = Controls.show(a, tabs(), EzTabView.class);
		// default_index 1: the second tab
		Screen.waitFor("default tab", () -> content(t).equals("[体育快讯]"));
		// Tab views take consecutive ids from ViewIds.firstTab, so firstTab + 2 is the third tab.
		assertEquals("天气", ((TextView) t.findViewById(ViewIds.firstTab + 2)).getText().toString());

		t.findViewById(ViewIds.firstTab + 2).performClick();
		Screen.waitFor("third tab", () -> content(t).equals("[天气预报]"));
		// The tabs' settings key is the layout file name, and the stored value is the tab view's
		// id rather than its position.
		assertEquals(ViewIds.firstTab + 2, EzApp.settings.getInt("ez_tabs.xml", 0));

		EzApp.dispatchShowIntent(tabs());
		Screen.waitFor("tabs again", () -> Screen.page(a) != t);
		EzTabView again = (EzTabView) Screen.page(a);
		// The reshown tabs override their default_index with the saved third tab.
		Screen.waitFor("saved tab", () -> content(again).equals("[天气预报]"));
	}

	@Test
	public void switcherFlipsBetweenPagesAndKeepsTheIndex() throws Exception {
		SMActivity a = Controls.start();
		EzSwitcher s = Controls.show(a, Controls.layout("ez_switcher.xml"), EzSwitcher.class);
		// the middle item first
		Screen.waitFor("middle page", () -> Screen.texts(s.container).toString().equals("[体育快讯]"));
		// Three pages in the gallery adapter, with the middle one (position 1) shown first.
		assertEquals(3, s.adapter.getCount());

		((Gallery) s.findViewById(ViewIds.switcherGallery)).setSelection(2);
		Screen.waitFor("flipped", () -> Screen.texts(s.container).toString().equals("[天气预报]"));
		// Unlike the tabs, the switcher stores the position, under its own key.
		assertEquals(2, EzApp.settings.getInt("ez_switcher_index", -1));

		EzApp.dispatchShowIntent(Controls.layout("ez_switcher.xml"));
		Screen.waitFor("switcher again", () -> Screen.page(a) != s);
		EzSwitcher again = (EzSwitcher) Screen.page(a);
		Screen.waitFor("saved page", () -> Screen.texts(again.container).toString().equals("[天气预报]"));
		// selected holds the restored position, 2, rather than the default middle item.
		assertEquals(2, again.selected);
	}
}

/*
 * Covers EzPager from ez_pager.xml, which takes page layouts, optional titles and a layoutName
 * used as the settings key for the current index. It also covers EzSlider and its dots. Tests show
 * the pager, switch pages through the ViewPager and check pointer images by the resource id the
 * Robolectric shadow recorded. They then show the layout again to see the saved index restored.
 */
package com.ez08.support.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ez08.estar.Screen;
import com.ez08.estar.ServerTest;
import com.ez08.estar.app.SMActivity;
import com.ez08.support.DrawableIds;
import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pager of named pages with titles and pointer dots, and the slider. */
@RunWith(RobolectricTestRunner.class)
public class EzPagerTest extends ServerTest {
	static final String[] PAGES = { "layout:page_news.xml", "layout:page_sports.xml", "layout:page_weather.xml" };

	/**
	 * layoutName also serves as the EzApp.settings key, which is why the test reads back
	 * "ez_pager_index".
	 */
	static Intent pager() {
		return Controls.layout("ez_pager.xml").putExtra("pages", PAGES)
				.putExtra("titles", new String[] { "要闻", "体育", "天气" }).putExtra("layoutName", "ez_pager_index");
	}

	static int pointer(EzPager p, int i) {
		// getCreatedFromResId gives the drawable resource the pointer ImageView was set from, for
		// comparison with DrawableIds.
		return shadowOf(p.pointers[i].getDrawable()).getCreatedFromResId();
	}

	@Test
	public void pagesTitlesPointersAndTheSavedIndex() throws Exception {
		SMActivity a = Controls.start();
		EzPager p = Controls.show(a, pager(), EzPager.class);
		ViewPager pages = (ViewPager) p.findViewById(ViewIds.pager);
		Screen.waitFor("first page", () -> Screen.texts(p).contains("今日要闻"));
		assertTrue(Screen.texts(p).contains("要闻"));
		assertEquals(3, p.pointers.length);
		assertEquals(DrawableIds.pointerSelected, pointer(p, 0));
		// the dots fade out a second after they show
		Screen.waitFor("dots gone", () -> p.pointerLayout.getVisibility() == View.GONE);

		pages.setCurrentItem(2);
		Screen.waitFor("third page", () -> Screen.texts(p).contains("天气预报"));
		assertEquals(DrawableIds.pointerSelected, pointer(p, 2));
		assertEquals(DrawableIds.pointerNormal, pointer(p, 0));
		// Moving to page 2 stores 2; the -1 default would show that the key was never written.
		assertEquals(2, EzApp.settings.getInt("ez_pager_index", -1));

		// opened again at the saved page; without titles the title strip goes
		Intent untitled = pager();
		untitled.removeExtra("titles");
		EzApp.dispatchShowIntent(untitled);
		// The reshow creates a new EzPager, so a change of identity shows the new page is in
		// place.
		Screen.waitFor("pager again", () -> Screen.page(a) != p);
		EzPager again = (EzPager) Screen.page(a);
		Screen.waitFor("saved page", () -> Screen.texts(again).contains("天气预报"));
		assertEquals(2, ((ViewPager) again.findViewById(ViewIds.pager)).getCurrentItem());
		assertEquals(View.GONE, again.findViewById(ViewIds.pagerTitle).getVisibility());
	}

	@Test
	public void pagerWithoutPagesStaysEmpty() throws Exception {
		SMActivity a = Controls.start();
		EzPager p = Controls.show(a, Controls.layout("ez_pager.xml"), EzPager.class);
		Screen.settle(200);
		// Without a pages extra no adapter is set; the settle gives any late setup time to happen
		// before the check.
		assertEquals(null, ((ViewPager) p.findViewById(ViewIds.pager)).getAdapter());
	}

	@Test
	public void sliderDotsFollowThePage() throws Exception {
		SMActivity a = Controls.start();
		EzSlider s = Controls.show(a, Controls.layout("ez_slider.xml"), EzSlider.class);
		Screen.waitFor("first page", () -> Screen.texts(s).contains("今日要闻"));
		assertEquals(2, s.dots.length);
		// The current page's dot is disabled and the others enabled, so dot 0 turns enabled after
		// the move to page 1.
		assertFalse(s.dots[0].isEnabled());
		((ViewPager) s.findViewById(ViewIds.sliderPager)).setCurrentItem(1);
		Screen.waitFor("second page", () -> Screen.texts(s).contains("体育快讯"));
		assertTrue(s.dots[0].isEnabled());
		assertFalse(s.dots[1].isEnabled());
	}
}

/*
 * Base class for tests that choose an area on AreaSelectView. A system property is set for the
 * whole test class and cleared after it, so spinner behaviour differs only while these tests run.
 * Before each test, the picker's static copy flag is reset by reflection. pickArea waits for the
 * page and its spinners, picks a province by index and a city by name, lets the selection settle
 * and confirms.
 */
package com.ez08.support.control;

import android.app.Activity;

import com.ez08.estar.Screen;
import com.ez08.estar.ServerTest;
import com.ez08.support.ViewIds;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * A test class whose tests pick an area on AreaSelectView: its spinners report a selection on
 * layout, as on a device, and each test has fresh app files while the page's "copied once" flag
 * outlives it in this JVM.
 */
public abstract class AreaPickingTest extends ServerTest {

	@BeforeClass
	public static void realSpinners() {
		// Set once before any test of the class and cleared after the last one, so other classes
		// in the same JVM keep the default spinner behaviour.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@AfterClass
	public static void plainSpinners() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** On the area page the app opened: picks the province at that index and one of its cities, confirms. */
	static void pickArea(Activity a, int province, String city) throws Exception {
		AreaSelectView area = Screen.waitForPage(a, AreaSelectView.class);
		// The spinner fields stay null until the page has built its views, so touching them
		// earlier would throw.
		Screen.waitFor("provinces", () -> area.provinceSpinner != null && area.citySpinner != null);
		area.provinceSpinner.setSelection(province);
		// The city names load after the province changes. Without this wait, indexOf would return
		// -1 and setSelection would receive an invalid position.
		Screen.waitFor(city, () -> area.cityNames.contains(city));
		area.citySpinner.setSelection(area.cityNames.indexOf(city));
		// The short settle lets the city selection be delivered to the page before confirm reads
		// it.
		Screen.settle(50);
		area.findViewById(ViewIds.areaConfirm).performClick();
	}

	@Before
	public void freshFiles() throws Exception {
		// dbCopied is static and survives across tests in this JVM, while each test gets new app
		// files. Setting it to false (static, hence the null target) makes the page copy its
		// database again instead of assuming a copy that no longer exists.
		java.lang.reflect.Field copied = AreaSelectView.class.getDeclaredField("dbCopied");
		copied.setAccessible(true);
		copied.set(null, false);
	}
}

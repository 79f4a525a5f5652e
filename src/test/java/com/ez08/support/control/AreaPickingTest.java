package com.ez08.support.control;

import com.ez08.estar.ServerTest;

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
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@AfterClass
	public static void plainSpinners() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Before
	public void freshFiles() throws Exception {
		java.lang.reflect.Field copied = AreaSelectView.class.getDeclaredField("dbCopied");
		copied.setAccessible(true);
		copied.set(null, false);
	}
}

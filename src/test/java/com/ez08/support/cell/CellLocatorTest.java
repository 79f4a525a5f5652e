/*
 * Tests CellLocator.locate on GSM and CDMA cells, with telephony state set through Robolectric
 * shadows. The Neighbours shadow replaces getNeighboringCellInfo so each test can set the
 * neighbour list through a static field. The other values go through ShadowTelephonyManager
 * setters on the app context's TelephonyManager. locate returns a Location, or null for a cell the
 * lookup does not know.
 */
package com.ez08.support.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.ez08.estar.ServerTest;
import com.ez08.support.EzApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The phone's cell, looked up at the host's geocode address. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CellLocatorTest.Neighbours.class)
public class CellLocatorTest extends ServerTest {

	/** As on a device, for an app that targets SDK 23: the neighbouring cells are a list. */
	@Implements(TelephonyManager.class)
	public static class Neighbours extends ShadowTelephonyManager {
		/**
		 * Static, so it outlives each test; every test sets it before calling locate.
		 */
		static List<NeighboringCellInfo> cells = new ArrayList<NeighboringCellInfo>();

		@Implementation
		protected List<NeighboringCellInfo> getNeighboringCellInfo() {
			return cells;
		}
	}

	static ShadowTelephonyManager phone() {
		return shadowOf((TelephonyManager) EzApp.appContext.getSystemService(Context.TELEPHONY_SERVICE));
	}

	@Test
	public void gsmCellGivesItsLocation() {
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(4113, 26545);
		phone().setNetworkType(TelephonyManager.NETWORK_TYPE_GPRS);
		phone().setNetworkOperator("46000");
		phone().setCellLocation(cell);
		// Gives the lookup one neighbouring cell as well as the serving one.
		Neighbours.cells = Arrays.asList(new NeighboringCellInfo(-70, 26546));

		Location here = CellLocator.locate();
		assertEquals(30.2741, here.getLatitude(), 1e-6);
		assertEquals(120.1551, here.getLongitude(), 1e-6);
		// Accuracy is compared as a float, within 0.01.
		assertEquals(850.5f, here.getAccuracy(), 0.01f);

		// Same area code but a different cell ID: the lookup finds nothing, and locate must return
		// null rather than the earlier location.
		cell.setLacAndCid(4113, 1);
		phone().setCellLocation(cell);
		assertNull(CellLocator.locate());
	}

	@Test
	public void cdmaCellGivesItsLocation() {
		CdmaCellLocation cell = new CdmaCellLocation();
		// Base station 3301, system 13824 and network 2, with zero latitude and longitude, so the
		// asserted location must come from the lookup, not from the cell's own coordinates.
		cell.setCellLocationData(3301, 0, 0, 13824, 2);
		phone().setNetworkType(TelephonyManager.NETWORK_TYPE_1xRTT);
		phone().setNetworkOperator("46003");
		phone().setCellLocation(cell);
		// An empty neighbour list, replacing the one the GSM test left behind.
		Neighbours.cells = new ArrayList<NeighboringCellInfo>();

		Location here = CellLocator.locate();
		assertEquals(39.9042, here.getLatitude(), 1e-6);
		assertEquals(116.4074, here.getLongitude(), 1e-6);
	}
}

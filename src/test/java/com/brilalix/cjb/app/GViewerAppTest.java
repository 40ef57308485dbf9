/*
 * Robolectric tests of the GViewerApp application object, reached through RuntimeEnvironment. They
 * assert version values from the manifest, how server strings become server, login and logo
 * addresses, parsing of the alarm-shield list, the finishing of tracked activities, and looking up
 * vehicles by device or vehicle number.
 */
package com.brilalix.cjb.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brilalix.cjb.model.bd808.VehicleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GViewerAppTest {

	private static GViewerApp app() {
		// The cast holds only when the test manifest names GViewerApp as the application.
		return (GViewerApp) RuntimeEnvironment.getApplication();
	}

	@Test
	public void versionComesFromTheManifest() {
		assertEquals(1, GViewerApp.getVerCode(app()));
		assertEquals("1.0", GViewerApp.getVerName(app()));
	}

	@Test
	public void serverAddresses() {
		GViewerApp app = app();
		app.setServer("host:8080");
		assertEquals("http://host:8080/", app.getServerAddress());
		// The login address adds port 6605 even after the port already in the server string.
		assertEquals("http://host:8080:6605/", app.getLoginSvrAddress());
		assertTrue(app.isServerHasPort());
		// The logo name is the server string with ':' turned into '-', plus ".png".
		assertEquals("host-8080.png", app.getLogoName());
		assertTrue(app.getLogoFile().endsWith("/cmsv6/host-8080.png"));

		app.setServer("http://host/");
		// A server string that already has a scheme and a trailing slash comes back unchanged.
		assertEquals("http://host/", app.getServerAddress());
		app.setServer("host");
		assertFalse(app.isServerHasPort());
		// The web port is used only because "host" carries no port of its own.
		app.setWebPort(8088);
		assertEquals("http://host:8088/", app.getServerAddress());
	}

	@Test
	public void alarmShieldKeepsTheListedTypes() {
		GViewerApp app = app();
		// The empty piece between the commas is skipped rather than rejected.
		app.setUserAlarmShield("3,,12");
		assertTrue(app.checkAlarmShield(3));
		assertTrue(app.checkAlarmShield(12));
		assertFalse(app.checkAlarmShield(4));
		try {
			// Any non-numeric piece makes the whole call throw NumberFormatException.
			app.setUserAlarmShield("5,x");
			throw new AssertionError("a piece that is not a number must throw");
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void exitActivityFinishesTheActivitiesStillAdded() {
		GViewerApp app = app();
		Activity first = Robolectric.buildActivity(Activity.class).setup().get();
		Activity second = Robolectric.buildActivity(Activity.class).setup().get();
		Activity removed = Robolectric.buildActivity(Activity.class).setup().get();
		app.addActivity(first);
		app.addActivity(removed);
		app.addActivity(second);
		// Removing an activity keeps exitActivity from finishing it.
		app.delActivity(removed);
		app.exitActivity();
		assertTrue(first.isFinishing());
		assertTrue(second.isFinishing());
		assertFalse(removed.isFinishing());
	}

	@Test
	public void vehiclesAreFoundByDeviceAndVehicleNumber() {
		VehicleInfo bus = new VehicleInfo();
		bus.setVehiIDNO("bus 1");
		bus.setDevIdno("73769");
		VehicleInfo van = new VehicleInfo();
		van.setVehiIDNO("van 2");
		van.setDevIdno("10001");
		GViewerApp app = app();
		app.setVehiList(Arrays.asList(bus, van));

		// Lookups return the same instance stored by setVehiList, not a copy.
		assertSame(bus, app.findVehicleWithDevIdno("73769"));
		assertSame(van, app.findVehicleWithVehiIdno("van 2"));
		assertSame(van, app.findVehicleWithDevIdno("10001"));
		// An unknown number gives null in both lookups rather than throwing.
		assertNull(app.findVehicleWithDevIdno("99999"));
		assertNull(app.findVehicleWithVehiIdno("bus 9"));
	}
}

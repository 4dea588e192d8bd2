/*
 * Runs the camera link end to end under Robolectric: phoneOn points the Wi-Fi gateway at this
 * machine, so OwlEye's connect reaches a CameraServer on Device.PORT when one is open. Each test
 * records every STATE_SOCKET_CONNECTED value in connected, and closeLink clears the listener and
 * the link of the shared Device so the next test starts unlinked.
 */
package com.soldanix.godseye;

import static com.soldanix.godseye.ui.SplashActivityTest.launch;
import static com.soldanix.godseye.ui.SplashActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.soldanix.godseye.ui.MainActivity;
import com.soldanix.godseye.ui.PhoneHelperActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import camera.CameraServer;

@RunWith(RobolectricTestRunner.class)
public class CameraLinkTest {
	private final WifiManager wifiManager = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
	private final SharedPreferences ssidPwd = RuntimeEnvironment.getApplication().getSharedPreferences("SSID_PWD", 0);
	private final List<Object> connected = new ArrayList<>();
	/**
	 * Reports arrive through the main looper, so the list grows only while the test idles it, as
	 * waitFor does.
	 */
	private final DeviceListenerInterface connectedListener = (operation, value) -> connected.add(value);

	@After
	public void closeLink() {
		// Device is one instance for the whole run, so a listener left here would keep collecting
		// reports from later tests.
		Device.instance().removeListener(connectedListener);
		Device.instance().close();
	}

	/** The phone on the network ssid; its gateway, where the camera would be, is this machine. */
	private ShadowWifiManager phoneOn(String ssid, int networkId) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setNetworkId(networkId);
		ShadowWifiManager wifi = shadowOf(wifiManager);
		wifi.setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		// Formatter.formatIpAddress reads the low byte first, so 0x0100007f gives 7f, 00, 00, 01,
		// that is 127.0.0.1.
		dhcp.gateway = 0x0100007f;
		wifi.setDhcpInfo(dhcp);
		Device.instance().addListener("STATE_SOCKET_CONNECTED", connectedListener);
		return wifi;
	}

	private int saved(String ssid) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration keeps an SSID in double quotes; the id that addNetwork returns is what
		// netID is checked against.
		config.SSID = "\"" + ssid + "\"";
		return wifiManager.addNetwork(config);
	}

	@Test
	public void handshakeStoresTheCameraSsid() throws Exception {
		phoneOn("Eye_View_ab12", 5);
		final int savedId = saved("Eye_View_new");
		try (CameraServer camera = new CameraServer(Device.PORT, "Eye_View_new", "pw1234")) {
			launch(false);
			waitFor(() -> "Eye_View_new".equals(ssidPwd.getString("ssid", "")) && OwlEye.getInstance().netID == savedId);
			assertEquals(Collections.<Object>singletonList(true), connected);
		}
	}

	@Test
	public void savedSsidInRangeIsRejoinedAndNoCameraStoresNothing() throws Exception {
		ShadowWifiManager wifi = phoneOn("Home", 1);
		int savedId = saved("Eye_View_cd34");
		// A scan result with the saved name at -50 dBm makes the camera network look in range.
		wifi.setScanResults(Collections.singletonList(ShadowScanResult.newInstance("Eye_View_cd34", "00:11:22:33:44:55", "", -50, 2412)));
		ssidPwd.edit().putString("ssid", "Eye_View_cd34").commit();
		launch(false);
		assertEquals(savedId, OwlEye.getInstance().netID);
		// The splash both picked the saved network and asked Wi-Fi to enable it.
		assertEquals(savedId, (int) wifi.getLastEnabledNetwork().first);
		waitFor(() -> !connected.isEmpty());
		// No server listens, so the single connect report is false and the stored SSID stays as it
		// was.
		assertEquals(Collections.<Object>singletonList(false), connected);
		assertEquals("Eye_View_cd34", ssidPwd.getString("ssid", ""));
	}

	@Test
	public void linkStaysAcrossScreensAndClosesWhenTheAppLeaves() throws Exception {
		phoneOn("Eye_View_ab12", 5);
		try (CameraServer camera = new CameraServer(Device.PORT, "Eye_View_ab12", "pw1234")) {
			// Setting netID directly lets OwlEye.onResume connect without going through the
			// splash.
			OwlEye.getInstance().netID = 5;
			ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
			waitFor(() -> !connected.isEmpty());
			assertEquals(Collections.<Object>singletonList(true), connected);
			main.pause();
			ActivityController<PhoneHelperActivity> phone = Robolectric.buildActivity(PhoneHelperActivity.class).setup();
			// The phone screen resumed after main paused, which cleared OwlEye's paused flag, so
			// main's stop leaves the link open.
			main.stop();
			assertTrue(Device.instance().isConnected());
			phone.pause().stop();
			// Now the pause has no resume after it, so the stop closes the link.
			assertFalse(Device.instance().isConnected());
		}
	}
}

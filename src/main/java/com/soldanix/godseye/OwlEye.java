package com.soldanix.godseye;

import android.app.Application;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

/**
 * The app. Keeps the camera link while a screen of the app is in front: every screen forwards its
 * onResume, onPause and onStop here.
 */
public class OwlEye extends Application {
	private static OwlEye instance;
	/** The camera's Wi-Fi network id; INVALID_NETWORK_ID while unknown. */
	public int netID = WifiConfiguration.INVALID_NETWORK_ID;
	private boolean paused;
	
	public static OwlEye getInstance() {
		return instance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
	
	/** Back onto the camera's network, and to the camera, which is that network's gateway. */
	public void onResume() {
		paused = false;
		if (netID == WifiConfiguration.INVALID_NETWORK_ID) {
			return;
		}
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		if (wifiManager.getConnectionInfo().getNetworkId() != netID) {
			wifiManager.enableNetwork(netID, true);
		}
		Device device = Device.instance();
		if (!device.isConnected()) {
			device.connect(Formatter.formatIpAddress(wifiManager.getDhcpInfo().gateway), Device.PORT);
		}
	}
	
	public void onPause() {
		paused = true;
	}
	
	/** A stop with no resume since the last pause: the app left the foreground. */
	public void onStop() {
		if (paused) {
			Device.instance().close();
		}
	}
}

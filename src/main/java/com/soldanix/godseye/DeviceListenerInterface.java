package com.soldanix.godseye;

/**
 * Told of a change of the camera link, such as STATE_SOCKET_CONNECTED or STATE_SSID_LOADED.
 */
public interface DeviceListenerInterface {
	void onStateMachineChanged(String operation, Object value);
}

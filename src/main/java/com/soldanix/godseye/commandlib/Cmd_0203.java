package com.soldanix.godseye.commandlib;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The camera's reply to command 0x0203: its SSID, then its password, each as a DataOutput UTF
 * string.
 */
public class Cmd_0203 {
	private final String ssid;
	private final String password;
	
	public Cmd_0203(byte[] payload) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
		ssid = in.readUTF();
		password = in.readUTF();
	}
	
	public String getSsid() {
		return ssid;
	}
	
	public String getPassword() {
		return password;
	}
}

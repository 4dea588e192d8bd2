package com.soldanix.godseye;

import android.os.Handler;
import android.os.Looper;

import com.soldanix.godseye.commandlib.Cmd_0203;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The camera, spoken to over one TCP socket. Every frame, either way, is the command id (2 bytes),
 * the payload's length (2 bytes) and the payload, big-endian. Listeners are called on the main
 * thread.
 */
public class Device {
	public static final int PORT = 20203;
	public static final int CMD_SSID = 0x0203;
	private static final Device device = new Device();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, List<DeviceListenerInterface>> listeners = new HashMap<>();
	private OnDeviceListener onDeviceListener;
	private volatile Socket socket;
	
	public interface OnDeviceListener {
		void getSsidAndPassword(String ssid, String password);
	}
	
	public static Device instance() {
		return device;
	}
	
	public void addListener(String state, DeviceListenerInterface listener) {
		List<DeviceListenerInterface> list = listeners.get(state);
		if (list == null) {
			list = new ArrayList<>();
			listeners.put(state, list);
		}
		if (!list.contains(listener)) {
			list.add(listener);
		}
	}
	
	public void removeListener(DeviceListenerInterface listener) {
		for (List<DeviceListenerInterface> list : listeners.values()) {
			list.remove(listener);
		}
	}
	
	public void setOnDeviceListener(OnDeviceListener onDeviceListener) {
		this.onDeviceListener = onDeviceListener;
	}
	
	/** True from the start of a connect until close or the end of the link. */
	public synchronized boolean isConnected() {
		return socket != null;
	}
	
	/** Connects off the main thread and reports STATE_SOCKET_CONNECTED with true or false. */
	public synchronized void connect(final String host, final int port) {
		final Socket s = new Socket();
		socket = s;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					s.connect(new InetSocketAddress(host, port), 5000);
				} catch (IOException e) {
					drop(s);
					post("STATE_SOCKET_CONNECTED", false);
					return;
				}
				post("STATE_SOCKET_CONNECTED", true);
				read(s);
			}
		}).start();
	}
	
	public synchronized void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
	}
	
	/** Asks the camera for its SSID (command 0x0203); the reply comes as STATE_SSID_LOADED. */
	public void getSSID() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Socket s = socket;
					if (s != null) {
						writeFrame(s.getOutputStream(), CMD_SSID, new byte[0]);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private void read(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true) {
				int command = in.readUnsignedShort();
				byte[] payload = readPayload(in);
				if (command == CMD_SSID) {
					final Cmd_0203 cmd_0203 = new Cmd_0203(payload);
					post("STATE_SSID_LOADED", cmd_0203);
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							if (onDeviceListener != null) {
								onDeviceListener.getSsidAndPassword(cmd_0203.getSsid(), cmd_0203.getPassword());
							}
						}
					});
				}
			}
		} catch (IOException e) {
			drop(s);
		}
	}
	
	private synchronized void drop(Socket s) {
		if (socket == s) {
			socket = null;
		}
	}
	
	private void post(final String state, final Object value) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				List<DeviceListenerInterface> list = listeners.get(state);
				if (list != null) {
					for (DeviceListenerInterface listener : new ArrayList<>(list)) {
						listener.onStateMachineChanged(state, value);
					}
				}
			}
		});
	}
	
	public static synchronized void writeFrame(OutputStream out, int command, byte[] payload) throws IOException {
		DataOutputStream data = new DataOutputStream(out);
		data.writeShort(command);
		data.writeShort(payload.length);
		data.write(payload);
		data.flush();
	}
	
	/** The rest of a frame whose command id was just read: its length, then its payload. */
	public static byte[] readPayload(DataInputStream in) throws IOException {
		byte[] payload = new byte[in.readUnsignedShort()];
		in.readFully(payload);
		return payload;
	}
}

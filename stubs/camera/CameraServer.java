/*
 * Stand-in for the Wi-Fi camera, a device that can't be had here: a TCP server on 127.0.0.1 that
 * speaks the camera's frames (Device.writeFrame) and answers command 0x0203 with the SSID and
 * password it was started with.
 */
package camera;

import com.soldanix.godseye.Device;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class CameraServer implements Closeable {
	private final ServerSocket server;
	private final byte[] ssidReply;

	public CameraServer(int port, String ssid, String password) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		data.writeUTF(ssid);
		data.writeUTF(password);
		ssidReply = bytes.toByteArray();
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		new Thread(new Runnable() {
			@Override
			public void run() {
				accept();
			}
		}).start();
	}

	private void accept() {
		try {
			while (true) {
				final Socket client = server.accept();
				new Thread(new Runnable() {
					@Override
					public void run() {
						serve(client);
					}
				}).start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	private void serve(Socket client) {
		try (Socket s = client) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true) {
				int command = in.readUnsignedShort();
				Device.readPayload(in);
				if (command == Device.CMD_SSID) {
					Device.writeFrame(s.getOutputStream(), Device.CMD_SSID, ssidReply);
				}
			}
		} catch (IOException e) {
			// the app closed the link
		}
	}

	@Override
	public void close() throws IOException {
		server.close();
	}
}

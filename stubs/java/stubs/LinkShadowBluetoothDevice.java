// Part of the host stand-in: Robolectric 4.18.1 does not shadow
// createInsecureRfcommSocketToServiceRecord, so this shadow lets the host see the socket that the
// app creates and join the speaker stand-in to it.
package stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;
import java.util.UUID;

@Implements(BluetoothDevice.class)
public class LinkShadowBluetoothDevice extends ShadowBluetoothDevice {

	/** Called on the app's thread with each new socket, before the app uses it. */
	public static volatile Host onSocketCreated;

	@RealObject
	private BluetoothDevice mRealDevice;

	@Implementation
	protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		BluetoothSocket socket = reflector(DeviceReflector.class, mRealDevice)
				.createInsecureRfcommSocketToServiceRecord(uuid);
		Host host = onSocketCreated;
		if (host != null) {
			host.socketCreated(socket);
		}
		return socket;
	}

	@ForType(BluetoothDevice.class)
	interface DeviceReflector {
		@Direct
		BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid);
	}
}

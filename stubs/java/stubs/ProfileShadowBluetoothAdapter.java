// Part of the host stand-in: the OS binds a profile service and calls the listener back later,
// while Robolectric calls it at once inside getProfileProxy. This shadow calls it back shortly
// after, as the OS does, so the app is already waiting for it.
package stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@Implements(BluetoothAdapter.class)
public class ProfileShadowBluetoothAdapter extends ShadowBluetoothAdapter {

	@Implementation
	protected boolean getProfileProxy(final Context context, final BluetoothProfile.ServiceListener listener,
			final int profile) {
		// Unlike the OS, this gives false for a profile with no proxy set.
		if (!hasActiveProfileProxy(profile)) {
			return false;
		}
		Thread binding = new Thread("ProfileBinding") {
			@Override
			public void run() {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
				callBack(context, listener, profile);
			}
		};
		binding.setDaemon(true);
		binding.start();
		return true;
	}

	private void callBack(Context context, BluetoothProfile.ServiceListener listener, int profile) {
		super.getProfileProxy(context, listener, profile);
	}
}

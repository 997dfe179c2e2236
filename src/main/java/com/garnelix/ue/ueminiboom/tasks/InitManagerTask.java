/*
 * Creates the device manager on a worker thread, stores it in App and subscribes App to discovery
 * events. If a device is already connected, it reports that device to App and logs its hardware
 * address. The manager is returned as the task result.
 */
package com.garnelix.ue.ueminiboom.tasks;

import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import com.garnelix.ue.comm.UEDeviceManager;
import com.garnelix.ue.ueminiboom.App;
import com.garnelix.ue.ueminiboom.UERedRockDevice;
import com.garnelix.ue.ueminiboom.devicedata.UERedRockCommands;

public class InitManagerTask extends AsyncTask<Void, Void, UEDeviceManager> {
	private static final String TAG = "InitManagerTask";

	@Override
	protected UEDeviceManager doInBackground(Void... params) {
		try {
			// Looper.prepare throws if this thread already has a looper, as on a reused pool
			// thread, so that failure is ignored.
			Looper.prepare();
		} catch (Exception e) {
		}
		UEDeviceManager deviceManager = UEDeviceManager.getDeviceManager(App.getInstance(), "RedRock",
				UERedRockCommands.newCommand(UERedRockCommands.Commands.QueryDeviceId, null));

		App.getInstance().setUEDeviceManager(deviceManager);
		deviceManager.addDiscoveryListener(App.getInstance());
		if (deviceManager.getConnectedDevice() != null) {
			App.getInstance().connectionChanged(deviceManager.getConnectedDevice());
			UERedRockDevice device = App.getInstance().getRedRockDevice();
			String address = device.getHardwareAddress();
			Log.i(TAG, "Connected device is " + address);
		} else {
			Log.i(TAG, "No device found");
		}
		return deviceManager;
	}
}

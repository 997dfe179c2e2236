/*
 * Reads the device's sonification profile on a worker thread and passes it to the data listener
 * through the base read task, which handles the progress dialog, retries and activity
 * registration.
 */
package com.garnelix.ue.ueminiboom.tasks;

import android.app.Activity;
import android.util.Log;

import com.garnelix.ue.ueminiboom.App;
import com.garnelix.ue.ueminiboom.devicedata.UESonificationProfile;

public class GetDeviceSonificationTask extends GetDeviceDataTask<UESonificationProfile> {
	public GetDeviceSonificationTask(Activity host) {
		super();
	}

	public GetDeviceSonificationTask(OnGetDataListener<UESonificationProfile> resultListener,
			OnErrorListener iterationFailedListener) {
		super(resultListener, iterationFailedListener);
	}

	@Override
	protected UESonificationProfile backgroundWork() throws Exception {
		// Exceptions propagate to the base class's error dialog and retry handling.
		return App.getInstance().getRedRockDevice().getSonificationProfile();
	}

	@Override
	protected void onPreExecute() {
		Log.d("App", "Start get device sonification task");
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(UESonificationProfile result) {
		Log.d("App", "Finish get device sonification task");
		super.onPostExecute(result);
	}
}

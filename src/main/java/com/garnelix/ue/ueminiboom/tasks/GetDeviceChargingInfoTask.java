/*
 * Reads the connected device's charging info on a worker thread, logging when the task starts and
 * finishes. The base task handles the progress dialog, retries, delivery to the listener and
 * registration with the host activity.
 */
package com.garnelix.ue.ueminiboom.tasks;

import android.util.Log;

import com.garnelix.ue.ueminiboom.App;
import com.garnelix.ue.ueminiboom.devicedata.UEChargingInfo;

public class GetDeviceChargingInfoTask extends GetDeviceDataTask<UEChargingInfo> {
	public GetDeviceChargingInfoTask() {
		super();
	}

	public GetDeviceChargingInfoTask(OnGetDataListener<UEChargingInfo> resultListener, OnErrorListener iterationFailedListener) {
		super(resultListener, iterationFailedListener);
	}

	@Override
	protected UEChargingInfo backgroundWork() throws Exception {
		// Exceptions are not caught here, so they reach the base class's error dialog and retry
		// prompt.
		return App.getInstance().getRedRockDevice().getChargingInfo();
	}

	@Override
	protected void onPreExecute() {
		Log.d("App", "Start get device charging info task");
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(UEChargingInfo result) {
		Log.d("App", "Finish get device charging info task");
		super.onPostExecute(result);
	}
}

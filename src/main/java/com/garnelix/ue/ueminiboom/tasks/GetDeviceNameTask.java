/*
 * Reads the device's Bluetooth name on a worker thread and hands it to the data listener through
 * the base read task, logging at start and finish.
 */
package com.garnelix.ue.ueminiboom.tasks;

import android.util.Log;

import com.garnelix.ue.ueminiboom.App;

public class GetDeviceNameTask extends GetDeviceDataTask<String> {
	public GetDeviceNameTask() {
		super();
	}

	public GetDeviceNameTask(OnGetDataListener<String> resultListener, OnErrorListener iterationFailedListener) {
		super(resultListener, iterationFailedListener);
	}

	@Override
	protected String backgroundWork() throws Exception {
		// A throw here leads to the base class's retry prompt.
		return App.getInstance().getRedRockDevice().getBluetoothName();
	}

	@Override
	protected void onPreExecute() {
		Log.d("App", "Start get device name task");
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		Log.d("App", "Finish get device name task");
		super.onPostExecute(result);
	}
}

/*
 * Reads the device's streaming status on a worker thread through the base read task, and logs the
 * status name when the task finishes.
 */
package com.garnelix.ue.ueminiboom.tasks;

import android.util.Log;

import com.garnelix.ue.comm.model.UEDeviceStreamingStatus;
import com.garnelix.ue.ueminiboom.App;

public class GetDeviceStatusTask extends GetDeviceDataTask<UEDeviceStreamingStatus> {
	public GetDeviceStatusTask() {
		super();
	}

	public GetDeviceStatusTask(OnGetDataListener<UEDeviceStreamingStatus> resultListener, OnErrorListener iterationFailedListener) {
		super(resultListener, iterationFailedListener);
	}

	@Override
	protected UEDeviceStreamingStatus backgroundWork() throws Exception {
		return App.getInstance().getRedRockDevice().getDeviceStreamingStatus();
	}

	@Override
	protected void onPreExecute() {
		Log.d("App", "Start get device status task");
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(UEDeviceStreamingStatus result) {
		// A null result, as after a failure the listener declined to retry, is logged as null
		// instead of calling name() on it.
		Log.d("App", "Finish get device status task. Status = " + (result != null ? result.name() : null));
		super.onPostExecute(result);
	}
}

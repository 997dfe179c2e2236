/*
 * Reads the device's EQ setting on a worker thread and hands it to the data listener through the
 * base read task, with log lines at start and finish.
 */
package com.garnelix.ue.ueminiboom.tasks;

import android.util.Log;

import com.garnelix.ue.ueminiboom.App;
import com.garnelix.ue.ueminiboom.devicedata.UERedRockEQSetting;

public class GetDeviceEQSettingsTask extends GetDeviceDataTask<UERedRockEQSetting> {
	public GetDeviceEQSettingsTask() {
		super();
	}

	public GetDeviceEQSettingsTask(OnGetDataListener<UERedRockEQSetting> resultListener, OnErrorListener iterationFailedListener) {
		super(resultListener, iterationFailedListener);
	}

	@Override
	protected UERedRockEQSetting backgroundWork() throws Exception {
		// Exceptions propagate unchanged, so a failed read starts the base class's dialog and
		// retry prompt.
		return App.getInstance().getRedRockDevice().getEQSetting();
	}

	@Override
	protected void onPreExecute() {
		Log.d("App", "Start get device EQ settings task");
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(UERedRockEQSetting result) {
		Log.d("App", "Finish get device EQ settings task");
		super.onPostExecute(result);
	}
}

/*
 * Reads the device's hardware info on a worker thread and passes it to the listener through the
 * base read task, which handles the dialogs, retries and activity registration.
 */
package com.garnelix.ue.ueminiboom.tasks;

import android.util.Log;

import com.garnelix.ue.ueminiboom.App;
import com.garnelix.ue.ueminiboom.devicedata.UEHardwareInfo;

public class GetDeviceHardwareInfoTask extends GetDeviceDataTask<UEHardwareInfo> {
	public GetDeviceHardwareInfoTask() {
		super();
	}

	public GetDeviceHardwareInfoTask(OnGetDataListener<UEHardwareInfo> resultListener, OnErrorListener iterationFailedListener) {
		super(resultListener, iterationFailedListener);
	}
	
	@Override
	protected UEHardwareInfo backgroundWork() throws Exception {
		// Exceptions are not caught here; the base class decides, through the error listener,
		// whether to call this again.
		return App.getInstance().getRedRockDevice().getHardwareInfo();
	}

	@Override
	protected void onPreExecute() {
		Log.d("App", "Start get device hardware info task");
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(UEHardwareInfo result) {
		Log.d("App", "Finish get device hardware info task");
		super.onPostExecute(result);
	}
}

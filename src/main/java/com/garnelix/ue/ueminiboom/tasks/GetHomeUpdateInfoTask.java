/*
 * Collects the device colour, firmware version, hardware revision and device ID into a
 * HomeUpdateData object on a worker thread, for the base read task to deliver to its listener.
 */
package com.garnelix.ue.ueminiboom.tasks;

import android.util.Log;

import com.garnelix.ue.ueminiboom.App;
import com.garnelix.ue.ueminiboom.UERedRockDevice;
import com.garnelix.ue.ueminiboom.models.HomeUpdateData;

public class GetHomeUpdateInfoTask extends GetDeviceDataTask<HomeUpdateData> {
	public GetHomeUpdateInfoTask() {
		super();
	}

	public GetHomeUpdateInfoTask(OnGetDataListener<HomeUpdateData> resultListener, OnErrorListener iterationFailedListener) {
		super(resultListener, iterationFailedListener);
	}

	@Override
	protected HomeUpdateData backgroundWork() throws Exception {
		UERedRockDevice device = App.getInstance().getRedRockDevice();
		HomeUpdateData result = new HomeUpdateData();
	    // The four reads run without cancellation checks. The first one to throw abandons the
	    // whole object and hands control to the base retry logic, which repeats all four reads.
	    result.color = device.getDeviceColor();
		result.firmwareVersion = device.getFirmwareVersion();
		result.hardwareVersion = device.getHardwareRevision();
		result.deviceID = device.getDeviceID();
		return result;
	}

	@Override
	protected void onPreExecute() {
		Log.d("App", "Start get device data for home scene");
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(HomeUpdateData result) {
		Log.d("App", "Finish get device data for home scene");
		super.onPostExecute(result);
	}
}

/*
 * Reads the device's EQ setting on a worker thread and passes it to the data listener through the
 * base read task, logging when the task starts and finishes.
 */
package com.garnelix.ue.ueminiboom.tasks;

import android.util.Log;

import com.garnelix.ue.ueminiboom.App;
import com.garnelix.ue.ueminiboom.devicedata.UERedRockEQSetting;

public class GetDeviceEQSectionsTask extends GetDeviceDataTask<UERedRockEQSetting> {
	public GetDeviceEQSectionsTask() {
		super();
	}

	public GetDeviceEQSectionsTask(OnGetDataListener<UERedRockEQSetting> resultListener, OnErrorListener iterationFailedListener) {
		super(resultListener, iterationFailedListener);
	}

	@Override
	protected UERedRockEQSetting backgroundWork() throws Exception {
		// Returns whatever getEQSetting yields. Any exception goes to the base class, which may
		// show a dialog and ask whether to retry.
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

/*
 * Writes an EQ setting to the device on a worker thread through the base write task. The setting
 * is given at construction; the no-argument constructor leaves it null.
 */
package com.garnelix.ue.ueminiboom.tasks;

import android.util.Log;

import com.garnelix.ue.exceptions.UEUnrecognisedCommandException;
import com.garnelix.ue.ueminiboom.App;
import com.garnelix.ue.ueminiboom.devicedata.UERedRockEQSetting;

public class SetDeviceEQSettingsTask extends SetDeviceDataTask {
	protected UERedRockEQSetting _deviceEQSettings;

	public SetDeviceEQSettingsTask() {
		super();
	}

	public SetDeviceEQSettingsTask(UERedRockEQSetting settings) {
		this(settings, null,null);
	}

	public SetDeviceEQSettingsTask(UERedRockEQSetting settings, OnSetDeviceDataListener resultListener, OnErrorListener iterationFailedListener) {
		super(resultListener, iterationFailedListener);
		_deviceEQSettings = settings;
	}

	@Override
	protected void backgroundWork() throws Exception {
		try {
			App.getInstance().getRedRockDevice().setEQSetting(_deviceEQSettings);
		} catch (UEUnrecognisedCommandException e) {
			// When the device rejects the command as unrecognised, its firmware version decides
			// what happens. On "5.1.3" the exception is logged and dropped, so the write counts as
			// done. On any other version it is rethrown into the base retry handling.
			String version = App.getInstance().getRedRockDevice().getFirmwareVersion();
			if (version.equals("5.1.3")) {
				Log.w("SetDeviceEQSettingsTask", "Neglect UEUnrecognisedCommandException");
			} else {
				throw e;
			}
		}
	}

	@Override
	protected void onPreExecute() {
		Log.d("App", "Do set EQ settings task");
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Void result) {
		Log.d("App", "Finish change EQ settings task");
		super.onPostExecute(result);
	}
}

/*
 * Builds a DeviceFullInfo snapshot by making device reads one after another on the worker thread,
 * and stops early once the task is cancelled. The base class then delivers the object to the data
 * listener if no read threw.
 */
package com.garnelix.ue.ueminiboom.tasks;

import android.util.Log;

import com.garnelix.ue.ueminiboom.App;
import com.garnelix.ue.ueminiboom.UERedRockDevice;
import com.garnelix.ue.ueminiboom.devicedata.UEChargingInfo;
import com.garnelix.ue.ueminiboom.models.DeviceFullInfo;

public class GetDeviceFullInfoTask extends GetDeviceDataTask<DeviceFullInfo> {
	public GetDeviceFullInfoTask() {
		super();
	}

	public GetDeviceFullInfoTask(OnGetDataListener<DeviceFullInfo> resultListener, OnErrorListener iterationFailedListener) {
		super(resultListener, iterationFailedListener);
	}

	@Override
	protected DeviceFullInfo backgroundWork() throws Exception {
		UERedRockDevice device = App.getInstance().getRedRockDevice();
		DeviceFullInfo result = new DeviceFullInfo();
		// Charge level and charging state come from one read, and both are filled before the first
		// cancellation check.
		UEChargingInfo chargingInfo = device.getChargingInfo();
		result.level = chargingInfo.getCharge();
		result.isCharging = chargingInfo.isCharging();
		// Each check stops the remaining reads from reaching the device after cancellation. The
		// partly filled object is returned, but the base class nulls a cancelled task's result,
		// and AsyncTask then calls onCancelled instead of onPostExecute.
		if (isCancelled()) {
			cancel(true);
		} else {
			result.name = device.getBluetoothName();	
			if (isCancelled()) {
				cancel(true);
			} else {
				result.sonificationProfile = device.getSonificationProfile();
				if (isCancelled()) {
					cancel(true);
				} else {
					result.EQSettings = device.getEQSetting();
					if (isCancelled()) {
						cancel(true);
					} else {
						result.firmwareVersion = device.getFirmwareVersion();
						if (isCancelled()) {
							cancel(true);
						} else {
		        			result.deviceID = device.getDeviceID();
		        			if (isCancelled()) {
		        				cancel(true);
		        			} else {
			        			result.hardwareVersion = device.getHardwareRevision();
			        			if (isCancelled()) {
			        				cancel(true);
			        			} else {
			        				// The serial number and the pair flag are read back to back,
			        				// with no check between them.
			        				result.serialNumber = device.getSerialNumber();
			        				result.twsSavePair = device.getTWSSavePairFlag();
			        			}
		        			}
						}
					}
				}
			}
		}
		return result;
	}

	@Override
	protected void onPreExecute() {
		Log.d("App", "Start get device full info task");
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(DeviceFullInfo result) {
		Log.d("App", "Finish get device full info task");
		super.onPostExecute(result);
	}
}

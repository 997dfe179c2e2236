/*
 * Applies a new sonification profile to the device held by the App singleton and, unless the
 * profile is NONE, plays the alert sound as a test. The work runs in backgroundWork, while the
 * pre- and post-execute hooks only log before handing control to SetDeviceDataTask.
 */
package com.garnelix.ue.ueminiboom.tasks;

import android.util.Log;

import com.garnelix.ue.exceptions.UENullResultException;
import com.garnelix.ue.ueminiboom.App;
import com.garnelix.ue.ueminiboom.UERedRockDevice;
import com.garnelix.ue.ueminiboom.devicedata.UESonificationProfile;

/**
 * Set device sonification
 *
 */
public class SetDeviceSonificationTask extends SetDeviceDataTask {

    /**
     * sonification for device
     */
    protected UESonificationProfile _deviceNewSonification;

    /**
     * Default constructor
     */
    public SetDeviceSonificationTask() {
        super();
    }

    /**
     * Full constructor
     *
     * @param newSonification          sonification for device
     * @param resultListener           result listener
     * @param iterationFailedListener  error listener
     */
    public SetDeviceSonificationTask(UESonificationProfile newSonification,
                                            OnSetDeviceDataListener resultListener,
                                            OnErrorListener iterationFailedListener) {
        super(resultListener, iterationFailedListener);

        // The default constructor leaves this null, so backgroundWork then passes null to
        // setSonificationProfile and, since null differs from NONE, still tries the alert.
        _deviceNewSonification = newSonification;
    }

    @Override
    protected void backgroundWork() throws Exception {
        UERedRockDevice device = App.getInstance().getRedRockDevice();
        // The profile is written first, so any exception from this call leaves backgroundWork
        // before the alert step is reached.
        device.setSonificationProfile(_deviceNewSonification);
        // Note that if NONE is selected we do not emit beeps!
        if (_deviceNewSonification != UESonificationProfile.NONE) {
            Log.d("App", "Call emit alert");
            // Test the new alert sound
            if (device != null) {
                try {
                    device.emitAlertSound();
                } catch (UENullResultException e) {
                    Log.d("App", "Call emit alert failed");
                    Log.e("App", e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        Log.d("App", "Do change sonification task");
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {
        Log.d("App", "Finish change sonification task");
        super.onPostExecute(result);
    }
}

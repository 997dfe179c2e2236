package com.garnelix.ue.ueminiboom.tasks;

import android.util.Log;

import com.garnelix.ue.ueminiboom.App;
import com.garnelix.ue.ueminiboom.UERedRockDevice;

/**
 * Set device name
 *
 */
public class SetDeviceNameTask extends SetDeviceDataTask {

    /**
     * name for device
     */
    protected String _deviceNewName;

    /**
     * Default constructor
     */
    public SetDeviceNameTask() {
        super();
    }

    /**
     * Full constructor
     *
     * @param newName                  name for device
     * @param resultListener           result listener
     * @param iterationFailedListener  error listener
     */
    public SetDeviceNameTask(String newName, OnSetDeviceDataListener resultListener, OnErrorListener iterationFailedListener) {
        super(resultListener, iterationFailedListener);
        // Stored as given; a null name is not rejected here and reaches setBluetoothName only when
        // the task runs.
        _deviceNewName = newName;
    }

    /**
     * Constructor with new name
     *
     * @param newName new name for device
     */
    public SetDeviceNameTask(String newName) {
        this(newName, null, null);
    }

    @Override
    protected void backgroundWork() throws Exception {
        // Runs off the UI thread, so the device call may block; any exception it throws propagates
        // to the base task.
        UERedRockDevice device = App.getInstance().getRedRockDevice();
        device.setBluetoothName(_deviceNewName);
    }

    @Override
    protected void onPreExecute() {
        Log.d("App", "Do set name task");
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {
        Log.d("App", "Finish change name task");
        super.onPostExecute(result);
    }
}

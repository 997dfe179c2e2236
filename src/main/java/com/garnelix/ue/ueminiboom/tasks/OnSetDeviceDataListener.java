/*
 * Callback fired on the UI thread when a write task finishes, whether or not the write succeeded.
 */
package com.garnelix.ue.ueminiboom.tasks;

public interface OnSetDeviceDataListener {
	void SetDataFinished();
}

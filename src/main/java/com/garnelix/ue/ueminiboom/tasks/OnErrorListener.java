/*
 * Callback asked on the UI thread whether a failed task attempt should run again.
 */
package com.garnelix.ue.ueminiboom.tasks;

import android.os.AsyncTask;

public interface OnErrorListener {
	boolean iterationFailed(AsyncTask<?, ?, ?> task, Exception error);
}

/*
 * Callback that receives a read task's result on the UI thread after success.
 */
package com.garnelix.ue.ueminiboom.tasks;

public interface OnGetDataListener<ResultType> {
	void OnGotData(ResultType data);
}

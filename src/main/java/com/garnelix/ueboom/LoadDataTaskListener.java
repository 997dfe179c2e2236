/*
 * Callbacks through which a download task reports its start, completion or failure.
 */
package com.garnelix.ueboom;

public interface LoadDataTaskListener {

    void onBeginTask(LoadDataTask task);

    void onEndTask(LoadDataTask task);

    void onError(LoadDataTask task, Throwable throwable);
}

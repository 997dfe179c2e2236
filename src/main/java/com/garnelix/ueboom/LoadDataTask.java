/*
 * Carries one download request's URL and listener, and receives the downloaded bytes in data.
 */
package com.garnelix.ueboom;

public class LoadDataTask {
    public LoadDataTaskListener listener;
    public String url;
    public String tag;

    public byte[] data;


    public LoadDataTask(String url, String tag, LoadDataTaskListener loadDataTaskListener) {
        this.url = url;
        this.listener = loadDataTaskListener;
    }
}

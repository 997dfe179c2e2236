/*
 * Bundles a hex code, an image type and the ContentLoadListener to notify for one device-info
 * load.
 */
package com.garnelix.ueboom;

public class LoadDeviceInfoTask {
    public String hexCode;
    public String imageType;
    public ContentLoadListener listener;

    public LoadDeviceInfoTask(String hexCode,String imageType, ContentLoadListener listener) {
        this.hexCode = hexCode;
        this.imageType = imageType;
        this.listener = listener;
    }
}

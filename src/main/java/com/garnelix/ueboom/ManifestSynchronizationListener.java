/*
 * Receives the result of a DeviceManifest sync: the parsed manifest or the error.
 */
package com.garnelix.ueboom;

public interface ManifestSynchronizationListener {
    void onSyncSuccess(DeviceManifest info);
    void onSyncFail(Exception error);
}

package com.garnelix.ueboom;

/**
 * Provides Firmware information from manifest
 */
public interface FirmwareManifestSyncListener {
    /**
     * Called on the download thread with the newly parsed manifest.
     */
    void onSyncSuccess(FirmwareManifest info);
    /**
     * Called only for parse failures, not download errors.
     */
    void onSyncFail(Exception error);
}

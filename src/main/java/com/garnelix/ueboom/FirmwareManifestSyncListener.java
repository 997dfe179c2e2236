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
     * Called on the download thread when the manifest can't be downloaded or parsed.
     */
    void onSyncFail(Exception error);
}

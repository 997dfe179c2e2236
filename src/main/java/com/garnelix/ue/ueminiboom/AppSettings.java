package com.garnelix.ue.ueminiboom;

public class AppSettings {

    /**
     * Manifest URL is derived from this base, so both change together. The system property
     * ue.content.url points the app at another content server.
     */
    public static final String CONTENT_MANAGER_BASE_URL = System.getProperty("ue.content.url",
            "https://files.vendor.example/audio/mobileApps/resources/");
    public static final String MANIFEST_URL = CONTENT_MANAGER_BASE_URL + "boweryManifest.xml";
    /**
     * Turns on method tracing around the device-manager lifetime in App.
     */
    public static final Boolean ENABLE_TRACE = false;
}

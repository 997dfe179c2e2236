/*
 * Checks that UserPreferences, reached through its getInstance singleton under Robolectric with
 * the App application, stores a device manifest, a firmware manifest and the last manifest sync
 * date. It also checks that it gives each back unchanged, and gives null for each while nothing is
 * stored.
 */
package com.garnelix.ue.ueminiboom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garnelix.ueboom.DeviceManifest;
import com.garnelix.ueboom.FirmwareManifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class UserPreferencesTest {

    /**
     * One document holds both a device list and a firmware list, so each manifest parser reads its
     * own list from the same XML, and each round trip must reproduce this exact string.
     */
    static final String MANIFEST_XML =
            "<appProperties version=\"7\">"
            + "<deviceList><device hexCode=\"1F\" type=\"Kora\" displayName=\"Kora Blue\" version=\"2\"/></deviceList>"
            + "<firmwareList><firmware device=\"RedRock\" hardwareRev=\"1.0\" latestFirmware=\"1.4.2\""
            + " firmwareInfoURL=\"http://127.0.0.1/fw.html\" currentFirmware=\"default\"/></firmwareList>"
            + "</appProperties>";

    @Test
    public void nothingStoredGivesNull() {
        // Passes only while this test starts with empty storage, as Robolectric gives each test a
        // fresh application.
        UserPreferences preferences = UserPreferences.getInstance();

        assertNull(preferences.getManifest());
        assertNull(preferences.getFirmwareManifest());
        assertNull(preferences.getLastManifestSyncDate());
    }

    @Test
    public void manifestsAndDateSurviveRoundTrip() throws Exception {
        // The trailing 123 ms checks that the stored date keeps millisecond precision.
        Date date = new Date(1700000000123L);

        UserPreferences.getInstance().setManifest(DeviceManifest.readFromXML(MANIFEST_XML));
        UserPreferences.getInstance().setFirmwareManifest(FirmwareManifest.readFromXML(MANIFEST_XML));
        UserPreferences.getInstance().setLastManifestSyncUpdate(date);

        DeviceManifest manifest = UserPreferences.getInstance().getManifest();
        assertEquals(MANIFEST_XML, manifest.toXMLString());
        // Lowercase "1f" must find the device stored with hexCode "1F", so the lookup has to
        // ignore case.
        assertEquals("Kora Blue", manifest.getDeviceInfo("1f").displayName);

        FirmwareManifest firmware = UserPreferences.getInstance().getFirmwareManifest();
        assertEquals(MANIFEST_XML, firmware.toXMLString());
        assertEquals("1.4.2", firmware.getLatestFirmwareInfo("RedRock", "1.0").latestFirmware);

        assertEquals(date, UserPreferences.getInstance().getLastManifestSyncDate());
    }
}

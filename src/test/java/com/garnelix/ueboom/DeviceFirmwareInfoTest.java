/*
 * Checks that compareVersions compares dot-separated parts as numbers, so "1.2.9" is older than
 * "1.2.10". A missing part counts as zero, so "1.2" equals "1.2.0". Only the sign of an unequal
 * result is checked.
 */
package com.garnelix.ueboom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeviceFirmwareInfoTest {

    @Test
    public void olderVersionComparesNegative() {
        assertTrue(DeviceFirmwareInfo.compareVersions("1.2.9", "1.2.10") < 0);
        assertTrue(DeviceFirmwareInfo.compareVersions("1.9", "2.0.0") < 0);
    }

    @Test
    public void equalVersionsCompareZero() {
        assertEquals(0, DeviceFirmwareInfo.compareVersions("1.2.3", "1.2.3"));
        assertEquals(0, DeviceFirmwareInfo.compareVersions("1.2", "1.2.0"));
    }

    @Test
    public void newerVersionComparesPositive() {
        assertTrue(DeviceFirmwareInfo.compareVersions("1.10.0", "1.9.5") > 0);
        // "2.0.1" is newer than "2.0" because its extra part 1 exceeds the implied 0.
        assertTrue(DeviceFirmwareInfo.compareVersions("2.0.1", "2.0") > 0);
    }
}

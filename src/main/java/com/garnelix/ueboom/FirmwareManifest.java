/*
 * Parses the firmwareList entries of a manifest XML into DeviceFirmwareInfo records, kept in
 * document order, and answers two lookups keyed on device id and hardware revision. Entries
 * lacking device, hardwareRev or firmwareInfoURL are dropped. latestFirmware and currentFirmware
 * are optional and are left unset when absent. One lookup finds the newest firmware for a device;
 * the other finds the entry for the firmware a device is running now, falling back to a "default"
 * entry. The raw XML is kept for toXMLString.
 */
package com.garnelix.ueboom;

import android.text.TextUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class FirmwareManifest {

    public String version = "";
    final List<DeviceFirmwareInfo> knownDevices = new ArrayList<>();
    String XMLText = "";

    public static FirmwareManifest readFromXML(String XMLText) throws XPathExpressionException, DOMException
    {
        FirmwareManifest instance = new FirmwareManifest();

        XPath xPath = XPathFactory.newInstance().newXPath();

        String expression = "/appProperties/firmwareList/firmware";

        InputSource  inputSource = new InputSource( new StringReader( XMLText ) );

        NodeList nodes = (NodeList)  xPath.evaluate( expression, inputSource,
                XPathConstants.NODESET);

        for(int i=0;i<nodes.getLength();i++)
        {
            Node node =  nodes.item(i);

            DeviceFirmwareInfo versionInfo = new DeviceFirmwareInfo();

            NamedNodeMap map = node.getAttributes();

            Node deviceNode = map.getNamedItem("device");
            Node hardwareRevNode = map.getNamedItem("hardwareRev");
            Node latestFirmwareNode = map.getNamedItem("latestFirmware");
            Node firmwareInfoUrlNode = map.getNamedItem("firmwareInfoURL");
            Node currentFirmwareNode = map.getNamedItem("currentFirmware");

            // A skipped entry is left out silently, with no error raised, so a malformed entry
            // just makes lookups for that device return null.
            if (deviceNode == null ||
                hardwareRevNode == null ||
                firmwareInfoUrlNode == null)
                continue;

            versionInfo.device = deviceNode.getNodeValue();
            versionInfo.hardwareRev = hardwareRevNode.getNodeValue();

            if (latestFirmwareNode != null)
                versionInfo.latestFirmware = latestFirmwareNode.getNodeValue();

            versionInfo.firmwareInfoURL = firmwareInfoUrlNode.getNodeValue();

            if (currentFirmwareNode != null)
                versionInfo.currentFirmware = currentFirmwareNode.getNodeValue();

            instance.knownDevices.add(versionInfo);
        }

        instance.XMLText = XMLText;

        return instance;
    }

    /**
     * Returns the first entry in document order that has latestFirmware set and matches both
     * device and hardwareRev; matching entries without latestFirmware are passed over.
     * TextUtils.equals counts two nulls as equal.
     */
    public DeviceFirmwareInfo getLatestFirmwareInfo(String deviceId, String hardwareRev) {
        DeviceFirmwareInfo firmwareVersion = null;
        for (DeviceFirmwareInfo elem : knownDevices) {
            if(elem.latestFirmware != null) {
                if (TextUtils.equals(deviceId, elem.device) && TextUtils.equals(hardwareRev, elem.hardwareRev)) {
                    firmwareVersion = elem;
                    break;
                }

            }
        }
        return firmwareVersion;
    }

    public DeviceFirmwareInfo getNewFirmwareInfoForCurrentDevice(String deviceId, String hardwareRev, String firmwareRev) {
        DeviceFirmwareInfo firmwareVersion = null;
        // The loop never breaks, so among duplicates the last match wins: with two entries for
        // device "X", rev "1" and currentFirmware "2.0", the later one is returned.
        for (DeviceFirmwareInfo elem : knownDevices) {
            if (TextUtils.equals(deviceId, elem.device) &&
                    TextUtils.equals(hardwareRev, elem.hardwareRev) &&
                    TextUtils.equals(firmwareRev, elem.currentFirmware)) {
                firmwareVersion = elem;
            }
        }

        // The fallback also keeps the last "default" entry for the device and revision; if neither
        // loop matches, null is returned.
        if (firmwareVersion == null) {

            // Fall back to the entry declared for any current firmware
            for (DeviceFirmwareInfo elem : knownDevices) {
                if (TextUtils.equals(deviceId, elem.device) &&
                        TextUtils.equals(hardwareRev, elem.hardwareRev) &&
                        TextUtils.equals("default", elem.currentFirmware)) {
                    firmwareVersion = elem;
                }
            }
        }
        return firmwareVersion;
    }

    public String toXMLString() {
        return XMLText;
    }
}

/*
 * Parses a manifest XML string into a version string and a list of DeviceInfo records, keeps the
 * raw text, and finds records by hex code without regard to case. readFromXML runs two XPath
 * queries, and each gets its own StringReader over the same text, because one evaluation reads its
 * reader to the end. Hex codes are lowercased when stored.
 */
package com.garnelix.ueboom;

import android.text.TextUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DeviceManifest {

    final ArrayList<DeviceInfo> devices = new ArrayList<>();
    String version = "";

    /**
     * Scans in list order and returns the first match, or null if none matches; both sides are
     * lowercased, so "A1F" finds a stored "a1f". A null hexCode throws NullPointerException from
     * toLowerCase.
     */
    public DeviceInfo getDeviceInfo(String hexCode) {
        DeviceInfo info = null;
        for (DeviceInfo deviceInfo : devices) {
            if (TextUtils.equals(deviceInfo.hexCode.toLowerCase(), hexCode.toLowerCase())) {
                info = deviceInfo;
                break;
            }
        }
        return info;
    }

    public static DeviceManifest readFromXML(String XMLText) throws XPathExpressionException
    {
        DeviceManifest manifest = new DeviceManifest();

        XPath xPath = XPathFactory.newInstance().newXPath();

        String expression = "/appProperties";
        InputSource inputSource = new InputSource( new StringReader( XMLText ) );

        NodeList propertyNodes = (NodeList) xPath.evaluate( expression, inputSource, XPathConstants.NODESET);

            // Only the first appProperties node is read; if the root is not appProperties, item(0)
            // is null and the next statement throws NullPointerException.
            Node propertyNode = propertyNodes.item(0);

            manifest.version = propertyNode.getAttributes()
                .getNamedItem("version").getNodeValue();

        InputSource  deviceListSource = new InputSource( new StringReader( XMLText ) );
        expression = "/appProperties/deviceList/device";

        NodeList deviceNodes = (NodeList)  xPath.evaluate( expression, deviceListSource, XPathConstants.NODESET);

        for(int i=0;i<deviceNodes.getLength();i++)
        {
            Node node =  deviceNodes.item(i);
            DeviceInfo deviceInfo = new DeviceInfo();

            // All four attributes are required, since a missing one makes getNamedItem return null
            // and the chained getNodeValue throws.
            deviceInfo.hexCode =  node.getAttributes()
                    .getNamedItem("hexCode").getNodeValue().toLowerCase();
            deviceInfo.deviceType = node.getAttributes()
                    .getNamedItem("type").getNodeValue();
            deviceInfo.displayName = node.getAttributes()
                    .getNamedItem("displayName").getNodeValue();
            deviceInfo.version = node.getAttributes()
                    .getNamedItem("version").getNodeValue();

            manifest.devices.add(deviceInfo);
        }

        // The unparsed input is stored so toXMLString returns it exactly as given.
        manifest.XMLText = XMLText;

        return manifest;
    }

    public String toXMLString() {
        return XMLText;
    }

    String XMLText = "";

}

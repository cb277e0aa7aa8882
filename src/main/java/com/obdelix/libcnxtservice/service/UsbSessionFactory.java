/*
 * Parses an XML device configuration string into a map. Each entry is keyed by a device element's
 * "key" attribute and holds its "className" and nested device_param key/value pairs. createSession
 * does not look at this map; it always builds a FreemanSession with type 101. If parsing fails,
 * the error is printed and parsing stops, and the entries read up to that point are kept.
 */
package com.obdelix.libcnxtservice.service;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.obdelix.cnxtusbcheadset.CnxtUsbDeviceBase;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UsbSessionFactory {
	
	private static final String TAG = UsbSessionFactory.class.getSimpleName();

	private final Map<String, DeviceConfig> mDeviceConfigs = new HashMap<String, DeviceConfig>();

	/**
	 * Parsing happens once, here, so the map is filled before any other method runs.
	 */
	public UsbSessionFactory(String cnxtDevicesConfig) {
		//cnxtDevicesConfig是描述设备配置的XML字符串
		parseCnxtDevicesConfig(cnxtDevicesConfig);
	}
	
	//创建FreemanSession会话
	public USBSessionBase createSession(CnxtUsbDeviceBase usbDeviceBase, Context context, UsbDevice usbDevice) {
		Log.d(TAG, "createSession: DeviceName = " + usbDeviceBase.getDeviceName());
		return new FreemanSession(context, usbDevice, usbDeviceBase, 101);
	}

	private void doParseCnxtDevicesConfig(XmlPullParser parser) {
		DevicesConfig devicesConfig = new DevicesConfig();
		DeviceConfig deviceConfig = null;
		try {
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
					.next()) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					// For example, <device key="a" className="X"><device_param key="p"
					// value="1"/></device> produces the map entry "a" mapped to className "X" with
					// params {p=1}.
					if (name.equals("device")) {
						deviceConfig = new DeviceConfig();
						deviceConfig.mUsbIdString = parser.getAttributeValue(null, "key");
						deviceConfig.mClassName = parser.getAttributeValue(null, "className");
					} else if (name.equals("device_param")) {
						// A device_param is attached to the most recently opened device element.
						deviceConfig.mParams.put(parser.getAttributeValue(null, "key"),
								parser.getAttributeValue(null, "value"));
					}
					break;
				case XmlPullParser.END_TAG:
					// A device is stored only when its closing tag is reached; a later device with
					// the same key replaces the earlier entry in the map.
					if (parser.getName().equals("device")) {
						devicesConfig.configs.add(deviceConfig);
						mDeviceConfigs.put(deviceConfig.mUsbIdString, deviceConfig);
					}
					break;
				}
			}
		} catch (XmlPullParserException | IOException e) {
			e.printStackTrace();
		}
	}

	private void parseCnxtDevicesConfig(String cnxtDevicesConfig) {
		try {
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			// With namespaces off, getName() returns the raw tag names compared above, and
			// attributes are looked up with a null namespace.
			parserFactory.setNamespaceAware(false);
			XmlPullParser parser = parserFactory.newPullParser();
			StringReader strReader = new StringReader(cnxtDevicesConfig);
			parser.setInput(strReader);
			doParseCnxtDevicesConfig(parser);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}

	public static class DeviceConfig {
		public String mClassName;
		public String mUsbIdString;
		public Map<String, String> mParams = new HashMap<String, String>();
	}

	public static class DevicesConfig {
		public List<DeviceConfig> configs = new ArrayList<DeviceConfig>();
	}

}

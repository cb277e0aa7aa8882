/*
 * Collects stateless helpers for the USB audio code: gain conversions between dB and a fixed-point
 * value with 6 fractional bits, little-endian byte decoders that CnxtUsbCommand.fromUSBMessage
 * uses to read frames, lookups from ANC mode codes and indices to names, and a reader that turns
 * an XML resource into a map from device names to vendor and product ids. The Q8.23 and Q31
 * methods only forward to CommonUtilNative, so the first call to any of them runs that class's
 * static initializer and loads its native library.
 */
package com.obdelix.universalfunction;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CommonUtil {

    private static final String TAG = "CommonUtil";

    /**
     * Forwards to native code; these wrappers add no rounding or range handling of their own.
     */
    public static long Q8_23_T(float value) {
        return CommonUtilNative.q8_23T(value);
    }

    public static long Q31_T(float value) {
        return CommonUtilNative.q31T(value);
    }

    public static float FLOAT_FROM_Q31_T(long value) {
        return CommonUtilNative.floatFromQ31T(value);
    }

    public static float FLOAT_FROM_Q8_23_T(long value) {
        return CommonUtilNative.floatFromQ8_23T(value);
    }

    public static int convertGainIndex(float value, int band) {
        return CommonUtilNative.convertGainIndex(value, band);
    }

    //for Freeman in general only
    //converts a fixed-point gain value back to dB
    public static double getOriginalGainValue(int value) {
        // Inverse of formatBandGainValue: value / 64 gives the linear gain, then 20·log10 gives
        // dB; e.g. 127 → 1.984375 → about 5.95 dB, and 0 gives negative infinity because log10(0)
        // is -∞.
        double originalValue = (value / Math.pow(2, CnxtUsbConstants.point));
        double gainDb = 20 * Math.log10(originalValue);
        return gainDb;
    }

    //for both Freeman and MCA in general
    public static double formatDecimal(float value) {
        // BigDecimal.valueOf goes through the widened double's decimal string, so the float is
        // rounded half-up to two places as printed; e.g. 3.14159f gives 3.14.
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    //converts a dB gain x to floor(Math.pow(10, x/20) * (1 << point))
    public static int formatBandGainValue(double newGainValue) {
        double gainValue = 0;
        //round to two decimals
        gainValue = new BigDecimal(newGainValue).setScale(2, RoundingMode.HALF_UP).doubleValue();
        // Converts dB to a linear factor before scaling by 64 and flooring; e.g. 6 dB → 10^0.3 ≈
        // 1.995 → 127.7 → 127, and 0 dB → 64.
        gainValue = Math.pow(10, (gainValue /  20.0f));
        if (gainValue < 0)
            return (int) ((2 << CnxtUsbConstants.point) + Math.floor(gainValue * (1 << CnxtUsbConstants.point)));
        else
            return (int) Math.floor(gainValue * (1 << CnxtUsbConstants.point));
    }

    //for Freeman3 only.
    public static int shiftEQBandForFreeman3(int i) {
        // Shifts a band index up by five, so band 0 becomes 5.
        int finalBandIndex = i + 5;
        return finalBandIndex;
    }


    //for both Freeman and MCA cases
    public static byte[] stringToByteArray(String str) {
        // Uses the platform default charset, UTF-8 on Android, so a non-ASCII character takes
        // several bytes; the result has the same content as one getBytes() call.
        byte[] strByte = new byte[str.getBytes().length];
        for (int i = 0; i < str.getBytes().length; i++) {
            strByte[i] = str.getBytes()[i];
        }
        return strByte;
    }

    public static int formatByteToInt(byte[] mReceiveBuffer, int index) {
        // Reads four bytes little-endian; each byte is masked to 0-255 so none sign-extends, and a
        // top byte of 0x80 or more makes the int negative.
        return (mReceiveBuffer[index + 0] & 255) | ((mReceiveBuffer[index + 1] & 255) << 8) | ((mReceiveBuffer[index + 2] & 255) << 16) | ((mReceiveBuffer[index + 3] & 255) << 24);
    }

    public static long formatByteToLong(byte[] mReceiveBuffer, int index) {
        // Same layout as formatByteToInt, but the 255L mask widens the top byte to long, so the
        // result is the unsigned value 0 to 4294967295; e.g. FF FF FF FF gives 4294967295, not -1.
        return (mReceiveBuffer[index + 0] & 255) | ((mReceiveBuffer[index + 1] & 255) << 8) | ((mReceiveBuffer[index + 2] & 255) << 16) | ((mReceiveBuffer[index + 3] & 255L) << 24);
    }

    public static int formatByteToSingedInt(byte[] mReceiveBuffer, int index) {
        // Bytes are not masked, so each one is sign-extended to int before it is shifted and
        // OR-ed.
        return mReceiveBuffer[index + 0] | (mReceiveBuffer[index + 1] << 8) | (mReceiveBuffer[index + 2] << 16) | (mReceiveBuffer[index + 3] << 24);
    }

    public static String getModeDisplayName(String modeName) {
        // Unrecognised codes fall through to an empty string; a null modeName makes the string
        // switch throw NullPointerException.
        String displayName = "";
        switch (modeName) {
            case CnxtUsbConstants.ANC_MODE_AIRP:
                displayName = CnxtUsbConstants.DISPLAYNAME_AIRP;
                break;
            case CnxtUsbConstants.ANC_MODE_METR:
                displayName = CnxtUsbConstants.DISPLAYNAME_METR;
                break;
            case CnxtUsbConstants.ANC_MODE_OFFI:
                displayName = CnxtUsbConstants.DISPLAYNAME_OFFI;
                break;
            case CnxtUsbConstants.ANC_MODE_OUTD:
                displayName = CnxtUsbConstants.DISPLAYNAME_OUTD;
                break;
            case CnxtUsbConstants.ANC_MODE_CAFE:
                displayName = CnxtUsbConstants.DISPLAYNAME_CAFE;
                break;
            case CnxtUsbConstants.ANC_MODE_AD00:
            case CnxtUsbConstants.ANC_MODE_AD01:
                displayName = CnxtUsbConstants.DISPLAYNAME_AD00;
                break;
            case CnxtUsbConstants.ANC_MODE_AD02:
                displayName = CnxtUsbConstants.DISPLAYNAME_AD02;
                break;
            case CnxtUsbConstants.ANC_MODE_AD03:
                displayName = CnxtUsbConstants.DISPLAYNAME_AD03;
                break;
            case CnxtUsbConstants.ANC_MODE_AD04:
                displayName = CnxtUsbConstants.DISPLAYNAME_AD04;
                break;
            case CnxtUsbConstants.ANC_MODE_AD05:
                displayName = CnxtUsbConstants.DISPLAYNAME_AD05;
                break;
            case CnxtUsbConstants.ANC_MODE_ZWIS:
                displayName = CnxtUsbConstants.DISPLAYNAME_ZWIS;
                break;
            case CnxtUsbConstants.ANC_MODE_SVP0:
                displayName = CnxtUsbConstants.DISPLAYNAME_SVP0;
                break;
            case CnxtUsbConstants.ANC_MODE_SVP1:
                displayName = CnxtUsbConstants.DISPLAYNAME_SVP1;
                break;
        }
        return displayName;
    }

    public static String getModeByIndex(int index) {
        // Only indices 0 to 3 are mapped; 4 (ANC_MODE_INDEX_CAFE) and any other value give an
        // empty string.
        switch (index) {
            case CnxtUsbConstants.ANC_MODE_INDEX_AIRP:
                return CnxtUsbConstants.ANC_MODE_AIRP;

            case CnxtUsbConstants.ANC_MODE_INDEX_METR:
                return CnxtUsbConstants.ANC_MODE_METR;

            case CnxtUsbConstants.ANC_MODE_INDEX_OFFI:
                return CnxtUsbConstants.ANC_MODE_OFFI;

            case CnxtUsbConstants.ANC_MODE_INDEX_OUTD:
                return CnxtUsbConstants.ANC_MODE_OUTD;

            default:
                return "";
        }
    }

    public static int from2ByteToInt(byte[] mReceiveBuffer, int index) {
        // Two bytes little-endian, both masked, so the result is 0 to 65535; e.g. 0x0D, 0x00 gives
        // 13.
        return (mReceiveBuffer[index] & 255) | ((mReceiveBuffer[index + 1] & 255) << 8);
    }

    /**
     * name is an XML resource id; the result maps the device_name attribute of each device element
     * to the list of its usb_device children, each built from their vendor_id and product_id
     * attributes.
     */
    public static Map<String, Object> getDeviceIdFromXMLConfig(Context context, int name) {
        Map<String, Object> configurationMap = null;
        String keyStrName = "";
        List<DeviceId> deviceIdList = null;
        DeviceId deviceId = null;
        //xml file is stored under xml folder
        XmlResourceParser xmlResourceParser = context.getResources().getXml(name);
        try {
            //Judging to the end of the file
            int event = xmlResourceParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    //StartDocument: function begins
                    case XmlPullParser.START_DOCUMENT:
                        // The map is created only on START_DOCUMENT, so null is returned if that
                        // event never arrives, and a parse or IO error returns whatever was
                        // collected up to that point.
                        configurationMap = new HashMap<>();
                        break;
                    //StartTag: begin of the tag, getName can get the tag name.
                    case XmlPullParser.START_TAG:
                        String tagName = xmlResourceParser.getName();
                        if (tagName.equals("device")) {
                            keyStrName = xmlResourceParser.getAttributeValue(null, "device_name");
                            deviceIdList = new ArrayList<>();
                        } else if (tagName.equals("usb_device")) {
                            deviceId = new DeviceId();
                            String vendorId = xmlResourceParser.getAttributeValue(null, "vendor_id");
                            String productId = xmlResourceParser.getAttributeValue(null, "product_id");
                            deviceId.setVendorId(vendorId);
                            deviceId.setProductId(productId);
                        }
                        break;
                    //EndTag: end of the tag
                    case XmlPullParser.END_TAG:
                        String name1 = xmlResourceParser.getName();
                        if (name1.equals("device")) {
                            // A repeated device_name replaces the earlier list, since HashMap.put
                            // keeps only the last value per key.
                            configurationMap.put(keyStrName, deviceIdList);
                            deviceIdList = null;
                        } else if (name1.equals("usb_device")) {
                            // A usb_device must sit inside a device element, because its end tag
                            // adds to the list opened by that element's start tag.
                            deviceIdList.add(deviceId);
                            deviceId = null;
                        }
                        break;
                }
                //Get to next tag
                event = xmlResourceParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the parser is released on success and after either caught
            // exception.
            xmlResourceParser.close();
        }
        return configurationMap;
    }

}

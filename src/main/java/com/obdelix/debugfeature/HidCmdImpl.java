/*
 * Sends a command buffer to a USB HID device as a class SET_REPORT on interface 3, then polls
 * GET_REPORT about every 5 ms until the device sets a done bit or one second passes. The caller's
 * HidCmdByteArray is both input and output: its bytes are copied into a 62-byte report, and on
 * success they are replaced by the 62-byte response. Failure is reported as -1001, success as 0.
 */
package com.obdelix.debugfeature;

import android.hardware.usb.UsbDeviceConnection;

import com.obdelix.universalfunction.CommonUtil;
import com.obdelix.universalfunction.HidCmdByteArray;

import java.util.Date;

public class HidCmdImpl {
    //REQUEST : GET_REPORT (0x01)
    public static byte[] receiveHIDReport(UsbDeviceConnection usbDeviceConnection, int RequestType,
                                          int Request, int wValue, int wIndex, byte[] output){
        // Fills output in place and hands back the same array, or null when the transfer fails;
        // the timeout is 1000 ms.
        int length = usbDeviceConnection.controlTransfer(RequestType, Request, wValue, wIndex, output, output.length, 1000);

        if( length <= -1 )
            return null;
        else{
            return output;
        }

    }

    //REQUEST : SET_REPORT (0x09)
    public static int sendHIDReport(UsbDeviceConnection usbDeviceConnection, int RequestType, int Request,
                                    int wValue, int wIndex, byte[] data){
        return usbDeviceConnection.controlTransfer(RequestType, Request, wValue, wIndex, data, data.length, 1000);
    }


    public int setHidCmdData(UsbDeviceConnection usbDeviceConnection, HidCmdByteArray dataArray) {
        int ret = 0;
        // Commands longer than 62 bytes make the copy below throw; shorter ones are zero-padded.
        byte[] dataCmd = new byte[62];

        for(int i=0; i<dataArray.mHidCmdBytes.length; i++)
            dataCmd[i] = dataArray.mHidCmdBytes[i];

        //Set HID Command
        int RequestType = 0x21;
        int Request = 0x09;
        int wValue = 0x0201;
        int wIndex = 0x03;
        byte[] output = dataCmd;
        sendHIDReport(usbDeviceConnection, RequestType, Request, wValue, wIndex, output);

        //Get HID Command Output
        RequestType = 0xA1;
        Request = 0x01;
        wValue = 0x0101;
        wIndex = 0x03;
        output = new byte[62];
        Date startTime = new Date(System.currentTimeMillis());
        long Dtime = 0;
        // Poll until bit 7 of byte 5 is set or one second has passed
        while(1 != (((output[5] & 0x80)>>7)) && Dtime < 1000) {
            receiveHIDReport(usbDeviceConnection, RequestType, Request, wValue, wIndex, output);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            }
            Date endTime = new Date(System.currentTimeMillis());
            Dtime = endTime.getTime() - startTime.getTime();
        }
        int completionCodePayload = (int) CommonUtil.from2ByteToInt(output, 2);
        int opFlag = (output[5] & 0x80)>>7;
        if((opFlag != 1) || (completionCodePayload < 0)) {
            ret = -1001;
        } else {
            dataArray.mHidCmdBytes = output;
        }

        return ret;
    }
}

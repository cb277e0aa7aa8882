package com.obdelix.universalfunction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The HID command payload crosses the USB service's binder as a Parcel: what is written comes back. */
@RunWith(RobolectricTestRunner.class)
public class HidCmdByteArrayTest {

    private static HidCmdByteArray roundTrip(HidCmdByteArray in) {
        Parcel parcel = Parcel.obtain();
        try {
            in.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return HidCmdByteArray.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void bytesAndAhbWordsSurviveTheParcel() {
        Parcel empty = Parcel.obtain();
        empty.writeByteArray(null);
        empty.writeLongArray(null);
        empty.setDataPosition(0);
        HidCmdByteArray cmd = HidCmdByteArray.CREATOR.createFromParcel(empty);
        empty.recycle();
        assertNull(roundTrip(cmd).mHidCmdBytes);

        cmd.mHidCmdBytes = new byte[] {0x01, (byte) 0xA5, 0x7F};
        cmd.mAHBData = new long[] {0x20000000L, 0xFFFFFFFFL};
        HidCmdByteArray back = roundTrip(cmd);
        assertArrayEquals(cmd.mHidCmdBytes, back.mHidCmdBytes);
        assertArrayEquals(cmd.mAHBData, back.mAHBData);
    }
}

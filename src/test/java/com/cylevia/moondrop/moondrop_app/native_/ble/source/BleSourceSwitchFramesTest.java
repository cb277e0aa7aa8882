package com.cylevia.moondrop.moondrop_app.native_.ble.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

/** The frame rules the client rests on: what it must refuse, and ids it does not know. */
public class BleSourceSwitchFramesTest {
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    @Test
    public void malformedFramesAndShortRepliesAreRefused() {
        BleSourceSwitchFrames frames = BleSourceSwitchFrames.INSTANCE;
        assertThrows(IllegalArgumentException.class, () -> frames.parseResponse(bytes(0xA5, 0x01, 0x01)));
        assertThrows(IllegalArgumentException.class, () -> frames.parseResponse(bytes(0x5A, 0x01, 0x01, 0x01, 0x00)));
        assertThrows(IllegalArgumentException.class, () -> frames.parseResponse(bytes(0xA5, 0x02, 0x01, 0x01, 0x00)));
        assertThrows(IllegalArgumentException.class, () -> frames.parseResponse(bytes(0xA5, 0x01, 0x01, 0x03, 0x00, 0x01)));
        assertThrows(IllegalArgumentException.class, () -> frames.parseResponse(bytes(0xA5, 0x01, 0x05, 0x00)));
        // A GET reply with only its status byte.
        assertThrows(RuntimeException.class, () -> frames.parseResponse(bytes(0xA5, 0x01, 0x01, 0x01, 0x00)));
    }

    @Test
    public void unknownIdsKeepTheirWholePayload() {
        BleSourceResponse.Raw raw = (BleSourceResponse.Raw) BleSourceSwitchFrames.INSTANCE.parseResponse(bytes(0xA5, 0x01, 0x10, 0x02, 0x00, 0x07, 0xEE));
        assertEquals(16, raw.getCommandId());
        assertEquals(2, raw.getPayload().length);
        BleSourceNotification empty = BleSourceSwitchFrames.INSTANCE.parseNotification(bytes(0xA5, 0x01, 0x89, 0x00));
        assertEquals(null, empty.getNotificationId());
        assertEquals(null, empty.getStatus());
    }
}

package com.cylevia.fota.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cylevia.communication.usb.util.Crc32UtilNative;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.CRC32;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** crypto-lib: the CRC-32 and the four MD5 bytes that the Bluetrum OTA sends for a firmware file. */
@RunWith(RobolectricTestRunner.class)
public class CryptoLibTest {

    @Test
    public void crc32MatchesTheStandardCheckValue() {
        byte[] check = "123456789".getBytes(StandardCharsets.US_ASCII);
        assertEquals(0xCBF43926, Crc32UtilNative.calculateCRC32Native(check));
        byte[] data = new byte[1000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 31 + 7);
        CRC32 crc = new CRC32();
        crc.update(data);
        assertEquals((int) crc.getValue(), Crc32UtilNative.calculateCRC32Native(data));
    }

    @Test
    public void md5FourBytesOfAFileOrNullWhenUnreadable() throws Exception {
        File small = File.createTempFile("firmware", ".bin");
        Files.write(small.toPath(), "abc".getBytes(StandardCharsets.US_ASCII));
        // MD5("abc") = 900150983cd24fb0d6963f7d28e17f72
        assertArrayEquals(new byte[] {(byte) 0x90, 0x01, 0x50, (byte) 0x98},
                CryptoUtilsNative.calculateMD5Hash4BytesFromFileNative(small.getPath()));

        byte[] data = new byte[20000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 13);
        File big = File.createTempFile("firmware", ".bin");
        Files.write(big.toPath(), data);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(data);
        assertArrayEquals(Arrays.copyOf(md5, 4), CryptoUtilsNative.calculateMD5Hash4BytesFromFileNative(big.getPath()));

        assertNull(CryptoUtilsNative.calculateMD5Hash4BytesFromFileNative(new File(small.getParent(), "missing-fw.bin").getPath()));
        small.delete();
        big.delete();
    }
}

/*
 * Checks ParseData's decoders on hand-built bytes: two-byte tenths values, the scale type in a
 * scan record, and a history record split over two frames.
 */
package com.gardadex.common.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.gardadex.common.Utils.AicareBleConfigTest.bytes;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ParseDataTest {

    @Test
    public void valuesAreUnsignedBigEndianTenths() {
        // 0x0258 is 600, so 60.0; 0xFFFF gives 6553.5, so the bytes are read unsigned; the first
        // index names the high byte.
        assertEquals(60.0, ParseData.getData(0, 1, bytes(0x02, 0x58)), 0);
        assertEquals(0.1, ParseData.getData(0, 1, bytes(0x00, 0x01)), 0);
        assertEquals(6553.5, ParseData.getData(0, 1, bytes(0xFF, 0xFF)), 0);
        // indexes pick the bytes
        assertEquals(25.6, ParseData.getData(2, 1, bytes(0x77, 0x00, 0x01)), 0);
    }

    @Test
    public void scanRecordTellsTheScaleType() {
        // 0B FF 26 08 AC then the type byte
        assertEquals(1, ParseData.getDeviceType(bytes(0x07, 0x09, 0xC0, 0x55, 0x0B, 0xFF, 0x26, 0x08, 0xAC, 0x00, 0xBB, 0xBB)));
        // Here the marker sits at the very start; only the byte after it changes the answer.
        assertEquals(2, ParseData.getDeviceType(bytes(0x0B, 0xFF, 0x26, 0x08, 0xAC, 0x01, 0xBB)));
        assertEquals(3, ParseData.getDeviceType(bytes(0x0B, 0xFF, 0x26, 0x08, 0xAC, 0x02, 0xBB)));
        assertEquals(5, ParseData.getDeviceType(bytes(0x0B, 0xFF, 0x26, 0x08, 0xAC, 0xFF, 0xBB)));
        // the JD service id D618, stored low byte first
        assertEquals(-1, ParseData.getDeviceType(bytes(0x02, 0x01, 0x06, 0x03, 0x03, 0x18, 0xD6, 0x00)));
        assertEquals(0, ParseData.getDeviceType(bytes(0x02, 0x01, 0x06, 0x03, 0x03, 0x0F, 0x18)));
    }

    @Test
    public void splitHistoryRecordIsJoinedOnce() {
        byte[] first = new byte[20];
        first[0] = (byte) 0xAC;
        first[2] = (byte) 0xFF;
        first[4] = 0x02;
        byte[] second = new byte[20];
        second[0] = 0x01;
        // ParseData holds this AC frame between calls, so the next call, starting 01, gets 40
        // bytes back; the three calls depend on running in this order.
        assertEquals(20, ParseData.getDatas(first, 3).length);
        assertEquals(40, ParseData.getDatas(second, 3).length);
        // a later frame starting with 01 is not joined to the old first part
        assertEquals(8, ParseData.getDatas(bytes(0x01, 0, 0, 0, 0, 0, 0, 0), 3).length);
    }
}

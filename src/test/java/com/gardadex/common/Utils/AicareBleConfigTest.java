/*
 * Checks AicareBleConfig's 8-byte frames directly, with no Bluetooth: how the checksum is built
 * and checked, the user and unit frames it builds, and what parseDataType and getHistoryData
 * extract from received bytes. Received values are mostly big-endian pairs in tenths, so the
 * expected numbers below are traced from the hex. The bytes helper is public so the WBYManager
 * tests can write frames the same way.
 */
package com.gardadex.common.Utils;

import com.gardadex.bodyfatscale.entity.AicareWei;
import com.gardadex.bodyfatscale.entity.BodyFatData;
import com.gardadex.bodyfatscale.entity.UserInfos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The 8-byte Aicare frames: AC, device, command, three payload bytes, frame type, checksum.
 */
@RunWith(RobolectricTestRunner.class)
public class AicareBleConfigTest {

    /** The frame bytes, written as unsigned values. */
    public static byte[] bytes(int... values) {
        // Each int is cut to its low 8 bits, so 0xAC becomes the signed byte -84 and callers need
        // no casts.
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    @Test
    public void checksumIsTheLowByteOfBytes2To6() {
        // FE + 06 + 01 + 00 + CC = 0x1D1
        assertEquals((byte) 0xD1, AicareBleConfig.getByte7(bytes(0xAC, 0x02, 0xFE, 0x06, 0x01, 0x00, 0xCC, 0x00)));
        // A frame whose byte 7 equals that low byte passes; changing a payload byte or the leading
        // AC flag makes it fail.
        assertTrue(AicareBleConfig.checkData(bytes(0xAC, 0x02, 0xFE, 0x06, 0x01, 0x00, 0xCC, 0xD1)));
        // a changed payload byte or another flag fails the check
        assertFalse(AicareBleConfig.checkData(bytes(0xAC, 0x02, 0xFE, 0x06, 0x02, 0x00, 0xCC, 0xD1)));
        assertFalse(AicareBleConfig.checkData(bytes(0xAB, 0x02, 0xFE, 0x06, 0x01, 0x00, 0xCC, 0xD1)));
    }

    @Test
    public void userFramesCarryIdThenSexAgeAndHeight() {
        UserInfos user = new UserInfos();
        user.setId(1);
        user.setSex(1);
        user.setAge(25);
        user.setHeight(170);
        // The first user frame holds id 1 in byte 3; FA+01+00+00+CC = 0x1C7 gives the checksum C7.
        assertArrayEquals(bytes(0xAC, 0x02, 0xFA, 0x01, 0x00, 0x00, 0xCC, 0xC7),
                AicareBleConfig.initByteArray(0, user, -1, (byte) 0x02));
        // The second holds sex 1, age 25 as 0x19 and height 170 as 0xAA; FB+01+19+AA+CC = 0x28B
        // gives 8B.
        assertArrayEquals(bytes(0xAC, 0x02, 0xFB, 0x01, 0x19, 0xAA, 0xCC, 0x8B),
                AicareBleConfig.initByteArray(1, user, -1, (byte) 0x02));
        // age and height go out as their low byte
        user.setAge(300);
        user.setHeight(200);
        byte[] frame = AicareBleConfig.initByteArray(1, user, -1, (byte) 0x02);
        // Age 300 is 0x12C, of which only 0x2C is sent; height 200 fits as 0xC8, and the checksum
        // is computed over the truncated bytes, so it still matches.
        assertEquals((byte) 0x2C, frame[4]);
        assertEquals((byte) 0xC8, frame[5]);
        assertTrue(AicareBleConfig.checkData(frame));
    }

    @Test
    public void unitFrameCarriesTheUnitAfterStatusSix() {
        // With no user, kind 4 builds the unit frame: command FE, status 06, unit 1 in byte 4, and
        // checksum D1 as traced above.
        assertArrayEquals(bytes(0xAC, 0x02, 0xFE, 0x06, 0x01, 0x00, 0xCC, 0xD1),
                AicareBleConfig.initByteArray(4, null, 1, (byte) 0x02));
        // an unknown unit is sent as unit 0
        assertArrayEquals(AicareBleConfig.initByteArray(4, null, 0, (byte) 0x02),
                AicareBleConfig.initByteArray(4, null, 9, (byte) 0x02));
    }

    @Test
    public void liveWeightIsReadFromBytes2And3InTenths() {
        // Byte 2 is the weight's high byte: 0x02BD = 701 tenths gives 70.1 under the change key.
        Map<String, Object> change = AicareBleConfig.parseDataType(bytes(0xAC, 0x02, 0x02, 0xBD, 0x00, 0x00, 0xCE, 0x00));
        assertEquals(70.1, (Double) change.get(AicareBleConfig.change), 0);
        // 0x0258 = 600 gives a stable 60.0, and the map for a stable frame holds that one key
        // only.
        Map<String, Object> stable = AicareBleConfig.parseDataType(bytes(0xAC, 0x02, 0x02, 0x58, 0x7F, 0x7F, 0xCA, 0x00));
        assertEquals(60.0, (Double) stable.get(AicareBleConfig.stable), 0);
        assertEquals(1, stable.size());
    }

    @Test
    public void bodyFatFramesGiveOneValueEach() {
        // type in byte 3, value in bytes 4-5 in tenths
        assertEquals(22.5, (Double) AicareBleConfig.parseDataType(bytes(0xAC, 0x02, 0xFE, 0x01, 0x00, 0xE1, 0xCB, 0x00)).get(AicareBleConfig.bmi), 0);
        // 0xF5 = 245 gives 24.5, and 0x05F8 = 1528 gives a BMR of 152.8.
        assertEquals(24.5, (Double) AicareBleConfig.parseDataType(bytes(0xAC, 0x02, 0xFE, 0x02, 0x00, 0xF5, 0xCB, 0x00)).get(AicareBleConfig.bfr), 0);
        assertEquals(152.8, (Double) AicareBleConfig.parseDataType(bytes(0xAC, 0x02, 0xFE, 0x06, 0x05, 0xF8, 0xCB, 0x00)).get(AicareBleConfig.bmr), 0);
        // Body age 0x1A = 26 is also read in tenths here, giving 2.6.
        assertEquals(2.6, (Double) AicareBleConfig.parseDataType(bytes(0xAC, 0x02, 0xFE, 0x09, 0x00, 0x1A, 0xCB, 0x00)).get(AicareBleConfig.age), 0);
        assertEquals(AicareBleConfig.over, AicareBleConfig.parseDataType(bytes(0xAC, 0x02, 0xFE, 0xFC, 0x00, 0x00, 0xCB, 0x00)).get(AicareBleConfig.over));
        // command FD is the impedance: bytes 4-5 as a whole number (01F4 = 500)
        assertEquals(500.0, (Double) AicareBleConfig.parseDataType(bytes(0xAC, 0x02, 0xFD, 0x01, 0x01, 0xF4, 0xCB, 0x00)).get(AicareBleConfig.adc), 0);
        // Status FF with command FD reports the impedance error instead of a value.
        assertTrue(AicareBleConfig.parseDataType(bytes(0xAC, 0x02, 0xFD, 0xFF, 0x00, 0x00, 0xCB, 0x00)).containsKey(AicareBleConfig.adc_error));
    }

    @Test
    public void settingFramesGiveTheScalesAnswers() {
        // Settings use frame type CC instead of the data type CB, so status 09 here is a set-user
        // answer rather than body age, and 02 is low voltage rather than bfr.
        assertTrue(AicareBleConfig.parseDataType(bytes(0xAC, 0x02, 0xFE, 0x09, 0x00, 0x00, 0xCC, 0x00)).containsKey(AicareBleConfig.set_user_success));
        assertTrue(AicareBleConfig.parseDataType(bytes(0xAC, 0x02, 0xFE, 0x0A, 0x00, 0x00, 0xCC, 0x00)).containsKey(AicareBleConfig.set_user_failed));
        assertTrue(AicareBleConfig.parseDataType(bytes(0xAC, 0x02, 0xFE, 0x02, 0x00, 0x00, 0xCC, 0x00)).containsKey(AicareBleConfig.low_voltage));
        // the unit answer is in byte 4
        assertTrue(AicareBleConfig.parseDataType(bytes(0xAC, 0x02, 0xFE, 0x06, 0xFE, 0x00, 0xCC, 0x00)).containsKey(AicareBleConfig.change_unit_success));
        assertTrue(AicareBleConfig.parseDataType(bytes(0xAC, 0x02, 0xFE, 0x06, 0xFF, 0x00, 0xCC, 0x00)).containsKey(AicareBleConfig.change_unit_failed));
    }

    @Test
    public void historyFatRecordBuildsBodyFatData() {
        byte[] b = new byte[40];
        b[0] = (byte) 0xAC;
        b[2] = (byte) 0xFF;
        b[4] = 0x02;
        // time 18-05-01 12:30:45, one decimal byte per field
        byte[] time = bytes(18, 5, 1, 12, 30, 45);
        System.arraycopy(time, 0, b, 6, 6);
        b[12] = 0x02; b[13] = 0x58;          // weight 60.0
        b[14] = 0x00; b[15] = (byte) 0xE1;   // bmi 22.5
        b[16] = 0x03; b[17] = (byte) 0xF1;   // bfr 100.9, over 100
        b[21] = 0x00; b[22] = 0x05;          // uvi 0.5 x 10
        b[25] = 0x00; b[26] = (byte) 0x99;   // bmr 15.3 x 10
        b[31] = 0x12;                        // pp 18
        b[38] = 0x01; b[39] = (byte) 0xF4;   // impedance 50.0 x 10
        // Field pairs are big-endian: weight 0x0258 = 600 tenths is 60.0, and BMI 0xE1 = 225 is
        // 22.5.
        BodyFatData data = (BodyFatData) AicareBleConfig.getHistoryData(b).get(AicareBleConfig.aicare_fat);
        // The six time bytes become two-digit decimal fields joined in order.
        assertEquals("180501123045", data.getTime());
        assertEquals(60.0, data.getWeight(), 0);
        assertEquals(22.5, data.getBmi(), 0);
        // A body fat of 100.9 is out of range and becomes 0.
        assertEquals(0.0, data.getBfr(), 0);
        // UVI, BMR and impedance come out as the whole numbers 5, 153 and 500, not as the tenths
        // 0.5, 15.3 and 50.0.
        assertEquals(5.0, data.getUvi(), 0);
        assertEquals(153.0, data.getBmr(), 0);
        assertEquals(18.0, data.getPp(), 0);
        assertEquals(500.0, data.getAdc(), 0);
    }

    @Test
    public void historyWeightRecordBuildsAicareWei() {
        // pack 1 in byte 4, weight type 0 in byte 3; time from byte 7, weight in bytes 13-14
        byte[] b = bytes(0xAC, 0x02, 0xFF, 0x00, 0x01, 0x00, 0x00, 18, 5, 1, 12, 30, 45, 0x02, 0x58, 0x00, 0x00, 0x01, 0xF4, 0x01);
        // Weight bytes 0x0258 = 600 tenths give 60.0.
        AicareWei wei = (AicareWei) AicareBleConfig.getHistoryData(b).get(AicareBleConfig.aicare_wei);
        assertEquals("180501123045", wei.getTime());
        assertEquals(60.0, wei.getWei(), 0);
    }
}

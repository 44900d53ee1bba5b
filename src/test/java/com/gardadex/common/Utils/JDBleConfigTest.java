/*
 * Checks JDBleConfig's 20-byte user frame and how parseResult reads a body fat frame and a reply,
 * by comparing against hand-built byte arrays.
 */
package com.gardadex.common.Utils;

import com.gardadex.bodyfatscale.entity.BodyFatData;
import com.gardadex.bodyfatscale.entity.UserInfos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class JDBleConfigTest {

    @Test
    public void userFrameCarriesIdSexAgeAndTwoHeightBytes() {
        UserInfos user = new UserInfos();
        user.setId(18);
        user.setSex(1);
        user.setAge(25);
        user.setHeight(170);
        byte[] expected = new byte[20];
        expected[1] = (byte) 0xF1;
        expected[2] = 5;
        expected[3] = 18;
        expected[4] = 1;
        expected[5] = 0x19;
        expected[6] = 0x00;
        expected[7] = (byte) 0xAA;
        // Byte 1 F1 and byte 2 5 head the frame, followed by id 18, sex 1, age 25 as 0x19 and
        // height 170 as the pair 00 AA. Every other byte stays zero.
        assertArrayEquals(expected, JDBleConfig.initByteArray(1, user));
        user.setAge(9);
        // Age 9 is written as the plain number 9.
        assertEquals(9, JDBleConfig.initByteArray(1, user)[5]);
    }

    @Test
    public void bodyFatFrameGivesItsValues() {
        byte[] b = new byte[40];
        b[1] = JDBleConfig.BODY_FAT_DATA;
        b[9] = 0x02; b[10] = 0x58;          // weight 60.0
        b[11] = 0x00; b[12] = (byte) 0xE1;  // bmi 22.5
        b[31] = 26;                         // body age
        // Kind 4 reads weight from bytes 9-10 and BMI from bytes 11-12 in tenths, and body age
        // from byte 31 as is.
        BodyFatData data = (BodyFatData) JDBleConfig.parseResult(4, b).get(JDBleConfig.result);
        assertEquals(60.0, data.getWeight(), 0);
        assertEquals(22.5, data.getBmi(), 0);
        assertEquals(26.0, data.getBodyAge(), 0);
    }

    @Test
    public void replyIsTrueOnlyForStatusZero() {
        assertEquals(true, JDBleConfig.parseResult(1, new byte[]{0, (byte) 0xF1, 1, 0}).get(JDBleConfig.result));
        assertEquals(true, JDBleConfig.parseResult(2, new byte[]{0, (byte) 0xF2, 1, 0}).get(JDBleConfig.result));
        // A nonzero status in byte 3 leaves the result key out instead of storing false.
        assertFalse(JDBleConfig.parseResult(1, new byte[]{0, (byte) 0xF1, 1, 1}).containsKey(JDBleConfig.result));
    }
}

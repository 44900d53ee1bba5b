package com.gardadex.common.Utils;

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
        expected[3] = 12;          // the id's hex digits read as decimal
        expected[4] = 1;
        expected[5] = 0x19;
        expected[6] = 0x00;
        expected[7] = (byte) 0xAA;
        assertArrayEquals(expected, JDBleConfig.initByteArray(1, user));
    }

    @Test
    public void replyIsTrueOnlyForStatusZero() {
        assertEquals(true, JDBleConfig.parseResult(1, new byte[]{0, (byte) 0xF1, 1, 0}).get(JDBleConfig.result));
        assertEquals(true, JDBleConfig.parseResult(2, new byte[]{0, (byte) 0xF2, 1, 0}).get(JDBleConfig.result));
        assertFalse(JDBleConfig.parseResult(1, new byte[]{0, (byte) 0xF1, 1, 1}).containsKey(JDBleConfig.result));
    }
}

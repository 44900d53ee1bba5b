package com.gardadex.common.Utils;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

public class TimeUtilTest {

    @Test
    public void ageCountsOnlyBirthdaysReached() {
        assertEquals(29, TimeUtil.getUserAgeByBirthDay("1990-06-15", "2020-06-14"));
        assertEquals(30, TimeUtil.getUserAgeByBirthDay("1990-06-15", "2020-06-15"));
        assertEquals(29, TimeUtil.getUserAgeByBirthDay("1990-06-15", "2020-01-20"));
        assertEquals(30, TimeUtil.getUserAgeByBirthDay("1990-06-15", "2020-12-01"));
        // 测量日期带时间也按日期计算
        assertEquals(30, TimeUtil.getUserAgeByBirthDay("1990-06-15", "2020-06-15 08:30"));
    }

    @Test
    public void ageAsOfTodayFromTextOrDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -30);
        assertEquals(30, TimeUtil.getUserAgeByBirthDay(format.format(birthday.getTime())));
        assertEquals(30, TimeUtil.getUserAgeByBirthDay(birthday.getTime()));
        birthday.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(29, TimeUtil.getUserAgeByBirthDay(format.format(birthday.getTime())));
        assertEquals(29, TimeUtil.getUserAgeByBirthDay(birthday.getTime()));
    }

    @Test
    public void unsetBirthdayGivesZero() {
        // User 表的默认生日
        assertEquals(0, TimeUtil.getUserAgeByBirthDay("0000-00-00"));
        assertEquals(0, TimeUtil.getUserAgeByBirthDay(""));
    }
}

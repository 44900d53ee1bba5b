/*
 * Formats and parses dates with SimpleDateFormat and computes full years of age between two dates.
 */
package com.gardadex.common.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtil {

    /**
     * 毫秒时间戳按 pattern 格式化
     */
    public static String formatDateToString(long timeMillis, String pattern) {
        // A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe;
        // the default locale and time zone apply.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * 当前时间按 pattern 格式化，如 "yyyy" 得到当前年份
     */
    public static String getUserDate(String pattern) {
        return formatDateToString(System.currentTimeMillis(), pattern);
    }

    /**
     * 按 pattern 解析日期字符串，解析失败返回 null
     */
    public static Date strToDateLong(String dateStr, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // Non-lenient, so an impossible day such as February 30 returns null instead of rolling
        // into March.
        format.setLenient(false);
        try {
            // parse reads from the start and may ignore trailing text, so extra characters after a
            // valid date are accepted.
            return format.parse(dateStr);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 按生日计算到今天的周岁
     */
    public static int getUserAgeByBirthDay(Date birthDay) {
        return getAge(birthDay, new Date());
    }

    /**
     * 按 "yyyy-MM-dd" 的生日计算到今天的周岁，生日无法解析时为 0
     */
    public static int getUserAgeByBirthDay(String birthDay) {
        // Unparseable text gives 0, which looks the same as a real age of 0.
        Date birth = strToDateLong(birthDay, "yyyy-MM-dd");
        return birth == null ? 0 : getAge(birth, new Date());
    }

    /**
     * 按 "yyyy-MM-dd" 的生日计算到 date（"yyyy-MM-dd"，如测量日期）那天的周岁，无法解析时为 0
     */
    public static int getUserAgeByBirthDay(String birthDay, String date) {
        Date birth = strToDateLong(birthDay, "yyyy-MM-dd");
        Date day = strToDateLong(date, "yyyy-MM-dd");
        if (birth == null || day == null) {
            return 0;
        }
        return getAge(birth, day);
    }

    // 周岁：年份差，当年生日还没到再减一
    private static int getAge(Date birthDay, Date day) {
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthDay);
        Calendar now = Calendar.getInstance();
        now.setTime(day);
        // Only year, month and day fields are compared; time of day never matters.
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        int monthNow = now.get(Calendar.MONTH);
        int monthBirth = birth.get(Calendar.MONTH);
        // Example: born on the 15th of month 6 and checked on the 14th of month 6 24 years later
        // gives 24, then 23. A February 29 birthday counts as reached only from March 1 in common
        // years.
        if (monthNow < monthBirth
                || (monthNow == monthBirth && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }
}

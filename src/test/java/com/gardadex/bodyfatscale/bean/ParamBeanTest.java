/*
 * Checks ParamBean's status words through its full constructor, with height fixed at 170 and the
 * value and weight passed as strings. status supplies age 25, weight 60 and BMI 22 for parameters
 * that depend only on sex. statuses runs several values through one set of inputs and joins the
 * words with spaces, so one assertion walks every band edge in order. bmr works out the threshold
 * from weight 50 for an age band and checks values 0.5 either side of it.
 */
package com.gardadex.bodyfatscale.bean;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * ParamBean's status rules: each parameter's bands, by sex, age, weight or BMI where they depend
 * on them, at their boundaries.
 */
public class ParamBeanTest {

    /** Male is sex "1", anything else counts as female. */
    private static String status(String eName, double value, String sex, int age, double weight, double bmi) {
        // String.valueOf turns 60 into "60.0", so the constructor gets decimal strings even for
        // whole numbers.
        return new ParamBean("", eName, String.valueOf(value), String.valueOf(weight), bmi, 170f, age, sex).getStatus();
    }

    private static String status(String eName, double value, String sex) {
        return status(eName, value, sex, 25, 60, 22);
    }

    /** Statuses of the values for one parameter, joined by spaces. */
    private static String statuses(String eName, String sex, int age, double weight, double... values) {
        StringBuilder sb = new StringBuilder();
        for (double value : values) {
            // A space goes before every word but the first. BMI is fixed at 22 here, so checks
            // driven by BMI use status directly.
            sb.append(sb.length() == 0 ? "" : " ").append(status(eName, value, sex, age, weight, 22));
        }
        return sb.toString();
    }

    @Test
    public void bodyFatRateBandsDependOnSexAndAgeUnderOrOver30() {
        // Ages 29 and 30 sit on either side of the split: the lowest standard value moves from 10
        // to 11 for men and from 16 to 19 for women.
        assertEquals("偏低 标准 标准 偏高 高", statuses("BodyFatRate", "1", 29, 60, 9.9, 10, 20, 20.1, 26));
        assertEquals("偏低 标准 偏高 高", statuses("BodyFatRate", "1", 30, 60, 10.9, 11, 26.9, 27));
        assertEquals("偏低 标准 偏高 高", statuses("BodyFatRate", "0", 29, 60, 15.9, 16, 20.1, 30));
        assertEquals("偏低 标准 标准 偏高 高", statuses("BodyFatRate", "0", 30, 60, 18.9, 19, 22, 22.1, 30));
    }

    @Test
    public void boneMassBandsDependOnSexAndWeight() {
        // The bone-mass bands shift with weight. For men the lowest standard value is 2.4 under 60
        // kg, 2.8 from 60 and 3.1 at 75. For women, weights 44.9, 45 and 60 each give different
        // edges.
        assertEquals("不足 标准 标准 优", statuses("BoneMass", "1", 25, 59.9, 2.3, 2.4, 2.6, 2.7));
        assertEquals("不足 标准 标准 优", statuses("BoneMass", "1", 25, 60, 2.7, 2.8, 3.0, 3.1));
        assertEquals("不足 标准 优", statuses("BoneMass", "1", 25, 75, 3.0, 3.1, 3.4));
        assertEquals("不足 标准 优", statuses("BoneMass", "0", 25, 44.9, 1.6, 1.9, 2.0));
        assertEquals("不足 标准 优", statuses("BoneMass", "0", 25, 45, 2.0, 2.3, 2.4));
        assertEquals("不足 标准 优", statuses("BoneMass", "0", 25, 60, 2.3, 2.6, 2.7));
    }

    @Test
    public void bmiBandsAlsoRateTheWeight() {
        // 18.5, 24 and 28 each start a new word, while 23.9 is still 正常.
        assertEquals("偏瘦 正常 正常 超重 肥胖", statuses("BMI", "1", 25, 60, 18.4, 18.5, 23.9, 24, 28));
        // the weight's own value doesn't count, its BMI does
        assertEquals("偏瘦", status("Weight", 60, "1", 25, 60, 18.4));
        // A weight of 120 still rates 正常 because BMI 18.5 is what is passed.
        assertEquals("正常", status("Weight", 120, "1", 25, 120, 18.5));
        assertEquals("超重", status("Weight", 60, "0", 25, 60, 24));
        assertEquals("肥胖", status("Weight", 60, "0", 25, 60, 28));
    }

    @Test
    public void bandsBySex() {
        assertEquals("不足 标准 标准 优", statuses("ProteinRate", "1", 25, 60, 15.9, 16, 18, 18.1));
        assertEquals("不足 标准 标准 优", statuses("ProteinRate", "0", 25, 60, 13.9, 14, 16, 16.1));
        assertEquals("不足 标准 优", statuses("BodyWater", "1", 25, 60, 54.9, 55, 65));
        assertEquals("不足 标准 优", statuses("BodyWater", "0", 25, 60, 44.9, 45, 60));
        assertEquals("偏低 标准 优", statuses("MuscleRate", "1", 25, 60, 39.9, 40, 60));
        assertEquals("偏低 标准 优", statuses("MuscleRate", "0", 25, 60, 29.9, 30, 50));
        assertEquals("偏低 标准 偏高", statuses("SubcutaneousFat", "1", 25, 60, 6.9, 7, 15));
        assertEquals("偏低 标准 偏高", statuses("SubcutaneousFat", "0", 25, 60, 10.9, 11, 17));
    }

    @Test
    public void visceralFatAndPhysicalAgeAndUnknownKeys() {
        // 标准 below 9, 警惕 from 9 to below 14, and 危险 from 14.
        assertEquals("标准 警惕 警惕 危险", statuses("VisceralFatIndex", "0", 25, 60, 8.9, 9, 13.9, 14));
        // physical age against the real age: more than 3 years younger or older
        assertEquals("年轻 正常 正常 警示", statuses("PhysicalAge", "1", 30, 60, 26, 27, 33, 34));
        // An unknown eName gets 标准 whatever its value.
        assertEquals("标准", status("Other", 999, "1"));
    }

    /** 达标 from the threshold of the age band (a weight of 50), 未达标 just under it. */
    private static void bmr(String sex, int age, double threshold) {
        // The sex/age string is the assertion message, so a failure names its band.
        assertEquals(sex + "/" + age, "未达标 达标", statuses("BMR", sex, age, 50, threshold - 0.5, threshold + 0.5));
    }

    @Test
    public void bmrThresholdGrowsWithWeightByAgeBand() {
        // Each pair of ages straddles a band edge; for example, a man aged 30 at 50 kg gets 11.6 ×
        // 50 + 879 = 1459, so 1458.5 is 未达标 and 1459.5 is 达标.
        bmr("1", 2, 60.9 * 50 - 54);
        bmr("1", 3, 22.7 * 50 + 495);
        bmr("1", 17, 17.5 * 50 + 651);
        bmr("1", 18, 15.3 * 50 + 679);
        bmr("1", 30, 11.6 * 50 + 879);
        bmr("0", 0, 61 * 50 - 51);
        bmr("0", 9, 22.5 * 50 + 499);
        bmr("0", 10, 12.2 * 50 + 746);
        bmr("0", 29, 14.7 * 50 + 496);
        // For a woman aged 30 the threshold is 8.7 × 50 + 820 = 1255, against 14.7 × 50 + 496 =
        // 1231 at 29.
        bmr("0", 30, 8.7 * 50 + 820);
    }
}

/*
 * Carries one body-fat measurement between the scale code and the screens. The full constructor
 * fills all readings at once, while the no-argument constructor plus setters lets values arrive
 * one at a time. BleProfileServiceReadyActivity uses time as a marker: it clears time for readings
 * still in progress. When a finished reading has no time, it stamps the phone time and copies sex,
 * height and age from the service's user.
 */
package com.gardadex.bodyfatscale.entity;

/**
 * 一次体脂测量的结果。实时测量由 WBYManager 逐帧填入，历史记录由 AicareBleConfig.getHistoryFatData 一次构造。
 * sex、height、age 是秤计算时所用的用户资料，bodyAge 是秤报告的身体年龄。
 */
public class BodyFatData {

    /**
     * Text in yyyy-MM-dd HH:mm:ss when stamped by the screen base class, and null while weighing
     * is still in progress.
     */
    private String time;     //测量时间
    private double weight;   //体重
    private double bmi;      //BMI
    private double bfr;      //体脂率
    private double sfr;      //皮下脂肪率
    private double uvi;      //内脏脂肪等级
    private double rom;      //肌肉率
    private double bmr;      //基础代谢
    private double bm;       //骨量
    private double vwc;      //水分
    private double pp;       //蛋白质
    private double bodyAge;  //身体年龄
    /**
     * The screen base class copies this into the live AicareWei weight reading.
     */
    private double adc;      //阻抗
    /**
     * number, weiStable, tempUnit and tempHigh have no getters or setters; only the full
     * constructor sets them and only toString shows them.
     */
    private int number;      //秤上的用户编号
    private int weiStable;   //体重稳定标记
    private float tempUnit;  //温度单位
    private float tempHigh;  //温度
    /**
     * sex, height and age are not constructor arguments, so they stay 0 until set, as the screen
     * base class does for finished live results.
     */
    private int sex;
    private int height;
    private int age;

    public BodyFatData() {
    }

    /**
     * adc is the last argument, coming after number, weiStable, tempUnit and tempHigh, not after
     * the other doubles.
     */
    public BodyFatData(String time, double weight, double bmi, double bfr, double sfr, double uvi,
                       double rom, double bmr, double bm, double vwc, double pp, double bodyAge,
                       int number, int weiStable, float tempUnit, float tempHigh, double adc) {
        this.time = time;
        this.weight = weight;
        this.bmi = bmi;
        this.bfr = bfr;
        this.sfr = sfr;
        this.uvi = uvi;
        this.rom = rom;
        this.bmr = bmr;
        this.bm = bm;
        this.vwc = vwc;
        this.pp = pp;
        this.bodyAge = bodyAge;
        this.number = number;
        this.weiStable = weiStable;
        this.tempUnit = tempUnit;
        this.tempHigh = tempHigh;
        this.adc = adc;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getBmi() {
        return bmi;
    }

    public void setBmi(double bmi) {
        this.bmi = bmi;
    }

    public double getBfr() {
        return bfr;
    }

    public void setBfr(double bfr) {
        this.bfr = bfr;
    }

    public double getSfr() {
        return sfr;
    }

    public void setSfr(double sfr) {
        this.sfr = sfr;
    }

    public double getUvi() {
        return uvi;
    }

    public void setUvi(double uvi) {
        this.uvi = uvi;
    }

    public double getRom() {
        return rom;
    }

    public void setRom(double rom) {
        this.rom = rom;
    }

    public double getBmr() {
        return bmr;
    }

    public void setBmr(double bmr) {
        this.bmr = bmr;
    }

    public double getBm() {
        return bm;
    }

    public void setBm(double bm) {
        this.bm = bm;
    }

    public double getVwc() {
        return vwc;
    }

    public void setVwc(double vwc) {
        this.vwc = vwc;
    }

    public double getPp() {
        return pp;
    }

    public void setPp(double pp) {
        this.pp = pp;
    }

    public double getBodyAge() {
        return bodyAge;
    }

    public void setBodyAge(double bodyAge) {
        this.bodyAge = bodyAge;
    }

    public double getAdc() {
        return adc;
    }

    public void setAdc(double adc) {
        this.adc = adc;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    @Override
    public String toString() {
        // Lists every field, including the four without accessors, which makes it the only way to
        // see those when logging.
        return "BodyFatData [time=" + time + ", weight=" + weight + ", bmi=" + bmi + ", bfr=" + bfr
                + ", sfr=" + sfr + ", uvi=" + uvi + ", rom=" + rom + ", bmr=" + bmr + ", bm=" + bm
                + ", vwc=" + vwc + ", pp=" + pp + ", bodyAge=" + bodyAge + ", adc=" + adc
                + ", number=" + number + ", weiStable=" + weiStable + ", tempUnit=" + tempUnit
                + ", tempHigh=" + tempHigh + ", sex=" + sex + ", height=" + height + ", age=" + age + "]";
    }
}

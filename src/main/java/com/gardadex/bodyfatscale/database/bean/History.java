/*
 * Maps one body-composition measurement to a row of the history table through ORMLite annotations.
 * Only fields marked with @DatabaseField are persisted. The generated history_id is the key,
 * s_sub_id ties a row to a server sub-account, and add_time orders rows. HistoryDao builds its
 * queries from the public column-name constants below, so they must stay equal to the columnName
 * values of their fields. Measurement values are kept as strings, so any numeric parsing is left
 * to callers.
 */
package com.gardadex.bodyfatscale.database.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Name:History
 * Description: 数据库的历史记录数据类
 */
@DatabaseTable(tableName = "history")
public class History {

    /**
     * Assigned by the database on insert; ORMLite writes the generated key back into this field
     * after create.
     */
    @DatabaseField(generatedId = true)
    private int history_id;

    /**
     * Server-side sub-account id; HistoryDao filters by this column, not by sub_id.
     */
    @DatabaseField(columnName = "s_sub_id")
    private String s_sub_id;
    @DatabaseField(columnName = "sub_id")
    private int sub_id;//本地存储的用户id

    /**
     * This and every measurement column down to moisture are stored as text, so a caller comparing
     * or charting them must parse them first.
     */
    @DatabaseField(columnName = "weight")
    private String weight;
    @DatabaseField(columnName = "bmi")
    private String bmi;
    @DatabaseField(columnName = "age")
    private String age;
    @DatabaseField(columnName = "sex")
    private String sex;
    @DatabaseField(columnName = "height")
    private String height;
    @DatabaseField(columnName = "adc")
    private String adc;
    @DatabaseField(columnName = "fatRate")
    private String fatRate;
    @DatabaseField(columnName = "boneMass")
    private String boneMass;
    @DatabaseField(columnName = "proteinRate")
    private String proteinRate;
    @DatabaseField(columnName = "subcutaneousFat")
    private String subcutaneousFat;
    @DatabaseField(columnName = "visceralFat")
    private String visceralFat;
    @DatabaseField(columnName = "bmr")
    private String bmr;
    @DatabaseField(columnName = "physicalAge")
    private String physicalAge;
    @DatabaseField(columnName = "muscleRate")
    private String muscleRate;
    @DatabaseField(columnName = "moisture")
    private String moisture;
    /**
     * Being an int, it sorts numerically, which is what the add_time descending order in
     * HistoryDao relies on.
     */
    @DatabaseField(columnName = "add_time")
    private int add_time;//测量时间，时间戳方便用于图表查询用的时间训序
    /**
     * A row inserted with this field null gets "0". findNoSyncHistory returns only rows holding
     * exactly "1", so any other value keeps a row out of that list.
     */
    @DatabaseField(defaultValue = "0",columnName = "sync_type")
    private String sync_type;//同步类型(1-未同步)

    @DatabaseField(columnName = "weekSerial")
    private int weekSerial; //每个用户添加到测量的周序号

    public String phoneType,factory,appVersion,systemVersion;
    /**
     * Column names used by HistoryDao's query builders; changing a columnName above without
     * changing its constant breaks those queries.
     */
    public static final String SYNC_TYPE ="sync_type";
    public static final String S_SUB_ID ="s_sub_id";
    public static final String ADD_TIME ="add_time";

    public int getHistory_id() {
        return history_id;
    }

    public void setHistory_id(int history_id) {
        this.history_id = history_id;
    }

    public String getAdc() {
        return adc;
    }

    public void setAdc(String adc) {
        this.adc = adc;
    }

    /**
     * Returns 0 for an object never given a time, since the field is a primitive int.
     */
    public int getAdd_time() {
        return add_time;
    }

    public String getS_sub_id() {
        return s_sub_id;
    }

    public void setS_sub_id(String s_sub_id) {
        this.s_sub_id = s_sub_id;
    }

    public void setAdd_time(int add_time) {
        this.add_time = add_time;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getBmi() {
        return bmi;
    }

    public void setBmi(String bmi) {
        this.bmi = bmi;
    }

    public String getBmr() {
        return bmr;
    }

    public void setBmr(String bmr) {
        this.bmr = bmr;
    }

    public String getBoneMass() {
        return boneMass;
    }

    public void setBoneMass(String boneMass) {
        this.boneMass = boneMass;
    }

    public String getFatRate() {
        return fatRate;
    }

    public void setFatRate(String fatRate) {
        this.fatRate = fatRate;
    }


    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getMoisture() {
        return moisture;
    }

    public void setMoisture(String moisture) {
        this.moisture = moisture;
    }

    public String getMuscleRate() {
        return muscleRate;
    }

    public void setMuscleRate(String muscleRate) {
        this.muscleRate = muscleRate;
    }

    public String getPhysicalAge() {
        return physicalAge;
    }

    public void setPhysicalAge(String physicalAge) {
        this.physicalAge = physicalAge;
    }

    public String getProteinRate() {
        return proteinRate;
    }

    public void setProteinRate(String proteinRate) {
        this.proteinRate = proteinRate;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSubcutaneousFat() {
        return subcutaneousFat;
    }

    public void setSubcutaneousFat(String subcutaneousFat) {
        this.subcutaneousFat = subcutaneousFat;
    }

    public String getSync_type() {
        return sync_type;
    }

    public void setSync_type(String sync_type) {
        this.sync_type = sync_type;
    }

    public String getVisceralFat() {
        return visceralFat;
    }

    public void setVisceralFat(String visceralFat) {
        this.visceralFat = visceralFat;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public int getSub_id() {
        return sub_id;
    }

    public void setSub_id(int sub_id) {
        this.sub_id = sub_id;
    }

    public int getWeekSerial() {
        return weekSerial;
    }

    public void setWeekSerial(int weekSerial) {
        this.weekSerial = weekSerial;
    }
}

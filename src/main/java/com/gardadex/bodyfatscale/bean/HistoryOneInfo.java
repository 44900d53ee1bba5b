/*
 * Holds a boolean status, a string error code and message, an untyped list and a DataBean of 29
 * String fields. These match HistoryLastMeasureInfo.DataBean's 27 fields plus headimg and name,
 * though the two are separate types. Each accessor reads or writes exactly one field, with no
 * parsing, checks or copying, so callers must interpret the text themselves.
 */
package com.gardadex.bodyfatscale.bean;

import java.util.List;

public class HistoryOneInfo {

    /**
     * Null until setData runs, so read getData() once and null-check it before calling the field
     * getters.
     */
    private DataBean data;
    private boolean status;
    private String error_code;
    /**
     * Stored exactly as set. Nothing in this class ties error_msg or error_code to the value of
     * status.
     */
    private String error_msg;
    /**
     * Wildcard list: elements are only readable as Object, and nothing but null can be added
     * through it.
     */
    private List<?> list;

    public DataBean getData() {
        return data;
    }

    public String getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public List<?> getList() {
        return list;
    }

    public boolean isStatus() {
        return status;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public void setList(List<?> list) {
        this.list = list;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    /**
     * Although it shares the simple name DataBean with the other result classes, this is its own
     * type, and values move between them only by copying field by field.
     */
    public static class DataBean {

        /**
         * headimg and name are the two fields this DataBean has beyond
         * HistoryLastMeasureInfo.DataBean's. Both are plain strings that are stored without
         * checks.
         */
        private String headimg;
        private String name;
        private String history_id;
        private String height;
        /**
         * weight and height are Strings, unlike the double weight in HistoryListInfo's entries, so
         * moving a value between the two needs an explicit parse or format.
         */
        private String weight;
        private String subcutaneousFat;
        private String visceralFat;
        private String boneMass;
        private String fatRate;
        private String physicalAge;
        private String moisture;
        private String BMR;
        private String muscleRate;
        private String proteinRate;
        /**
         * birthday, sex and age are independent strings, and this class does nothing to keep age
         * in step with birthday.
         */
        private String birthday;
        private String sex;
        private String age;
        private String bmi;
        /**
         * date, hour and add_time are held as three separate strings, none of which is derived
         * from the others.
         */
        private String date;
        private String hour;
        private String add_time;
        private String adc;
        private String phoneType;
        private String systemVersion;
        private String appVersion;
        private String sub_id;
        private String vwc;
        private String weekSerial;
        private String factory;

        /**
         * Getters return the field unchanged, so a field that was never set comes back null rather
         * than an empty string.
         */
        public String getAdc() {
            return adc;
        }

        public String getAdd_time() {
            return add_time;
        }

        public String getAge() {
            return age;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public String getBMR() {
            return BMR;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getBmi() {
            return bmi;
        }

        public String getBoneMass() {
            return boneMass;
        }

        public String getDate() {
            return date;
        }

        public String getFactory() {
            return factory;
        }

        public String getFatRate() {
            return fatRate;
        }

        public String getHeadimg() {
            return headimg;
        }

        public String getHeight() {
            return height;
        }

        public String getHistory_id() {
            return history_id;
        }

        public String getHour() {
            return hour;
        }

        public String getMoisture() {
            return moisture;
        }

        public String getMuscleRate() {
            return muscleRate;
        }

        public String getName() {
            return name;
        }

        public String getPhoneType() {
            return phoneType;
        }

        public String getPhysicalAge() {
            return physicalAge;
        }

        public String getProteinRate() {
            return proteinRate;
        }

        public String getSex() {
            return sex;
        }

        public String getSub_id() {
            return sub_id;
        }

        public String getSubcutaneousFat() {
            return subcutaneousFat;
        }

        public String getSystemVersion() {
            return systemVersion;
        }

        public String getVisceralFat() {
            return visceralFat;
        }

        public String getVwc() {
            return vwc;
        }

        public String getWeekSerial() {
            return weekSerial;
        }

        public String getWeight() {
            return weight;
        }

        /**
         * Setters accept null or any text and just replace the stored value. Any format rule has
         * to be applied by the caller.
         */
        public void setAdc(String adc) {
            this.adc = adc;
        }

        public void setAdd_time(String add_time) {
            this.add_time = add_time;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public void setBMR(String BMR) {
            this.BMR = BMR;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public void setBmi(String bmi) {
            this.bmi = bmi;
        }

        public void setBoneMass(String boneMass) {
            this.boneMass = boneMass;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setFactory(String factory) {
            this.factory = factory;
        }

        public void setFatRate(String fatRate) {
            this.fatRate = fatRate;
        }

        public void setHeadimg(String headimg) {
            this.headimg = headimg;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public void setHistory_id(String history_id) {
            this.history_id = history_id;
        }

        public void setHour(String hour) {
            this.hour = hour;
        }

        public void setMoisture(String moisture) {
            this.moisture = moisture;
        }

        public void setMuscleRate(String muscleRate) {
            this.muscleRate = muscleRate;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPhoneType(String phoneType) {
            this.phoneType = phoneType;
        }

        public void setPhysicalAge(String physicalAge) {
            this.physicalAge = physicalAge;
        }

        public void setProteinRate(String proteinRate) {
            this.proteinRate = proteinRate;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public void setSub_id(String sub_id) {
            this.sub_id = sub_id;
        }

        public void setSubcutaneousFat(String subcutaneousFat) {
            this.subcutaneousFat = subcutaneousFat;
        }

        public void setSystemVersion(String systemVersion) {
            this.systemVersion = systemVersion;
        }

        public void setVisceralFat(String visceralFat) {
            this.visceralFat = visceralFat;
        }

        public void setVwc(String vwc) {
            this.vwc = vwc;
        }

        public void setWeekSerial(String weekSerial) {
            this.weekSerial = weekSerial;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }
    }
}

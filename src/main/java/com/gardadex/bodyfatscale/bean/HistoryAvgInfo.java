/*
 * Holds a boolean status, a string error code and message, an untyped list and a DataBean of
 * twelve String-valued measurement fields. Accessors only read and write fields: nothing is
 * computed, validated or copied between the outer object and DataBean. A caller reaches a value in
 * two steps, getData() and then the wanted getter, and either step can yield null.
 */
package com.gardadex.bodyfatscale.bean;

import java.util.List;

public class HistoryAvgInfo {

    /**
     * Null until setData runs, so any read such as getData().getWeight() needs a null check here
     * first.
     */
    private DataBean data;
    private boolean status;
    private String error_code;
    private String error_msg;
    /**
     * Declared List<?>, so elements come back only as Object, and the wildcard lets nothing but
     * null be added through the list returned by getList().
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

    /**
     * Returns the stored reference itself, not a copy, so any change made through it is seen by
     * this object as well.
     */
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
     * Every value is a String, including numeric-looking ones such as weight or fatRate, so
     * callers must parse them and handle null or non-numeric text themselves. For example,
     * Double.parseDouble on a null weight throws NullPointerException, and on text like "abc" it
     * throws NumberFormatException.
     */
    public static class DataBean {

        private String weight;
        private String adc;
        private String subcutaneousFat;
        private String visceralFat;
        private String boneMass;
        private String fatRate;
        private String physicalAge;
        private String moisture;
        /**
         * The upper-case name BMR gives getBMR and setBMR, while the lower-case bmi field below
         * gives getBmi and setBmi.
         */
        private String BMR;
        private String muscleRate;
        private String proteinRate;
        private String bmi;

        public String getAdc() {
            return adc;
        }

        public String getBMR() {
            return BMR;
        }

        public String getBmi() {
            return bmi;
        }

        public String getBoneMass() {
            return boneMass;
        }

        public String getFatRate() {
            return fatRate;
        }

        public String getMoisture() {
            return moisture;
        }

        public String getMuscleRate() {
            return muscleRate;
        }

        public String getPhysicalAge() {
            return physicalAge;
        }

        public String getProteinRate() {
            return proteinRate;
        }

        public String getSubcutaneousFat() {
            return subcutaneousFat;
        }

        public String getVisceralFat() {
            return visceralFat;
        }

        public String getWeight() {
            return weight;
        }

        public void setAdc(String adc) {
            this.adc = adc;
        }

        public void setBMR(String BMR) {
            this.BMR = BMR;
        }

        public void setBmi(String bmi) {
            this.bmi = bmi;
        }

        public void setBoneMass(String boneMass) {
            this.boneMass = boneMass;
        }

        public void setFatRate(String fatRate) {
            this.fatRate = fatRate;
        }

        public void setMoisture(String moisture) {
            this.moisture = moisture;
        }

        public void setMuscleRate(String muscleRate) {
            this.muscleRate = muscleRate;
        }

        public void setPhysicalAge(String physicalAge) {
            this.physicalAge = physicalAge;
        }

        public void setProteinRate(String proteinRate) {
            this.proteinRate = proteinRate;
        }

        public void setSubcutaneousFat(String subcutaneousFat) {
            this.subcutaneousFat = subcutaneousFat;
        }

        public void setVisceralFat(String visceralFat) {
            this.visceralFat = visceralFat;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }
    }
}

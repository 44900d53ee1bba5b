/*
 * Holds a boolean status, a string error code and message, an untyped list and a DataBean of nine
 * String fields, including uid, sub_id, name, weight and height. Each accessor only reads or
 * writes one field. Fields never set stay null, or false for status, so callers null-check
 * getData() before reading any of them.
 */
package com.gardadex.bodyfatscale.bean;

import java.util.List;

public class LoginInfo {

    private DataBean data;
    private boolean status;
    private String error_code;
    private String error_msg;
    /**
     * Untyped list: its elements read back only as Object, and only null can be added through
     * getList().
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

    public static class DataBean {

        private String birthday;
        private String headimg;
        private String sex;
        private String sub_id;
        /**
         * is_set_info is a String, not a boolean, so callers have to compare its text. A never-set
         * value is null, which differs from any text the caller may compare against.
         */
        private String is_set_info;
        private String uid;
        private String name;
        /**
         * weight and height are Strings here too, so parse them before arithmetic and expect null
         * when they were never set.
         */
        private String weight;
        private String height;

        public String getBirthday() {
            return birthday;
        }

        public String getHeadimg() {
            return headimg;
        }

        public String getHeight() {
            return height;
        }

        public String getIs_set_info() {
            return is_set_info;
        }

        public String getName() {
            return name;
        }

        public String getSex() {
            return sex;
        }

        public String getSub_id() {
            return sub_id;
        }

        public String getUid() {
            return uid;
        }

        public String getWeight() {
            return weight;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public void setHeadimg(String headimg) {
            this.headimg = headimg;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public void setIs_set_info(String is_set_info) {
            this.is_set_info = is_set_info;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public void setSub_id(String sub_id) {
            this.sub_id = sub_id;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        /**
         * Plain assignment with no check: a null or empty argument is stored as given and replaces
         * the previous value.
         */
        public void setWeight(String weight) {
            this.weight = weight;
        }
    }
}

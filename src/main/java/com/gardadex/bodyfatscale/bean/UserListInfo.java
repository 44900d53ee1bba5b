/*
 * Holds the family-member list reply. The status and error fields report the outcome, and list
 * gives one DataBean per member with sub_id, name, headimg, sex, birthday and height, all as
 * strings. Only getters exist, so values reach these objects through their private fields.
 */
package com.gardadex.bodyfatscale.bean;

import java.util.List;

/**
 * Family members of the account: status, error code and message, and the members in list, the
 * main account first.
 */
public class UserListInfo {

    private boolean status;
    private String error_code;
    private String error_msg;
    /**
     * Stays null if no list was set, so check before iterating.
     */
    private List<DataBean> list;

    public boolean isStatus() {
        return status;
    }

    public String getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public List<DataBean> getList() {
        return list;
    }

    public static class DataBean {

        private String sub_id;
        private String name;
        private String headimg;
        private String sex;
        private String birthday;
        /**
         * Height is text, so it must be parsed before any arithmetic.
         */
        private String height;

        public String getSub_id() {
            return sub_id;
        }

        public String getName() {
            return name;
        }

        public String getHeadimg() {
            return headimg;
        }

        public String getSex() {
            return sex;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getHeight() {
            return height;
        }
    }
}

/*
 * Holds a register reply as read-only fields. isStatus tells success, error_code and error_msg
 * describe a failure, and data carries the new account's uid and sub_id.
 */
package com.gardadex.bodyfatscale.bean;

/**
 * Register response: status, error code and message, and the new account's ids in data.
 */
public class RegisterInfo {

    private DataBean data;
    private boolean status;
    private String error_code;
    private String error_msg;

    public DataBean getData() {
        return data;
    }

    public boolean isStatus() {
        return status;
    }

    public String getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public static class DataBean {

        /**
         * Both ids are kept as text, not numbers.
         */
        private String sub_id;
        private String uid;

        public String getSub_id() {
            return sub_id;
        }

        public String getUid() {
            return uid;
        }
    }
}

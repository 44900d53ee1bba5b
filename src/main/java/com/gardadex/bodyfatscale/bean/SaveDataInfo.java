package com.gardadex.bodyfatscale.bean;

/**
 * Response to saving a measurement: status, error code and message, and the new record's id in
 * data.
 */
public class SaveDataInfo {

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

        private String insert_id;

        public String getInsert_id() {
            return insert_id;
        }
    }
}

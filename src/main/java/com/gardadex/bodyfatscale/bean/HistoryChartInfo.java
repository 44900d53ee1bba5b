package com.gardadex.bodyfatscale.bean;

/**
 * Chart response: status, error code and message, and the chart as an HTML string in data.str.
 */
public class HistoryChartInfo {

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

        private String str;

        public String getStr() {
            return str;
        }
    }
}

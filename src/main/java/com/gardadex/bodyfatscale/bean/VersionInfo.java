package com.gardadex.bodyfatscale.bean;

/**
 * Version response: status, error code and message, and the newest Android version in
 * data.android (number is the version code as text, url the download link).
 */
public class VersionInfo {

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

        private AndroidBean android;

        public AndroidBean getAndroid() {
            return android;
        }

        public static class AndroidBean {

            private String number;
            private String url;

            public String getNumber() {
                return number;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}

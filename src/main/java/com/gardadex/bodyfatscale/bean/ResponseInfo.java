package com.gardadex.bodyfatscale.bean;

/**
 * Plain server answer: status, error code and message only.
 */
public class ResponseInfo {

    private boolean status;
    private String error_code;
    private String error_msg;

    public boolean isStatus() {
        return status;
    }

    public String getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }
}

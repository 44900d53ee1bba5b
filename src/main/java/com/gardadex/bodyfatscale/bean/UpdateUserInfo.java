package com.gardadex.bodyfatscale.bean;

/**
 * Answer to adding, editing or switching a user: status, error code and message.
 */
public class UpdateUserInfo {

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

/*
 * Mutable holder for an int code, two strings, a boolean state and one nested SysdataBean. Each
 * getter returns its field and each setter overwrites it with no check, so a field never set keeps
 * the Java default: 0, false or null.
 */
package com.gardadex.bodyfatscale.bean;

public class AuthCodeInfo {

    private int code;
    private String error_id;
    private String msg;
    private boolean state;
    /**
     * Stays null until setSysdata is called, so check getSysdata() for null before reading
     * request_id or session_sign through it.
     */
    private SysdataBean sysdata;

    public int getCode() {
        return code;
    }

    public String getError_id() {
        return error_id;
    }

    public String getMsg() {
        return msg;
    }

    public SysdataBean getSysdata() {
        return sysdata;
    }

    public boolean isState() {
        return state;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setError_id(String error_id) {
        this.error_id = error_id;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public void setSysdata(SysdataBean sysdata) {
        this.sysdata = sysdata;
    }

    /**
     * Static nested class, so it can be built without an AuthCodeInfo instance. Its boolean getter
     * is isIs_sign because the field itself is named is_sign.
     */
    public static class SysdataBean {

        private String request_id;
        private boolean is_sign;
        private String session_sign;

        public String getRequest_id() {
            return request_id;
        }

        public String getSession_sign() {
            return session_sign;
        }

        public boolean isIs_sign() {
            return is_sign;
        }

        public void setIs_sign(boolean is_sign) {
            this.is_sign = is_sign;
        }

        public void setRequest_id(String request_id) {
            this.request_id = request_id;
        }

        public void setSession_sign(String session_sign) {
            this.session_sign = session_sign;
        }
    }
}

/*
 * Holds a boolean status, a string error code and message, an untyped list and a DataBean that
 * pairs a boolean is_login with a UserInfoBean of five String fields. A caller reads through
 * getData().getUserInfo() and then a field getter, and each step may return null when it was never
 * set.
 */
package com.gardadex.bodyfatscale.bean;

import java.util.List;

public class LoginStatusInfo {

    private DataBean data;
    private boolean status;
    private String error_code;
    private String error_msg;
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

        /**
         * Null until setUserInfo runs. Nothing in this class ties it to is_login, so is_login can
         * be true while userInfo is null.
         */
        private UserInfoBean userInfo;
        /**
         * A primitive boolean, so an unset value reads false. The getter is isIs_login because the
         * field name already begins with is_.
         */
        private boolean is_login;

        public UserInfoBean getUserInfo() {
            return userInfo;
        }

        public boolean isIs_login() {
            return is_login;
        }

        public void setIs_login(boolean is_login) {
            this.is_login = is_login;
        }

        public void setUserInfo(UserInfoBean userInfo) {
            this.userInfo = userInfo;
        }

        /**
         * The id field here is user_id, while LoginInfo.DataBean uses uid. The two classes share
         * no type, so converting between them means copying fields.
         */
        public static class UserInfoBean {

            private String user_id;
            private String name;
            private String master;
            private String headimg;
            /**
             * Held as a String like LoginInfo's is_set_info, so its value is compared as text and
             * is null until set.
             */
            private String is_set_info;

            public String getHeadimg() {
                return headimg;
            }

            public String getIs_set_info() {
                return is_set_info;
            }

            public String getMaster() {
                return master;
            }

            public String getName() {
                return name;
            }

            public String getUser_id() {
                return user_id;
            }

            public void setHeadimg(String headimg) {
                this.headimg = headimg;
            }

            public void setIs_set_info(String is_set_info) {
                this.is_set_info = is_set_info;
            }

            public void setMaster(String master) {
                this.master = master;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }
        }
    }
}

/*
 * Holds the current-user profile reply. The status and error fields report the outcome, and data
 * carries name, headimg, sex, birthday, height, weight, province and city. All values are strings,
 * so numeric ones need parsing by the reader.
 */
package com.gardadex.bodyfatscale.bean;

/**
 * Current user's profile: status, error code and message, and the profile in data. Every field is
 * a String; sex is "1" for man.
 */
public class UserMessageInfo {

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

        private String name;
        private String headimg;
        /**
         * Compare as text, for example "1".equals(getSex()), since the value is a String.
         */
        private String sex;
        private String birthday;
        private String height;
        /**
         * Weight is present here but not on the members in UserListInfo.
         */
        private String weight;
        private String province;
        private String city;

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

        public String getWeight() {
            return weight;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }
    }
}

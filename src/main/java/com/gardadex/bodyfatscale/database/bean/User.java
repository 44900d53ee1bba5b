/*
 * Maps an account to a row of the user table through ORMLite annotations. The generated l_user_id
 * is the local key, while s_uid and s_sub_id hold the server account and sub-account ids, the
 * latter being the same kind of value History rows carry in their s_sub_id column. Most text
 * columns declare a default, so a field left null at insert is stored as that default. Int columns
 * without one store 0 when unset, being Java primitives.
 */
package com.gardadex.bodyfatscale.database.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * User数据库表的实体类
 */
@DatabaseTable(tableName = "user")
public class User {
    //数据库的唯一id
    @DatabaseField(generatedId = true)
    private int l_user_id;//本地存储的用户id
    /**
     * A row inserted with this field null holds "-1" here, and the same holds for s_sub_id below.
     */
    @DatabaseField(columnName = "s_uid",defaultValue = "-1")
    private String s_uid;//服务器端的账号uid
    @DatabaseField(columnName = "s_sub_id",defaultValue = "-1")
    private String s_sub_id;//服务器端的子账号id
    @DatabaseField(columnName = "nick_name",defaultValue = "匿名用户")
    private String nickname;//昵称
    /**
     * The default is a placeholder text, not a real date; code parsing birthdays must allow for
     * it.
     */
    @DatabaseField(columnName = "birthday",defaultValue = "0000-00-00")
    private String birthday;//出生日期
    /**
     * Sex, height and weight are strings defaulting to "0", so an unset value reads back as the
     * text "0" after a round trip, not as null.
     */
    @DatabaseField(columnName = "sex",defaultValue = "0")
    private String sex;//性别
    @DatabaseField(columnName = "height",defaultValue = "0")
    private String height;//身高
    @DatabaseField(columnName = "weight",defaultValue = "0")
    private String weight;//体重
    @DatabaseField(columnName = "head_icon",defaultValue = "-1")
    private String head_icon;//头像地址
    /**
     * No declared default; as a primitive it is stored as 0 when never set, and now_sub_count
     * below behaves the same way.
     */
    @DatabaseField(columnName = "sub_count")
    private int sub_count;//账号下的子账号总数
    @DatabaseField(columnName = "now_sub_count")
    private int now_sub_count;//账号下的子账现有账号总数
    @DatabaseField(columnName = "phone")
    private String phone;//手机号码
    @DatabaseField(columnName = "register_time")
    private int register_time;//注册时间(时间戳)
    @DatabaseField(columnName = "is_on")
    private int is_on;//当前用户是否是使用状态
    @DatabaseField(columnName = "device_num")
    private int device_num;//添加的体脂秤设备数量(服务器)
    /**
     * Defaults to "1", so a row saved without setting it holds "1".
     */
    @DatabaseField(columnName = "master",defaultValue = "1")
    private String master; //主账号字段
    @DatabaseField(columnName = "salt")
    private int salt;// 注册时服务器返回的salt字段

    /**
     * Names no column of this class; among these constants only S_SUB_ID, SEX, HEIGHT and WEIGHT
     * match a columnName here, and User has no age field.
     */
    public static final String MAIN_S_SUB_ID ="main_s_sub_id";

    public static final String S_SUB_ID ="s_sub_id";
    public static final String SEX ="sex";
    public static final String HEIGHT ="height";
    public static final String AGE ="age";
    public static final String WEIGHT ="weight";

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getDevice_num() {
        return device_num;
    }

    public void setDevice_num(int device_num) {
        this.device_num = device_num;
    }

    public String getHead_icon() {
        return head_icon;
    }

    public void setHead_icon(String head_icon) {
        this.head_icon = head_icon;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public int getIs_on() {
        return is_on;
    }

    public void setIs_on(int is_on) {
        this.is_on = is_on;
    }

    public int getL_user_id() {
        return l_user_id;
    }

    public void setL_user_id(int l_user_id) {
        this.l_user_id = l_user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getNow_sub_count() {
        return now_sub_count;
    }

    public void setNow_sub_count(int now_sub_count) {
        this.now_sub_count = now_sub_count;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getRegister_time() {
        return register_time;
    }

    public void setRegister_time(int register_time) {
        this.register_time = register_time;
    }

    public String getS_sub_id() {
        return s_sub_id;
    }

    public void setS_sub_id(String s_sub_id) {
        this.s_sub_id = s_sub_id;
    }

    public String getS_uid() {
        return s_uid;
    }

    public void setS_uid(String s_uid) {
        this.s_uid = s_uid;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getSub_count() {
        return sub_count;
    }

    public void setSub_count(int sub_count) {
        this.sub_count = sub_count;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getMaster() {
        return master;
    }

    public void setMaster(String master) {
        this.master = master;
    }

    public int getSalt() {
        return salt;
    }

    public void setSalt(int salt) {
        this.salt = salt;
    }

}

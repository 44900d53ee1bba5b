/*
 * Holds a user's profile, body figures and unit preferences as a plain Serializable bean. It is
 * filled either by the all-field constructor or by the no-argument constructor plus setters.
 * Nothing here computes or checks values: bmi and the two status fields are stored as given, not
 * derived from height and weight.
 */
package com.gardadex.bodyfatscale.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Name:UserInfos
 * Description: 数据库模拟的用户信息类
 */

public class UserInfos implements Serializable
{
/**
 * Fixed at 1 so that serialized instances stay readable while the field set remains compatible; it
 * must change when a change to the fields breaks that.
 */
private static final long serialVersionUID = 1L;
private int id;          //id
private String name;     //姓名
private int sex;         //性别
private float age;       //年龄
private String birthday; //生日
private Bitmap headion;  //头像
private float height;    //身高
private float weight;    //体重
private float bmi;       //BMI
private int wei_status;  //体重状态
private int bmi_status;  //BMI状态
private String dataChartName;//报表名字
private String email;    //邮箱
private int syncflag;    //同步标记
private float mubiao;    //体重目标
private int weidanwei;   //体重单位
private int tdanwei;     //温度单位
/**
 * Leaves every number at 0 and every object field null until setters run.
 */
public UserInfos() {
super();
}

/**
 * Arguments are positional and several share a type, for example height, weight and bmi are
 * consecutive floats, so swapped values still compile; pass them in the order the fields are
 * declared.
 */
public UserInfos(int id, String name, int sex, float age, String birthday,
		Bitmap headion, float height, float weight, float bmi, int wei_status, int bmi_status,
		String dataChartName, String email, int syncflag, float mubiao,
		int weidanwei, int tdanwei) {
	super();
	this.id = id;
	this.name = name;
	this.sex = sex;
	this.age = age;
	this.birthday = birthday;
	this.headion = headion;
	this.height = height;
	this.weight = weight;
	this.bmi = bmi;
	this.wei_status = wei_status;
	this.bmi_status = bmi_status;
	this.dataChartName = dataChartName;
	this.email = email;
	this.syncflag = syncflag;
	this.mubiao = mubiao;
	this.weidanwei = weidanwei;
	this.tdanwei = tdanwei;
}



public float getAge() {
	return age;
}

public String getBirthday() {
	return birthday;
}

public float getBmi() {
	return bmi;
}

public int getBmi_status() {
	return bmi_status;
}

public String getDataChartName() {
	return dataChartName;
}

public String getEmail() {
	return email;
}

public Bitmap getHeadion() {
	return headion;
}

public float getHeight() {
	return height;
}

public int getId() {
	return id;
}

public float getMubiao() {
	return mubiao;
}

public String getName() {
	return name;
}

public int getSex() {
	return sex;
}

public int getSyncflag() {
	return syncflag;
}

public int getTdanwei() {
	return tdanwei;
}

public int getWei_status() {
	return wei_status;
}

public int getWeidanwei() {
	return weidanwei;
}

public float getWeight() {
	return weight;
}

public void setAge(float age) {
	this.age = age;
}

public void setBirthday(String birthday) {
	this.birthday = birthday;
}

public void setBmi(float bmi) {
	this.bmi = bmi;
}

public void setBmi_status(int bmi_status) {
	this.bmi_status = bmi_status;
}

public void setDataChartName(String dataChartName) {
	this.dataChartName = dataChartName;
}

public void setEmail(String email) {
	this.email = email;
}

public void setHeadion(Bitmap headion) {
	this.headion = headion;
}

public void setHeight(float height) {
	this.height = height;
}

public void setId(int id) {
	this.id = id;
}

public void setMubiao(float mubiao) {
	this.mubiao = mubiao;
}

public void setName(String name) {
	this.name = name;
}

public void setSex(int sex) {
	this.sex = sex;
}

public void setSyncflag(int syncflag) {
	this.syncflag = syncflag;
}

public void setTdanwei(int tdanwei) {
	this.tdanwei = tdanwei;
}

public void setWei_status(int wei_status) {
	this.wei_status = wei_status;
}

public void setWeidanwei(int weidanwei) {
	this.weidanwei = weidanwei;
}

public void setWeight(float weight) {
	this.weight = weight;
}

@Override
public String toString() {
	// Prints only id, sex, age and height; name, email, weight and the other fields are left out.
	return "UserInfos [id=" + id + ", sex=" + sex + ", age=" + age
			+ ", height=" + height + "]";
}




}

/*
 * Receives what WBYService forwards from its manager: body fat readings with status and manual
 * flag, ADC values, the user profile, AicareWei data and result strings.
 */
package com.gardadex.bodyfatscale.interf;

import com.gardadex.bodyfatscale.entity.AicareWei;
import com.gardadex.bodyfatscale.entity.BodyFatData;
import com.gardadex.bodyfatscale.entity.UserInfos;

public interface OnBodyFatDataListener {
    void getBodyFatData(byte status, int manual, BodyFatData bodyFatData);
    void getADC(double adc);
    void setUserInfos(UserInfos userInfos);
    void getResult(String result);
    void getAicareWei(AicareWei mAicareWei);
}

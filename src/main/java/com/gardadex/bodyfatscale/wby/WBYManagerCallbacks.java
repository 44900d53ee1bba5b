/*
 * Callbacks a WBYManager uses to reach its service: on top of the generic BLE callbacks, it pulls
 * the user profile and pushes readings, ADC values, AicareWei data and result strings.
 */
package com.gardadex.bodyfatscale.wby;

import com.gardadex.bodyfatscale.bleprofile.BleManagerCallbacks;
import com.gardadex.bodyfatscale.entity.AicareWei;
import com.gardadex.bodyfatscale.entity.BodyFatData;
import com.gardadex.bodyfatscale.entity.UserInfos;

public interface WBYManagerCallbacks extends BleManagerCallbacks {
    UserInfos getUserInfo();

    void setBodyFatData(final byte status , final int manual, final BodyFatData bodyFatData);
    void setADC(double adc);
    void setAicareWei(AicareWei mAicareWei);
    void setResult(String result);
}

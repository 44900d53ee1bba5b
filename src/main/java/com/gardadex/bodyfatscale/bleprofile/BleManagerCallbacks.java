/*
 * Events a BleManager raises during a connection; BleProfileService implements them to track state
 * and forward errors.
 */
package com.gardadex.bodyfatscale.bleprofile;

/**
 * BleManager 报告连接状态的回调。
 */
public interface BleManagerCallbacks {

    void onDeviceConnected();

    void onDeviceDisconnected();

    void onError(String message, int errorCode);

    void onBonded();

    void onBondingRequired();
}

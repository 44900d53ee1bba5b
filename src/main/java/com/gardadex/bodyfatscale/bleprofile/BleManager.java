package com.gardadex.bodyfatscale.bleprofile;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * 一条 GATT 连接的管理者，由 BleProfileService 持有；连接中的事件交给 E。
 */
public interface BleManager<E extends BleManagerCallbacks> {

    void setGattCallbacks(E callbacks);

    void connect(Context context, BluetoothDevice device);

    void disconnect();

    /**
     * 释放 BluetoothGatt，下一次 connect 重新发现服务。
     */
    void closeBluetoothGatt();
}

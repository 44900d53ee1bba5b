/*
 * Plain value holder for one Bluetooth scan result, keeping the name, signal strength and bonded
 * flag next to the device.
 */
package com.gardadex.bodyfatscale.scan;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描到的设备及其名称、信号强度和绑定状态。
 */
public class ExtendedBluetoothDevice {
    public BluetoothDevice device;
    public String name;
    /**
     * RSSI as reported by the scan, in dBm, so values are usually negative.
     */
    public int rssi;
    public boolean isBonded;

    public ExtendedBluetoothDevice(BluetoothDevice device, String name, int rssi, boolean isBonded) {
        this.device = device;
        this.name = name;
        this.rssi = rssi;
        this.isBonded = isBonded;
    }
}

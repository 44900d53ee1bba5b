package com.gardadex.bodyfatscale.activity;

import android.bluetooth.BluetoothDevice;

/**
 * Runnable calling SearchDeviceActivity with device first, then value, the reverse of constructor
 * order; keep that order when editing.
 */
final class SearchDeviceActivityLambda3 implements Runnable {
    private final int value;
    private final Object activity;
    private final Object device;

    public SearchDeviceActivityLambda3(int value, Object activity, Object device) {
        this.value = value;
        this.activity = activity;
        this.device = device;
    }

    @Override
    public final void run() {
        ((SearchDeviceActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_SearchDeviceActivity_13351((BluetoothDevice) this.device, this.value);
    }
}

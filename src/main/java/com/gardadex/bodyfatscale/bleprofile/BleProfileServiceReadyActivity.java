/*
 * Base class for screens that work with the scale. onCreate registers a Bluetooth state receiver
 * and, unless isNeedAutoTryBind returns false, binds WBYService; once bound, one ServiceListener
 * becomes the service's connect, data and error listener. Every service event is posted to the
 * main thread and dropped there if mBinder has become null, so subclass callbacks fire only while
 * bound. Scanning is separate: startScan passes advertisements that ParseData recognizes to
 * getAicareDevice, and startConnect asks the service to connect through a start intent.
 */
package com.gardadex.bodyfatscale.bleprofile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;

import com.gardadex.bodyfatscale.entity.AicareWei;
import com.gardadex.bodyfatscale.entity.BodyFatData;
import com.gardadex.bodyfatscale.entity.UserInfos;
import com.gardadex.bodyfatscale.interf.OnBodyFatDataListener;
import com.gardadex.bodyfatscale.wby.WBYService;
import com.gardadex.common.Logger;
import com.gardadex.common.Utils.AicareBleConfig;
import com.gardadex.common.Utils.ParseData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 与秤打交道的界面的基类：绑定 WBYService，扫描秤，连接，并把服务报告的连接状态和测量结果
 * 在主线程交给子类。状态：1 已连接，0 已断开，3 秤已使能、可以同步用户。
 */
public abstract class BleProfileServiceReadyActivity extends AppCompatActivity {
    private static final String TAG = "BleProfileServiceReadyActivity";

    /**
     * Non-null only from onServiceConnected until unbinding or loss of the service; every posted
     * callback checks it, so events arriving after unbinding are discarded.
     */
    private WBYService.WBYBinder mBinder;
    /**
     * Records whether bindService succeeded, so tryUnBindService unbinds only a real binding and
     * never twice.
     */
    private boolean mBound = false;
    /**
     * True only while a scan started by startScan is running, so stopScan never stops a scan it
     * did not start.
     */
    private boolean mScanning = false;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBinder = (WBYService.WBYBinder) service;
            WBYService wbyService = mBinder.getService();
            // The listeners are set before onServiceBinded, so anything the subclass triggers from
            // that hook already reports back here.
            wbyService.setDeviceConnectListener(mServiceListener);
            wbyService.setOnBodyFatDataListener(mServiceListener);
            wbyService.setOnErrorListener(mServiceListener);
            onServiceBinded(mBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service's process dies; the binding itself stays registered, so
            // mBound is left true.
            mBinder = null;
            onServiceUnbinded();
        }
    };

    private final ServiceListener mServiceListener = new ServiceListener();

    /**
     * 服务的监听者。服务只记最后绑定的界面，解绑后这里收到的事件不再交给子类。
     */
    private class ServiceListener implements WBYService.DeviceConnectListener, OnBodyFatDataListener,
            BleProfileService.OnErrorListener {

        @Override
        public void onDeviceConnected() {
            postState(1);
        }

        @Override
        public void onDeviceDisconnected() {
            postState(0);
        }

        /**
         * 秤已使能，WBYManager 正向服务索取用户
         */
        @Override
        public void setUserInfos(UserInfos userInfos) {
            postState(3);
        }

        @Override
        public void onError(final String message, final int errorCode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked when the task runs rather than when it is posted, because unbinding
                    // can happen in between.
                    if (mBinder != null) {
                        BleProfileServiceReadyActivity.this.onError(message, errorCode);
                    }
                }
            });
        }

        @Override
        public void getBodyFatData(byte status, final int manual, final BodyFatData bodyFatData) {
            // Read once into a local, so the user lookup below uses the same binder even if
            // unbinding clears mBinder meanwhile.
            final WBYService.WBYBinder binder = mBinder;
            if (binder == null) {
                return;
            }
            // Any manual value other than 0x01, 0x02 or 0x03 is ignored.
            if (manual == 0x01 || manual == 0x02) {
                // 称重中（0x01 变化，0x02 稳定）：新的一次称量，结果还没有时间
                bodyFatData.setTime(null);
                // Only the weight and the adc come from the frame; the other constructor arguments
                // are left null or zero.
                final AicareWei weightData = new AicareWei(null, bodyFatData.getWeight(), 0, bodyFatData.getAdc(), 0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mBinder != null) {
                            onGetWeightData(weightData);
                        }
                    }
                });
            } else if (manual == 0x03) {
                // 测量结束。实时结果补上时间和秤计算所用的用户资料，历史记录自带时间
                if (bodyFatData.getTime() == null) {
                    UserInfos user = binder.getUser();
                    bodyFatData.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
                    bodyFatData.setSex(user.getSex());
                    // If the profile holds fractional values, the cast truncates them, so a height
                    // of 172.9 becomes 172.
                    bodyFatData.setHeight((int) user.getHeight());
                    bodyFatData.setAge((int) user.getAge());
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mBinder != null) {
                            onGetFatData(true, bodyFatData);
                        }
                    }
                });
            }
        }

        @Override
        public void getResult(final String result) {
            // A null status means the text is not a known setting reply, and the text is then
            // passed on as it is.
            final AicareBleConfig.SettingStatus settingStatus = AicareBleConfig.SettingStatus.getStatus(result);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mBinder == null) {
                        return;
                    }
                    if (settingStatus != null) {
                        onGetSettingStatus(settingStatus);
                    } else {
                        // 协议层只给出结果文字，没有结果码
                        onGetResult(0, result);
                    }
                }
            });
        }

        @Override
        public void getADC(double adc) {
            // 阻抗已记在 BodyFatData 里
        }

        @Override
        public void getAicareWei(AicareWei mAicareWei) {
            // 秤上存的历史体重，界面不用
        }

        /**
         * The address is read on the main thread at delivery time, so it is the binder's current
         * address rather than the one when the event fired.
         */
        private void postState(final int state) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mBinder != null) {
                        onStateChanged(mBinder.getDeviceAddress(), state);
                    }
                }
            });
        }
    }

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // 广播数据里带有 Aicare 或 JD 标识的才是秤
            if (ParseData.getDeviceType(scanRecord) != 0) {
                getAicareDevice(device, rssi);
            }
        }
    };

    private final BroadcastReceiver mBluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the switch to STATE_ON is acted on; turning off and intermediate states are
            // ignored.
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                bluetoothStateOn();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before onInitialize and binding, so no state change is missed; it is
        // unregistered in onDestroy.
        registerReceiver(mBluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        onInitialize();
        // Subclasses that return false get no service events until they call tryBindService
        // themselves.
        if (isNeedAutoTryBind()) {
            tryBindService();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBluetoothStateReceiver);
        stopScan();
        // Unbinding does not stop a service that startConnect has started, so the scale connection
        // outlives this screen.
        tryUnBindService();
    }

    protected void onInitialize() {
    }

    /**
     * 是否在 onCreate 里自动绑定服务
     */
    protected boolean isNeedAutoTryBind() {
        return true;
    }

    protected void tryBindService() {
        // BIND_AUTO_CREATE creates the service if needed; if the call returns false, mBound stays
        // false and no connection callback follows.
        mBound = bindService(new Intent(this, WBYService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    protected void tryUnBindService() {
        if (mBound) {
            mBound = false;
            unbindService(mServiceConnection);
        }
        // onServiceDisconnected is not called on a normal unbind, so the subclass is told here.
        // Clearing mBinder first makes every queued callback drop its event.
        if (mBinder != null) {
            mBinder = null;
            onServiceUnbinded();
        }
    }

    /**
     * 让服务连接到 address
     */
    protected void startConnect(String address) {
        Intent intent = new Intent(this, WBYService.class);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, address);
        // The address travels as an extra to onStartCommand, which closes any existing connection
        // before connecting.
        startService(intent);
    }

    protected boolean isDeviceConnected() {
        return mBinder != null && mBinder.isConnected();
    }

    protected void startScan() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        if (adapter != null) {
            mScanning = adapter.startLeScan(mLeScanCallback);
        }
    }

    protected void stopScan() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        if (mScanning && adapter != null) {
            adapter.stopLeScan(mLeScanCallback);
        }
        mScanning = false;
    }

    private BluetoothAdapter getBluetoothAdapter() {
        return ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * 蓝牙已打开
     */
    protected void bluetoothStateOn() {
        Logger.d(TAG, "bluetoothStateOn");
    }

    protected abstract boolean isBLEEnabled();

    protected abstract void showBLEDialog();

    protected abstract void onServiceBinded(WBYService.WBYBinder binder);

    protected abstract void onServiceUnbinded();

    /**
     * 扫描到的秤
     */
    protected abstract void getAicareDevice(BluetoothDevice device, int rssi);

    public void onStateChanged(String deviceAddress, int state) {
        Logger.d(TAG, "onStateChanged " + deviceAddress + " " + state);
    }

    public abstract void onError(String message, int errorCode);

    /**
     * 称重中的实时体重
     */
    public abstract void onGetWeightData(AicareWei weightData);

    /**
     * 测量结束的体脂数据
     */
    public abstract void onGetFatData(boolean fatDataFinish, BodyFatData bodyFatData);

    public abstract void onGetSettingStatus(AicareBleConfig.SettingStatus settingStatus);

    public abstract void onGetResult(int result, String resultMsg);
}

/*
 * Keeps one scale connection inside a service. onCreate asks the subclass for its BleManager and
 * registers itself as that manager's callback target. Each start intent that carries
 * EXTRA_DEVICE_ADDRESS closes any old GATT and connects to that address. The manager's callbacks
 * then set mConnected and relay errors to the single registered OnErrorListener, while bound
 * clients use LocalBinder to read the state and address or to disconnect.
 */
package com.gardadex.bodyfatscale.bleprofile;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.gardadex.common.Logger;

/**
 * 持有一条秤的连接的服务：由 startService(带 EXTRA_DEVICE_ADDRESS) 连接到指定地址，
 * 界面绑定后通过 LocalBinder 查询连接状态、地址或断开连接。
 */
public abstract class BleProfileService extends Service implements BleManagerCallbacks {
    private static final String TAG = "BleProfileService";

    /**
     * 要连接的设备地址
     */
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private BleManager<BleManagerCallbacks> mBleManager;
    /**
     * Set only by onDeviceConnected and cleared on disconnect and at the start of each connect, so
     * it reads false while a connection is still pending.
     */
    private boolean mConnected;
    private String mDeviceAddress;
    private OnErrorListener mErrorListener;

    /**
     * 连接出错时通知绑定的界面
     */
    public interface OnErrorListener {
        void onError(String message, int errorCode);
    }

    public class LocalBinder extends Binder {

        public void disconnect() {
            mBleManager.disconnect();
        }

        public boolean isConnected() {
            return mConnected;
        }

        public String getDeviceAddress() {
            return mDeviceAddress;
        }
    }

    protected abstract BleManager<? extends BleManagerCallbacks> initializeManager();

    protected abstract LocalBinder getBinder();

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate() {
        super.onCreate();
        // 子类的管理者接收子类自己的回调接口，子类本身就实现了它
        mBleManager = (BleManager<BleManagerCallbacks>) initializeManager();
        // Must be in place before any start command, since connect and every callback go through
        // mBleManager.
        mBleManager.setGattCallbacks(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // 再次绑定时走 onRebind
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without the extra, leaves the current connection untouched.
        String address = intent == null ? null : intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
        if (address != null) {
            connect(address);
        }
        // If the system kills the service, it is not recreated just to receive a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBleManager.closeBluetoothGatt();
    }

    /**
     * 丢弃原有连接，连接到 address
     */
    private void connect(String address) {
        Logger.i(TAG, "connect " + address);
        // Closing first discards the previous GATT, so a second start with a new address replaces
        // the connection rather than adding one.
        mBleManager.closeBluetoothGatt();
        mConnected = false;
        mDeviceAddress = address;
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // getRemoteDevice throws IllegalArgumentException for a malformed address.
        BluetoothDevice device = adapter.getRemoteDevice(address);
        mBleManager.connect(this, device);
    }

    protected boolean isConnected() {
        return mConnected;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    @Override
    public void onDeviceConnected() {
        mConnected = true;
    }

    @Override
    public void onDeviceDisconnected() {
        mConnected = false;
        // The GATT is released on every disconnect, so the next connect discovers services again.
        mBleManager.closeBluetoothGatt();
    }

    @Override
    public void onError(String message, int errorCode) {
        Logger.e(TAG, "onError " + message + " (" + errorCode + ")");
        // Only the most recently set listener receives errors; with none set, errors are only
        // logged.
        if (mErrorListener != null) {
            mErrorListener.onError(message, errorCode);
        }
    }

    @Override
    public void onBonded() {
        Logger.i(TAG, "onBonded");
    }

    @Override
    public void onBondingRequired() {
        Logger.i(TAG, "onBondingRequired");
    }
}

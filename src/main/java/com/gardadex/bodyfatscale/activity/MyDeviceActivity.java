/*
 * Shows the scale address saved as bound, reconnects to it on request and unbinds it. The saved
 * address is read from SPUtils at start, and tapping its label starts a scan. getAicareDevice
 * connects only to a scan result that matches that address. Connection states reach onStateChanged
 * on the UI thread: state 1 saves the address and marks the screen bound, state 3 sends the user
 * profile, and state 0 marks it unbound. onGetSettingStatus then sends the unit or retries the
 * profile. A main-looper handler closes the loading dialog 1.5 s after a scan begins, unless a
 * successful connection removes that message first.
 */
package com.gardadex.bodyfatscale.activity;

import com.gardadex.bodyfatscale.bleprofile.BleProfileServiceReadyActivity;
import com.gardadex.bodyfatscale.entity.BodyFatData;
import com.gardadex.bodyfatscale.entity.UserInfos;
import com.gardadex.bodyfatscale.entity.AicareWei;
import com.gardadex.common.Utils.AicareBleConfig;
import com.gardadex.bodyfatscale.wby.WBYService;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardadex.bodyfatscale.R;
import com.gardadex.bodyfatscale.widget.LoadingDialog;
import com.gardadex.common.Logger;
import com.gardadex.common.Utils.DensityUtil;
import com.gardadex.common.Utils.SPUtils;
import com.gardadex.common.Utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class MyDeviceActivity extends BleProfileServiceReadyActivity implements View.OnClickListener {
    private static final String TAG = MyDeviceActivity.class.getSimpleName();
    private ImageView mUnBandDeviceImage;
    private TextView mIsBandedTv;
    private TextView mBandedDeviceTv;
    private Context mContext;
    private LoadingDialog mDialog;
    //是否正在连接中
    private boolean mIsTryToConnecting = false;
    /**
     * Service binder, set in onServiceBinded and set back to null in onServiceUnbinded, so it is
     * null between an unbind and the next bind.
     */
    private WBYService.WBYBinder binder;
    /**
     * Address of the bound scale, where null or an empty string means none; it is loaded at init,
     * replaced on a successful connect and cleared on unbind.
     */
    private String mBindDeviceAddress;

    private int mSyncUserInfoTryTime = 0; //尝试同步用户信息的次数
    /**
     * Main-looper handler created in onInitialize and set to null in onDestroy; the only message
     * it carries is the connect timeout.
     */
    private Handler mHandler;
    private static final int MSG_CONNECT_TIME_OUT = 1;

    @Override
    protected void bluetoothStateOn() {
        super.bluetoothStateOn();
        // Turning Bluetooth on makes the activity try again to bind to the scale service.
        tryBindService();
    }


    /**
     * 只连接已绑定地址的设备
     */
    @Override
    protected void getAicareDevice(BluetoothDevice device, int rssi) {
        // Results from other devices are ignored, and a null saved address never matches because
        // equals is called on the scanned address.
        if (device.getAddress().equals(mBindDeviceAddress)) {
            startConnect(device.getAddress());
        }
    }

    /**
     * 状态栏高度
     */
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimension by name; an id of 0 means it was not found, so 0 is
        // returned.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 调整相关布局的高度适配
     */
    private void changeLayoutHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 打开 contentView fitsSystemWindows
            ViewGroup decorView = (ViewGroup) this.getWindow().getDecorView();
            ViewGroup contentView = decorView.findViewById(android.R.id.content);
            // The first child of the content frame gets fitsSystemWindows, so its content is
            // padded below the translucent status bar that setTranslucentStatus turns on.
            contentView.getChildAt(0).setFitsSystemWindows(true);

            //添加一个和status_bar一样高的View
            View statusBarView = new View(this);
            // When the status bar height reads as 0, the spacer falls back to 20 dp converted to
            // pixels.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight() == 0 ? DensityUtil.dip2px(mContext, 20) : getStatusBarHeight());
            lp.gravity = Gravity.TOP;
            statusBarView.setLayoutParams(lp);
            decorView.addView(statusBarView);
        }
    }

    protected void initDataAndParams() {
        mDialog = new LoadingDialog(mContext);
        // mContext must already be set, which onInitialize does before calling this, because the
        // dialog is built from it.
        mBindDeviceAddress = SPUtils.getBandedDeviceAddress();
    }


    protected void initViewsAndEvent() {
        ImageView leftIc = (ImageView) findViewById(R.id.imgv_top_bar_left_ic);
        leftIc.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(R.string.my_device);

        TextView searchDeviceTv = (TextView) findViewById(R.id.tv_search_device);
        searchDeviceTv.setOnClickListener(this);
        mIsBandedTv = (TextView) findViewById(R.id.tv_is_banded);
        mBandedDeviceTv = (TextView) findViewById(R.id.tv_banded_device);
        mBandedDeviceTv.setOnClickListener(this);
        mUnBandDeviceImage = (ImageView) findViewById(R.id.imgv_unband_device);
        mUnBandDeviceImage.setOnClickListener(this);

        // The screen always starts as unbound; onServiceBinded or a state 1 callback switches it
        // to bound once a connection exists.
        mUnBandDeviceImage.setVisibility(View.GONE);
        mIsBandedTv.setText("未绑定");

        // The address label shows the saved address, or stays blank when none is stored.
        if (TextUtils.isEmpty(mBindDeviceAddress)) {
            mBandedDeviceTv.setText("");
        } else {
            mBandedDeviceTv.setText(mBindDeviceAddress);
        }
    }

    @Override
    protected boolean isBLEEnabled() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        // A device with no Bluetooth adapter counts as disabled.
        return adapter != null ? adapter.isEnabled() : false;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.imgv_top_bar_left_ic: // 返回键
                finish();
                break;
            case R.id.tv_search_device: // 搜索设备
                if (!isBLEEnabled()) {
                    showBLEDialog();
                    return;
                }
                // && binds tighter than ||, so search is blocked when the binder reports a
                // connection or when the label already reads bound.
                if (binder != null && binder.isConnected() || mIsBandedTv.getText().toString().equals("已绑定")) {
                    ToastUtil.show(mContext, "当前设备已连接，请先断开连接,再搜索");
                    return;
                }
                intent = new Intent(MyDeviceActivity.this, SearchDeviceActivity.class);
                startActivity(intent);
                // This screen closes after the search screen is launched.
                finish();
                break;

            case R.id.tv_banded_device: // 已绑定设备
                if (!isBLEEnabled()) {
                    showBLEDialog();
                    return;
                }
                connectDevice();
                break;
            case R.id.imgv_unband_device: //解绑设备
                if (mBandedDeviceTv.getText().toString().equals("未绑定")) {
                    return;
                }
                disconnectDevice();
                break;
        }
    }

    /**
     * 点击已绑定设备,连接绑定的设备
     */
    private void connectDevice() {
        // With no saved address there is nothing to scan for.
        if (mBindDeviceAddress == null || mBindDeviceAddress.equals("")) {
            return;
        }
        if (binder != null && binder.isConnected()) {
            String address = binder.getDeviceAddress();
            // A connection to a different address falls through, and a new scan starts for the
            // saved one.
            if (address.equals(mBindDeviceAddress)) {
                ToastUtil.show(mContext, "设备已连接");
                return;
            }
        }

        // This flag is read by the dialog's dismiss listener below.
        mIsTryToConnecting = true;
        startScan();
        //1.5s 后取消扫描(若超过1.5s未连接上停止查找)
        mHandler.sendEmptyMessageDelayed(MSG_CONNECT_TIME_OUT, 1500);
        mDialog.setMessage("连接设备中...");
        // Dismissing the dialog, whether by timeout, by error or by the user, stops the scan if no
        // connection was made; a null binder skips stopScan.
        mDialog.setOnDismissListener(dialogInterface -> {
            if (mIsTryToConnecting && binder != null && !binder.isConnected()) {
                stopScan();
            }
        });
        mDialog.show();
    }

    /**
     * 解绑设备,断开连接
     */
    private void disconnectDevice() {
        // The saved address is cleared both in storage and in memory, so a later scan result can
        // no longer match in getAicareDevice and reconnect.
        SPUtils.setBandedDeviceAddress("");
        mBindDeviceAddress = "";
        mUnBandDeviceImage.setVisibility(View.GONE);
        mIsBandedTv.setText("未绑定");
        if (binder != null) {
            binder.disconnect();
        }
        // The toast is shown even when no binder is bound.
        ToastUtil.show(mContext, "解绑设备，断开连接完成");
    }

    /**
     * 连接设备成功以及已绑定的设备连接成功做相同的处理
     */
    private void doConnectionSuccess() {
        mUnBandDeviceImage.setVisibility(View.VISIBLE);
        mIsBandedTv.setText("已绑定");
        // The address comes from the binder, so whichever device connected becomes the saved bound
        // device.
        mBindDeviceAddress = binder.getDeviceAddress();
        SPUtils.setBandedDeviceAddress(mBindDeviceAddress);
        // Removing the pending timeout stops the handler from acting later; the dialog is closed
        // directly here instead.
        mHandler.removeMessages(MSG_CONNECT_TIME_OUT);
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Passing null removes every pending message, including a scheduled timeout, so none
            // runs after destruction.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    public void onError(String err, int type) {
        // Dismissing also fires the dismiss listener set in connectDevice, which may stop an
        // ongoing scan.
        mDialog.dismiss();
        ToastUtil.show(MyDeviceActivity.this, err + "连接设备失败");
    }

    @Override
    public void onGetFatData(boolean isElec, BodyFatData fatData) {
        // do nothing
    }

    @Override
    public void onGetResult(int method, String response) {
        //do nothing
    }

    @Override
    public void onGetSettingStatus(AicareBleConfig.SettingStatus settingStatus) {
        Logger.d(TAG, "");
        switch (settingStatus) {
            case SET_USER_SUCCESS:
                binder.syncUnit((byte) 0); //同步用户信息成功后,同步单位帧
                Logger.d(TAG, "同步用户信息成功");
                break;
            case SET_USER_FAILED:
                mSyncUserInfoTryTime++;
                // The counter counts failures and is reset when a connection starts its sync.
                // Failures one and two resync, failure three gives up, so there are at most three
                // syncs per connection.
                if (mSyncUserInfoTryTime < 3) {
                    syncData();// 重新同步用户信息,最多尝试3次
                } else {
                    ToastUtil.show(this, "同步用户失败，请再次绑定");

                    // After the third failure the scale is disconnected and the view shows
                    // unbound, but the saved address in SPUtils is kept.
                    if (binder != null && binder.isConnected()) {
                        binder.disconnect();
                    }
                    mUnBandDeviceImage.setVisibility(View.GONE);
                    mIsBandedTv.setText("未绑定");
                }
                Logger.d(TAG, "同步用户失败");
                break;
            default:
                break;
        }
    }

    @Override
    public void onGetWeightData(AicareWei weightData) {
        //do nothing
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
        mContext = this;
        // The handler is created before the data, the layout and the views, so it exists before
        // any connect attempt can post the timeout.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_CONNECT_TIME_OUT:
                        // The timeout only closes the dialog; the scan is stopped by the dialog's
                        // dismiss listener.
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Order matters: the dialog and saved address are prepared before the layout, and the
        // layout is set before changeLayoutHeight and the view lookups, which read
        // mBindDeviceAddress.
        initDataAndParams();
        setTranslucentStatus(true);
        setContentView(setContentView());
        changeLayoutHeight();
        initViewsAndEvent();
    }

    /**
     * 沉浸式状态栏（支持4.4以上版本）
     */
    private void setTranslucentStatus(boolean on) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                // Only the translucent-status bit is set or cleared, so other window flags keep
                // their values.
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            win.setAttributes(winParams);
        }
    }

    protected int setContentView() {
        return R.layout.activity_my_device;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Analytics session tracking is paired with the call in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onServiceBinded(WBYService.WBYBinder binder) {
        Logger.d(TAG, "binder is connected:" + binder.getDeviceAddress());
        this.binder = binder;
        // The UI is marked bound only while a scale is connected.
        mUnBandDeviceImage.setVisibility(binder.isConnected() ? View.VISIBLE : View.GONE);
        mIsBandedTv.setText(binder.isConnected() ? "已绑定" : "未绑定");
    }

    @Override
    protected void onServiceUnbinded() {
        Logger.d(TAG, "binder is disconnected");
        binder = null;
        mUnBandDeviceImage.setVisibility(View.GONE);
        mIsBandedTv.setText("未绑定");
    }

    @Override
    public void onStateChanged(String address, int state) {
        super.onStateChanged(address, state);
        // All view and dialog work for a state change is posted to the UI thread.
        runOnUiThread(() -> {
            switch (state) {
                // The log texts give the codes: 1 is connected, 3 is enabled and ready to sync,
                // and 0 is disconnected; any other code is only logged.
                case 1:
                    Logger.d(TAG, "onStateChanged: 连接设备成功");
                    doConnectionSuccess();
                    break;
                case 3:
                    Logger.d(TAG, "onStateChanged: 使能成功,开始同步");
                    mSyncUserInfoTryTime = 0;
                    if (binder != null) {
                        syncData();
                    }
                    break;
                case 0:
                    Logger.d(TAG, "onStateChanged: 连接已断开");
                    mUnBandDeviceImage.setVisibility(View.GONE);
                    mIsBandedTv.setText("未绑定");
                    break;
                default:
                    Logger.d(TAG, "onStateChanged: deviceAddress:" + address + "   state:" + state);
                    break;
            }

        });
    }

    @Override
    protected void showBLEDialog() {
        // Opens the system prompt that asks the user to turn Bluetooth on.
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivity(intent);
    }


    /**
     * 同步用户信息
     */
    private void syncData() {
        // Each field keeps its preset value if reading the stored string fails or parseInt rejects
        // it.
        int age = 25;
        try {
            age = Integer.parseInt((String) SPUtils.getParam("user_config", mContext, "age", "20"));
        } catch (Exception ignored) {
        }

        int sex = 1;
        try {
            sex = Integer.parseInt((String) SPUtils.getParam("user_config", mContext, "sex", "1"));
        } catch (Exception ignored) {
        }
        // A stored sex of 0 is sent as 2, so stored "0" becomes 2 while stored "1" stays 1.
        if (sex == 0) {
            sex = 2;
        }

        int high = 170;
        try {
            high = Integer.parseInt((String) SPUtils.getParam("user_config", mContext, "height", "170"));
        } catch (Exception ignored) {
        }

        UserInfos user = new UserInfos();
        // The stored profile is always sent as user id 1.
        user.setId(1);
        user.setSex(sex);
        user.setAge(age);
        user.setHeight(high);
        // A SET_USER_FAILED report in onGetSettingStatus calls this method again.
        binder.syncUser(user);
    }

}

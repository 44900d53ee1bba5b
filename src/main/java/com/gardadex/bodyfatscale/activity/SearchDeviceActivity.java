/*
 * Scans for nearby scales over Bluetooth LE, lists each new address once, and binds the device the
 * user taps as the saved scale. A scan starts when the screen opens or when the again text is
 * tapped. It first passes a chain of checks: runtime permissions, then Bluetooth on, then, from
 * Android 6.0, location on. autoScan then starts it and posts a 10 s stop message to a main-looper
 * Handler. Tapping a row stores chooseAddress, shows a progress dialog and arms a 15 s connect
 * timeout; a later state 3 from the service starts a user sync. A sync success on the chosen
 * address saves it and closes the screen, while wrong-device links, sync failures and timeouts are
 * retried up to fixed counts that each tap resets.
 */
package com.gardadex.bodyfatscale.activity;

import com.gardadex.bodyfatscale.bleprofile.BleProfileServiceReadyActivity;
import com.gardadex.bodyfatscale.entity.BodyFatData;
import com.gardadex.bodyfatscale.entity.UserInfos;
import com.gardadex.bodyfatscale.entity.AicareWei;
import com.gardadex.common.Utils.AicareBleConfig;
import com.gardadex.bodyfatscale.wby.WBYService;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardadex.bodyfatscale.R;
import com.gardadex.bodyfatscale.adapter.abslistview.CommonAdapter;
import com.gardadex.bodyfatscale.adapter.abslistview.ViewHolder;
import com.gardadex.bodyfatscale.scan.ExtendedBluetoothDevice;
import com.gardadex.bodyfatscale.widget.LoadingDialog;
import com.gardadex.common.Logger;
import com.gardadex.common.Utils.DensityUtil;
import com.gardadex.common.Utils.SPUtils;
import com.gardadex.common.Utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The base class does the scanning, connecting and binding; this class reacts to its callbacks.
 * onGetSettingStatus, onStateChanged and getAicareDevice move their work to the UI thread with
 * runOnUiThread, where the Handler's messages also run.
 */
@SuppressWarnings("FieldCanBeLocal")
public class SearchDeviceActivity extends BleProfileServiceReadyActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, EasyPermissions.PermissionCallbacks {

    private static final String TAG = "SearchDeviceActivity";

    /**
     * Found devices in order of first sighting. This list object is handed to mDeviceAdapter, so
     * the rows change only when it is added to and notifyDataSetChanged is called. Nothing here
     * ever removes from it.
     */
    private List<ExtendedBluetoothDevice> mDevices = null;
    /**
     * Set by onServiceBinded and cleared by onServiceUnbinded. The connect and sync paths use it
     * only after isDeviceConnected, and onDestroy unbinds only when it is set.
     */
    private WBYService.WBYBinder binder;
    private TextView mSearchDeviceNull;
    private TextView mSearchAgainTv;
    private DeviceListAdapter mDeviceAdapter = null;
    private Handler mHandler;
    /**
     * Delayed messages on mHandler: MSG_STOP_SCAN ends a scan after DEFAULT_SCAN_TIME, and
     * MSG_STOP_CONNECT checks a connect attempt after DEFAULT_CONNECTION_TIME.
     */
    private static final int MSG_STOP_SCAN = 1002;
    private static final int MSG_STOP_CONNECT = 1003;
    /**
     * 15 000 ms per connect attempt. With three reconnects, one tap can wait up to 4 × 15 s = 60 s
     * before the timeout toast.
     */
    private static final long DEFAULT_CONNECTION_TIME = 15 * 1000;

    private LoadingDialog mDealingDialog = null;
    /**
     * Address of the row last tapped, compared with binder.getDeviceAddress() to tell whether the
     * service holds the chosen scale or another one. Stays empty until the first tap.
     */
    private String chooseAddress = "";
    private Animation operatingAnim = null;
    private ImageView mSearchImv;
    /**
     * True from autoScan until the stop branch of toggleScan; it picks which branch the next
     * toggle takes.
     */
    private boolean mIsScanning = false;
    private Context mContext = null;
    /**
     * SET_USER_FAILED replies since the last tap; the sync is retried only while this stays below
     * 3.
     */
    private int mTrySyncUserTime = 0;


    /**
     * 10 000 ms; autoScan posts MSG_STOP_SCAN with this delay.
     */
    private static final long DEFAULT_SCAN_TIME = 10 * 1000;
    /**
     * PERMISSION_CODE is matched in onPermissionsGranted, while SERVICE_BLUETOOTH and
     * SERVICE_LOCATION are matched in onActivityResult.
     */
    private static final int PERMISSION_CODE = 1001;
    private static final int SERVICE_BLUETOOTH = 1004;
    private static final int SERVICE_LOCATION = 1005;
    /**
     * Reconnects made by the connect timeout since the last tap, capped at 3.
     */
    private int mTryConnection = 0;


    @Override
    protected void onInitialize() {
        super.onInitialize();
        initDataAndParams();
        setTranslucentStatus(true);
        setContentView(R.layout.activity_search_device);

        initViewsAndEvent();
        changeLayoutHeight();

        toggleScan();
    }

    /**
     * Creates the Handler, the continuously rotating search animation, the empty device list with
     * its adapter, and the connecting dialog that the tap and error paths show and dismiss.
     */
    private void initDataAndParams() {
        mContext = this;
        initHandler();

        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_continue);
        operatingAnim.setInterpolator(new LinearInterpolator());
        mDevices = new ArrayList<>();
        mDeviceAdapter = new DeviceListAdapter(mContext, R.layout.item_layout_device, mDevices);
        mDealingDialog = new LoadingDialog(mContext);
        mDealingDialog.setMessage("连接设备中...");
    }


    private void initHandler() {
        // Bound to the main looper, so the handled messages run on the UI thread and may touch
        // views, dialogs and mDevices.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_STOP_SCAN:
                        toggleScan();
                        break;
                    case MSG_STOP_CONNECT:
                        // Connect timeout check. If the chosen scale is connected, its address is
                        // saved and the screen closes. If another scale is connected, a reconnect
                        // is tried. If nothing is connected, or after three reconnects, the dialog
                        // closes with a timeout toast.
                        if (isDeviceConnected()) {
                            String address = binder.getDeviceAddress();
                            if (address.equals(chooseAddress)) {
                                SPUtils.setBandedDeviceAddress(address);
                                ToastUtil.show(mContext, "连接设备成功");
                                finish();
                                return;
                            }

                            // mTryConnection goes 0→1→2→3 over three retries. At the fourth
                            // timeout with the wrong device it is 3, so control falls through to
                            // the dismiss and timeout toast.
                            if (mTryConnection < 3 && !address.equals(chooseAddress)) {
                                Logger.d(TAG, "connect again" + mTryConnection);
                                mTryConnection++;
                                binder.disconnect();
                                startConnect(chooseAddress);
                                // This message has been consumed, so the new attempt needs its own
                                // 15 s timeout.
                                mHandler.sendEmptyMessageDelayed(MSG_STOP_CONNECT, DEFAULT_CONNECTION_TIME);
                                return;
                            }
                        }
                        if (mDealingDialog != null && mDealingDialog.isShowing()) {
                            mDealingDialog.dismiss();
                        }
                        ToastUtil.show(mContext, "连接超时,请再次点击");
                        break;
                }


            }
        };
    }

    /**
     * Wires the back icon and the again text to onClick, and row taps to onItemClick; the list
     * shows whatever mDevices holds.
     */
    private void initViewsAndEvent() {
        ImageView backTop = (ImageView) findViewById(R.id.imgv_top_bar_left_ic);
        backTop.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("搜索设备");
        mSearchDeviceNull = (TextView) findViewById(R.id.tv_search_device_null);
        mSearchAgainTv = (TextView) findViewById(R.id.tv_search_device_again);
        mSearchAgainTv.setOnClickListener(this);
        mSearchImv = (ImageView) findViewById(R.id.imgv_seach_device_ic);
        ListView listView = ((ListView) findViewById(R.id.list_view_device));
        listView.setOnItemClickListener(this);
        listView.setAdapter(mDeviceAdapter);

    }

    @Override
    public void onClick(View v) {
        // The again text starts or stops a scan depending on mIsScanning; the back icon only
        // closes the screen.
        switch (v.getId()) {
            case R.id.tv_search_device_again:
                toggleScan();
                break;
            case R.id.imgv_top_bar_left_ic:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onServiceBinded(final WBYService.WBYBinder binder) {
        // Only the binder is kept; no connect work starts until a row is tapped.
        this.binder = binder;
        Logger.d(TAG, "binder is: " + binder.getDeviceAddress());
    }

    @Override
    protected void onServiceUnbinded() {
        binder = null;
        Logger.d(TAG, "binder is disconnect!");
    }

    @Override
    public void onGetWeightData(AicareWei weightData) {
        //无需处理
    }

    @Override
    public void onGetFatData(boolean fatDataFinish, BodyFatData bodyFatData) {
        //无需处理
    }

    @Override
    public void onGetResult(int result, String mac) {
        //无需处理
    }

    /**
     * Replies to the user sync started by syncData. A failure is retried a limited number of
     * times. A success finishes binding only when the linked device is the chosen one.
     */
    @Override
    public void onGetSettingStatus(final AicareBleConfig.SettingStatus setStatus) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (setStatus) {
                    case SET_USER_FAILED:
                        Logger.d(TAG, "onGetSettingStatus:同步用户失败");
                        // The failure is counted before the test. With the count at 0 after a tap,
                        // the sync runs three times in all (first try plus two retries) before the
                        // user is told and the link is dropped.
                        mTrySyncUserTime++;
                        if (mTrySyncUserTime < 3 && isDeviceConnected()) {
                            syncData();
                        } else {
                            ToastUtil.show(mContext, "同步用户失败,请重新连接");
                            if (isDeviceConnected()) {
                                binder.disconnect();
                            }
                            if (mDealingDialog != null && mDealingDialog.isShowing()) {
                                mDealingDialog.dismiss();
                            }
                        }
                        break;
                    case SET_USER_SUCCESS:
                        Logger.d(TAG, "onGetSettingStatus:同步用户完成");
                        ToastUtil.show(mContext, "同步用户完成");
                        if (isDeviceConnected()) {
                            String address = binder.getDeviceAddress();
                            // A success on another scale's link is not kept. It reconnects to
                            // chooseAddress and rearms the timeout, and the screen stays open so
                            // the next state 3 syncs again.
                            if (!address.equals(chooseAddress)) {
                                binder.disconnect();
                                startConnect(chooseAddress);
                                mHandler.sendEmptyMessageDelayed(MSG_STOP_CONNECT, DEFAULT_CONNECTION_TIME);
                                return;
                            }
                            SPUtils.setBandedDeviceAddress(address);
                            binder.syncUnit((byte) 0);
                        }
                        // Also reached when no device is connected, in which case the screen
                        // closes without saving an address.
                        finish();
                        break;
                    default:
                        Logger.d(TAG, "onGetSettingStatus:" + setStatus);
                        break;
                }
            }
        });
    }

    /**
     * Removing MSG_STOP_SCAN stops the 10 s timer from calling toggleScan during the connect.
     * mIsScanning is left as is, and the animation is stopped by hand below. The counters reset so
     * each tap gets the full retry budget.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mHandler.removeMessages(MSG_STOP_SCAN);
        // Each tap starts with fresh sync and reconnect counts.
        mTrySyncUserTime = 0;
        mTryConnection = 0;
        mDealingDialog.show();
        mHandler.sendEmptyMessageDelayed(MSG_STOP_CONNECT, DEFAULT_CONNECTION_TIME);
        // Set before startConnect, so every callback from this attempt compares against the new
        // address.
        chooseAddress = mDevices.get(position).device.getAddress();
        startConnect(chooseAddress);
        mSearchImv.clearAnimation();
        mSearchAgainTv.setText("再次搜索");
    }

    /**
     * super runs first, on the calling thread; the switch then runs on the UI thread. Only state 3
     * starts work. It cancels the connect timeout and starts the user sync, so the 15 s limit no
     * longer applies once syncing begins. States 1 and 0 only report, and a state 1 with no
     * address drops the link.
     */
    @Override
    public void onStateChanged(final String deviceAddress, final int state) {
        super.onStateChanged(deviceAddress, state);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case 1:
                        Logger.d(TAG, "onStateChanged: 连接设备成功");

                        if (deviceAddress == null) {
                            ToastUtil.show(mContext, "设备连接出错请重连");
                            if (isDeviceConnected()) {
                                binder.disconnect();
                            }
                            break;
                        }
                        ToastUtil.show(mContext, "设备已连接");
                        break;
                    case 0:
                        Logger.d(TAG, "onStateChanged: 连接已断开");
                        ToastUtil.show(mContext, "连接已断开");
                        break;
                    case 3:
                        Logger.d(TAG, "onStateChanged: 使能成功,开始同步");
                        if (isDeviceConnected()) {
                            mHandler.removeMessages(MSG_STOP_CONNECT);
                            ToastUtil.show(mContext, "同步用户中");
                            syncData();
                        }
                        break;
                    default:
                        Logger.d(TAG, "onStateChanged: deviceAddress:" + deviceAddress + "   state:" + state);
                        break;
                }
            }
        });
    }

    @Override
    public void onError(String message, int errorCode) {
        ToastUtil.show(this, "连接出错");
        Logger.e(TAG, "onError: " + message);
        if (mDealingDialog.isShowing()) {
            mDealingDialog.dismiss();
        }
        mHandler.removeMessages(MSG_STOP_CONNECT);
    }

    @Override
    protected boolean isBLEEnabled() {
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter adapter = bluetoothManager.getAdapter();
        return adapter != null ? adapter.isEnabled() : false;
    }


    @Override
    protected void getAicareDevice(final BluetoothDevice device, final int rssi) {
        // This first check runs on the caller's thread and only avoids posting a Runnable for an
        // address already listed.
        if (findDevice(device) == -1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "getAicareDevice: " + device.getAddress());
                    // Only the first sighting of an address is listed, so the rssi kept is from
                    // that first advert. The check runs on the caller's thread and again here on
                    // the UI thread, where the add is made, so an advert seen twice before the
                    // first add is listed once.
                    if (findDevice(device) != -1) {
                        return;
                    }
                    mDevices.add(new ExtendedBluetoothDevice(device, device.getName(), rssi, false));
                    mDeviceAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 过滤重复设备
     */
    private int findDevice(final BluetoothDevice device) {
        // Linear search comparing MAC address strings; it returns the row index or -1. Since the
        // list is never cleared, the cost grows with every new device seen on this screen.
        for (int i = 0; i < mDevices.size(); i++) {
            final BluetoothDevice listedDevice = mDevices.get(i).device;
            if (listedDevice.getAddress().equals(device.getAddress()))
                return i;
        }
        return -1;

    }

    @Override
    protected void showBLEDialog() {
        final Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableIntent, SERVICE_BLUETOOTH);
    }

    /**
     * Second and third links of the start chain. With Bluetooth off it only asks and stops, and
     * the chain resumes in onActivityResult. On Android 6.0 and later, location off shows the
     * settings prompt and stops. Earlier versions go straight to autoScan.
     */
    private void checkBlueToothAndLocationService() {
        if (!isBLEEnabled()) {
            showBLEDialog();
        } else {
            //兼容6.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!isLocationEnable()) {
                    showOpenLocationSetting();
                    return;
                }
            }
            autoScan();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Bluetooth result re-enters the full check, so location is still tested. The location
        // result goes straight to autoScan without checking Bluetooth again.
        switch (requestCode) {
            case SERVICE_BLUETOOTH:
                if (!isBLEEnabled()) {
                    //蓝牙没开启
                    ToastUtil.show(this, "不开启蓝牙，将无法进行搜索");
                } else {
                    checkBlueToothAndLocationService();
                }
                break;
            case SERVICE_LOCATION:
                if (isLocationEnable()) {
                    autoScan();
                } else {
                    ToastUtil.show(this, "不开启定位服务，将无法进行搜索");
                }
                break;
        }

    }


    private void toggleScan() {
        // The start path runs permissions, then Bluetooth, then location, then autoScan, which
        // sets mIsScanning; a refused step leaves it false. The stop path also runs when the 10 s
        // MSG_STOP_SCAN fires, because mIsScanning is still true then.
        if (!mIsScanning) {
            mSearchDeviceNull.setVisibility(View.GONE);
            //兼容6.0版本
            checkBluetoothPermission();
        } else {
            stopScan();
            // When the user stops early, this drops the pending stop message so it can't fire 10 s
            // later and cut short a scan started in between.
            mHandler.removeMessages(MSG_STOP_SCAN);
            mSearchImv.clearAnimation();
            mSearchAgainTv.setText("重新搜索");
            mIsScanning = false;
            // mDevices is never cleared, so the empty text shows only if no device was found in
            // any scan on this screen so far.
            if (mDevices.size() <= 0) {
                mSearchDeviceNull.setVisibility(View.VISIBLE);
            } else {
                mSearchDeviceNull.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only PERMISSION_CODE continues the chain, on to the Bluetooth and location checks.
        if (requestCode == PERMISSION_CODE) {
            checkBlueToothAndLocationService();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        //请求拒绝
        ToastUtil.show(mContext, "权限被拒绝");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (binder != null) {
            tryUnBindService();
        }

        if (mDealingDialog != null && mDealingDialog.isShowing()) {
            mDealingDialog.dismiss();
        }
    }

    /**
     * Last link of the start chain and the only place mIsScanning becomes true. The stop message
     * posted here comes back through the Handler to toggleScan's stop branch 10 s later.
     */
    private void autoScan() {
        mIsScanning = true;
        mSearchImv.startAnimation(operatingAnim);
        mSearchAgainTv.setText("停止搜索");
        startScan();
        mHandler.sendEmptyMessageDelayed(MSG_STOP_SCAN, DEFAULT_SCAN_TIME);
    }

    /**
     * 兼容沉浸式菜单栏
     */
    private void changeLayoutHeight() {
        // On KitKat and later, where the status bar has been made translucent, the layout root is
        // set to fit system windows and a bar-sized view is added to the top of the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            @SuppressWarnings("ConstantConditions")
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            @SuppressWarnings("ConstantConditions")
            ViewGroup contentView = (ViewGroup) decorView.findViewById(android.R.id.content);
            //Fill the content height to the height of the phone screen
            contentView.getChildAt(0).setFitsSystemWindows(true);
            View statusBarView = new View(this);
            // Uses the system status bar height, or 20 dp converted to pixels when
            // getStatusBarHeight reports 0.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, getStatusBarHeight() == 0 ? DensityUtil.dip2px(mContext, 20) :
                    getStatusBarHeight());
            layoutParams.gravity = Gravity.TOP;
            statusBarView.setLayoutParams(layoutParams);
            decorView.addView(statusBarView);
        }
    }

    /**
     * Static nested class, so it holds no reference to the activity. Rows show the MAC address,
     * not the name given to ExtendedBluetoothDevice.
     */
    private static class DeviceListAdapter extends CommonAdapter<ExtendedBluetoothDevice> {

        DeviceListAdapter(Context context, int layoutId, List<ExtendedBluetoothDevice> mDatas) {
            super(context, layoutId, mDatas);
        }

        @Override
        protected void convert(ViewHolder holder, ExtendedBluetoothDevice item, int position) {
            holder.setText(R.id.tv_device_name, item.device.getAddress());
        }
    }

    /**
     * 设置是否为沉浸式状态
     */
    private void setTranslucentStatus(boolean on) {
        // Translucent status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            // OR sets the translucent-status bit and AND-NOT clears it, leaving the other window
            // flags untouched; below KitKat nothing changes.
            if (on) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            window.setAttributes(winParams);
        }
    }

    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        // getIdentifier returns 0 when the system has no status_bar_height dimen. The method then
        // returns 0, which changeLayoutHeight replaces with 20 dp.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    private void checkBluetoothPermission() {
        //兼容6.0版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION};
            if (!EasyPermissions.hasPermissions(mContext, perms)) {
                EasyPermissions.requestPermissions(this, "蓝牙设备连接需要此权限", PERMISSION_CODE, perms);
            } else {
                checkBlueToothAndLocationService();
            }
        } else {
            checkBlueToothAndLocationService();
        }
    }

    /**
     * Cancel does nothing, so no scan runs and mIsScanning stays false. OK opens the location
     * settings, whose return is handled as SERVICE_LOCATION.
     */
    private void showOpenLocationSetting() {
        AlertDialog.Builder bulider = new AlertDialog.Builder(this);
        bulider.setTitle("提示");
        bulider.setMessage("你的定位服务未打开，将搜索不到设备,请前往设置!");
        bulider.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openLocationSetting();
            }
        });
        bulider.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        bulider.show();
    }

    private boolean isLocationEnable() {
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean gpsProvider = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkProvider = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER); //网络定位
        // Either GPS or network location being on is enough.
        return gpsProvider || networkProvider;
    }

    private void openLocationSetting() {
        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(locationIntent, SERVICE_LOCATION);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session start, paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
    }

    /**
     * 数据同步
     */
    private void syncData() {
        // These in-code values apply only when a read or parse throws. A missing key yields the
        // stored-default string instead; for example, no saved age gives 20, not 25.
        int age = 25;
        int sex = 1;
        int height = 170;
        try {
            age = Integer.parseInt((String) SPUtils
                    .getParam("user_config", mContext, "age", "20"));
        } catch (Exception e) {
            //不处理
        }
        try {
            sex = Integer.parseInt((String) SPUtils
                    .getParam("user_config", mContext, "sex", "1"));
        } catch (Exception e) {
            //不处理
        }
        //工具要求：1-男，2-女
        if (sex == 0) {
            // Example: a saved sex of "0" becomes 2, while any other number, such as 1, is sent
            // unchanged.
            sex = 2;
        }
        try {
            height = Integer.parseInt((String) SPUtils
                    .getParam("user_config", mContext, "height", "170"));
        } catch (Exception e) {
            //不处理
        }
        UserInfos user = new UserInfos();
        // The user id is always 1.
        user.setId(1);
        user.setSex(sex);
        user.setAge(age);
        user.setHeight(height);
        // onGetSettingStatus handles the success or failure reply and calls this method again
        // after a failure.
        binder.syncUser(user);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

/*
 * Runs the main screen of a body-fat scale app: it binds to a Bluetooth service in onStart, checks
 * permissions, Bluetooth and location, then connects to the bonded scale and sends the user's age,
 * sex and height to it. Scale callbacks drive the display. Live weights reset the parameter grid,
 * and a timestamped fat reading is rounded, uploaded or stored locally, then drawn. mParamBeanList
 * is shared with ParamGVAdapter; each refill holds twelve entries with mLastParam last, so index
 * 1, 8 and 9 are body fat rate, BMI and weight. Retrofit/Rx calls load user info, the last
 * measurement and the app version, and upload unsynced history; visitors (s_sub_id "-2") skip
 * loading and saving.
 */
package com.gardadex.bodyfatscale.activity;

import com.gardadex.bodyfatscale.bleprofile.BleProfileServiceReadyActivity;
import com.gardadex.bodyfatscale.entity.BodyFatData;
import com.gardadex.bodyfatscale.entity.AicareWei;
import com.gardadex.common.Utils.AicareBleConfig;
import com.gardadex.bodyfatscale.wby.WBYService;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gardadex.bodyfatscale.MyApplication;
import com.gardadex.bodyfatscale.R;
import com.gardadex.bodyfatscale.adapter.ParamGVAdapter;
import com.gardadex.bodyfatscale.bean.HistoryLastMeasureInfo;
import com.gardadex.bodyfatscale.bean.ParamBean;
import com.gardadex.bodyfatscale.bean.ResponseInfo;
import com.gardadex.bodyfatscale.bean.SaveDataInfo;
import com.gardadex.bodyfatscale.bean.UserMessageInfo;
import com.gardadex.bodyfatscale.bean.VersionInfo;
import com.gardadex.bodyfatscale.database.Dao.HistoryDao;
import com.gardadex.bodyfatscale.database.bean.History;
import com.gardadex.bodyfatscale.database.bean.User;
import com.gardadex.bodyfatscale.httplib.Api;
import com.gardadex.bodyfatscale.httplib.RetrofitManager;
import com.gardadex.bodyfatscale.httplib.TokenHelper;
import com.gardadex.bodyfatscale.httplib.response.HttpFailResponse;
import com.gardadex.bodyfatscale.httplib.utils.RxUtil;
import com.gardadex.bodyfatscale.service.UpdateService;
import com.gardadex.bodyfatscale.view.IconFontView;
import com.gardadex.bodyfatscale.widget.AnnulusView;
import com.gardadex.bodyfatscale.widget.GlideRoundTransform;
import com.gardadex.common.EventEmitUtil;
import com.gardadex.common.GsonTool;
import com.gardadex.common.Logger;
import com.gardadex.common.Utils.ApkManageUtil;
import com.gardadex.common.Utils.DensityUtil;
import com.gardadex.common.Utils.DeviceUtil;
import com.gardadex.common.Utils.NetWorkUtils;
import com.gardadex.common.Utils.SPUtils;
import com.gardadex.common.Utils.SystemUtil;
import com.gardadex.common.Utils.TimeUtil;
import com.gardadex.common.Utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.functions.Consumer;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 主界面
 */
public class MainActivity extends BleProfileServiceReadyActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks, BaseView {
    private static final String TAG = "BodyFat.MainActivity";
    private AnnulusView mAnnulus;
    private List<ParamBean> mParamBeanList;
    private List<ParamBean> mInitBeanList;
    private ParamGVAdapter mAdapter;
    /**
     * Sub-user id read from the "user_config" preferences. "-2" marks a visitor and is also the
     * value logOutSuccess writes back; syncData reads it again before each sync.
     */
    private String s_sub_id;

    private MenuDrawer mDrawer;
    /**
     * Computed only once, in initDataAndParams, from s_sub_id. It blocks profile loading,
     * measurement saving, history, sharing and user switching for visitors.
     */
    private boolean isVisitor;
    /**
     * Time of the last back press that armed the double-press exit in onBackPressed; zero until
     * the first press.
     */
    private long startTime;
    /**
     * Request codes for screens started for a result. onActivityResult reloads user and
     * measurement data only for the edit and switch-user codes.
     */
    private static final int REQUEST_CODE_EDIT_MSG = 0;
    private static final int REQUEST_CODE_MY_DEVICE = 1;
    private static final int REQUEST_CODE_SWITCH_USER = 2;
    /**
     * Handler message what for the connection timeout. autoConnectDevice sends it delayed and
     * SET_USER_SUCCESS removes it, so it fires only when no user sync completes within
     * TIME_OUT_DEFAULT_TIME.
     */
    private static final int MESSAGE_CONNECT_TIME_OUT = 3;
    /**
     * EasyPermissions request codes. onPermissionsGranted and onPermissionsDenied branch on them
     * to resume scanning or the update download.
     */
    private static final int PERMISSION_LOCATION_CODE = 100;
    private static final int PERMISSION_WRITE_CODE = 101;
    /**
     * Request codes for the system Bluetooth-enable prompt and the location settings screen; both
     * results come back through onActivityResult.
     */
    private static final int SERVICE_BLUETOOTH = 1002;
    private static final int SERVICE_LOCATION = 1003;
    /**
     * Connection timeout in milliseconds: 15000 ms, so the "timed out" banner appears 15 s after
     * startConnect if no user sync has succeeded.
     */
    private static final int TIME_OUT_DEFAULT_TIME = 15000;
    private Context mContext;
    private IconFontView mBluetoothConnectedStateIv;
    private MainModel mModel;
    /**
     * Binder of the Bluetooth service. It is set in onServiceBinded and set to null in
     * onServiceUnbinded or implied by onStop unbinding; most uses check it for null or for a live
     * connection first.
     */
    private WBYService.WBYBinder binder;
    /**
     * Counts consecutive SET_USER_FAILED replies. It is reset to 0 when the device reports state
     * 3, and syncing stops and the device disconnects once it reaches 3.
     */
    private int mSyncUserInfoTryTime = 0;
    /**
     * Gates sharing: it becomes true after a successful upload, or after loading a last
     * measurement whose whole-kilogram weight is non-zero.
     */
    private boolean isHasData = false;

    /**
     * Download link for a newer APK, stored by checkApkUpdateVersion. While it is empty,
     * startUpdateDownload shows an error toast instead of starting UpdateService.
     */
    private static String url = "";
    private TextView mWeight, mWeightStatusTv, mBmiTv, mBFRtv;
    private TextView mDeviceConnectStatusTv;

    /**
     * Layout id used twice: by onInitialize for the window and by initMenu as the drawer's content
     * view.
     */
    protected int setContentView() {
        return R.layout.activity_main;
    }

    /**
     * The order of steps matters. initDataAndParams must build the lists and mLastParam before
     * initViewsAndEvent hands them to the adapter. The translucent flag is set before the layout
     * is inflated, and changeLayoutHeight needs the content view to exist. initDataAndParams also
     * starts the history upload and version check at this point.
     */
    @Override
    protected void onInitialize() {
        super.onInitialize();
        mContext = this;
        initDataAndParams();
        setTranslucentStatus(true);
        setContentView(setContentView());
        changeLayoutHeight();
        initViewsAndEvent();
    }

    /**
     * 透明状态栏
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat on. On older releases the window is left
        // unchanged. The flag is OR-ed in or masked out so other window flags keep their values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            win.setAttributes(winParams);
        }
    }

    /**
     * 在顶部添加与状态栏等高的占位视图
     */
    private void changeLayoutHeight() {
        // Makes the content fit system windows and adds a spacer view to the decor view, as tall
        // as the status bar. When the height lookup returns 0, it falls back to 20 dp converted to
        // pixels, for example 60 px at density 3.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            View contentView = ((ViewGroup) decorView.findViewById(android.R.id.content)).getChildAt(0);
            contentView.setFitsSystemWindows(true);
            View view = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight() == 0 ? DensityUtil.dip2px(mContext, 20) : getStatusBarHeight());
            params.gravity = Gravity.TOP;
            view.setLayoutParams(params);
            decorView.addView(view);
        }
    }

    public int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0
        // when it is not found, and this method then returns 0, which changeLayoutHeight treats as
        // a trigger for its fallback.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
        return height;
    }

    /**
     * Binds again on every start. An existing binder is released first so the base class never
     * holds two bindings, and onStop unbinds, which keeps the two calls paired. The permission
     * check then starts the Bluetooth/location/connect chain.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Logger.d(TAG, "main start");
        //连接运行前台的蓝牙服务
        if (binder != null) {
            tryUnBindService();
        }
        tryBindService();

        //运行时权限处理
        checkPermission();
    }

    /**
     * 检查定位及蓝牙权限
     */
    private void checkPermission() {
        // On Android 6.0+, all four Bluetooth and location permissions must be granted before
        // scanning. If they are missing, EasyPermissions asks, and onPermissionsGranted resumes
        // the chain. Otherwise, and on older releases, the check is posted to mHandler so it runs
        // after onStart returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION};
            if (EasyPermissions.hasPermissions(mContext, perms)) {
                // 已经拥有访问位置的权限
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkBlueToothAndLocationService();
                    }
                });
            } else {
                // 没有权限,请求它
                EasyPermissions.requestPermissions(this, "蓝牙设备连接需要此权限", PERMISSION_LOCATION_CODE, perms);
            }
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    checkBlueToothAndLocationService();
                }
            });
        }
    }

    //开启蓝牙
    @Override
    protected void bluetoothStateOn() {
        // Base-class callback when the adapter turns on. It reruns the full check, so a Bluetooth
        // prompt accepted by the user leads directly to auto-connect.
        super.bluetoothStateOn();
        checkBlueToothAndLocationService();
    }

    /**
     * Stops at the first missing prerequisite. Bluetooth off shows the system enable prompt, and
     * on 6.0+ location off shows the settings dialog; each of these first marks the icon as
     * disconnected. Only when both pass does autoConnectDevice run. For example, Bluetooth on with
     * location off on 6.0+ shows the dialog and does not connect.
     */
    private void checkBlueToothAndLocationService() {
        if (!isBLEEnabled()) {
            switchConnectedState(false);
            showBLEDialog();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//如果是 6.0 以上 这里必须开启定位
            if (!isLocationEnable()) {
                switchConnectedState(false);
                showOpenLocationSetting();
                return;
            }
        }
        autoConnectDevice();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // Waits 300 ms after the grant before checking Bluetooth and location, rather than running
        // inside the permission callback itself.
        if (requestCode == PERMISSION_LOCATION_CODE) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkBlueToothAndLocationService();
                }
            }, 300L);
        }
        // Storage permission granted: the download the user already confirmed continues with the
        // stored url.
        if (requestCode == PERMISSION_WRITE_CODE) {
            startUpdateDownload();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        if (requestCode == PERMISSION_LOCATION_CODE) {
            ToastUtil.show(mContext, "权限被拒绝");
        }
        if (requestCode == PERMISSION_WRITE_CODE) {
            ToastUtil.show(mContext, "权限被拒绝");
        }
    }

    /**
     * The platform results must be forwarded to EasyPermissions, or onPermissionsGranted and
     * onPermissionsDenied are never called.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 打开定位设置
     */
    private void openLocationSetting() {
        // Started for a result so that returning from settings reaches the SERVICE_LOCATION case,
        // which reads the location state again.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, SERVICE_LOCATION);
    }

    /**
     * 初始化数据及参数
     */
    protected void initDataAndParams() {
        // Builds eleven zero-valued placeholder parameters plus mLastParam. mInitBeanList keeps
        // them for later resets, and mParamBeanList is a separate list seeded with the same
        // objects. It then decides visitor mode from the stored sub-id before syncHistory, which
        // needs both s_sub_id and isVisitor.
        mModel = new MainModel();
        mParamBeanList = new ArrayList<>();
        mInitBeanList = new ArrayList<>();
        mInitBeanList.add(new ParamBean("内脏脂肪指数", "VisceralFatIndex", "0.0"));
        mInitBeanList.add(new ParamBean("体脂率", "BodyFatRate", "0.0"));
        mInitBeanList.add(new ParamBean("皮下脂肪", "SubcutaneousFat", "0.0"));
        mInitBeanList.add(new ParamBean("生理年龄", "PhysicalAge", "0.0"));
        mInitBeanList.add(new ParamBean("蛋白率", "ProteinRate", "0.0"));
        mInitBeanList.add(new ParamBean("肌肉率", "MuscleRate", "0.0"));
        mInitBeanList.add(new ParamBean("水分", "BodyWater", "0.0"));
        mInitBeanList.add(new ParamBean("骨量", "BoneMass", "0.0"));
        mInitBeanList.add(new ParamBean("体质指数", "BMI", "0.0"));
        mInitBeanList.add(new ParamBean("体重", "Weight", "0.0"));
        mInitBeanList.add(new ParamBean("基础代谢率", "BMR", "0.0"));
        // Trailing grid item, created once and appended after every refill, so it always sits at
        // the last index. The grid's click handler ignores that position.
        mLastParam = new ParamBean("", "Weight", "0", mContext, "0");
        mInitBeanList.add(mLastParam);
        mParamBeanList.clear();
        mParamBeanList.addAll(mInitBeanList);
        // A missing key yields "-2", so a fresh install or a logged-out user starts in visitor
        // mode.
        s_sub_id = (String) SPUtils.getParam("user_config", mContext, "s_sub_id", "-2");
        isVisitor = s_sub_id.equals("-2");
        syncHistory(NetWorkUtils.isNetworkConnected(mContext));
        //检查版本更新
        checkApkUpdateVersion();
    }

    /**
     * 检查版本更新
     */
    private void checkApkUpdateVersion() {
        // Fetches the server's version info and compares its Android version number with the
        // installed versionCode. The dialog appears only when the server number is larger and
        // UpdateService is not already running; for example, server "12" against installed 11
        // stores the URL and asks the user. Errors go to showError.
        RetrofitManager retrofitManager = RetrofitManager.getInstance(getApplicationContext());
        Api apiService = retrofitManager.getApiService(Api.class);
        apiService.getVersionInfo()
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new Consumer<VersionInfo>() {
                    @Override
                    public void accept(VersionInfo info) throws Exception {
                        int appVersionCode = ApkManageUtil.getAppVersionCode(mContext.getApplicationContext());
                        int netVersionCode = Integer.parseInt(info.getData().getAndroid().getNumber());
                        boolean isServiceRunning = ApkManageUtil.isServiceRunning(mContext, "com.gardadex.bodyfatscale.service.UpdateService");
                        if (netVersionCode > appVersionCode && !isServiceRunning) {//如果有新版本
                            url = info.getData().getAndroid().getUrl();
                            showConfirmUpdateDialog();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showError(HttpFailResponse.INSTANCE.exceptionInfo(throwable, MyApplication.getInstance(), MainActivity.this));
                    }
                });
    }

    /**
     * 显示是否更新对话框
     */
    private void showConfirmUpdateDialog() {
        // The dialog cannot be cancelled by touching outside, and the key listener swallows Back,
        // so the user must pick one of the two buttons. "Download" goes through the storage
        // permission check.
        new AlertDialog.Builder(mContext).setMessage("应用有更新了，请确认下载")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("下载更新", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        checkUpdatePermission();
                    }
                }).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes only the Back key-down event. Returning false for every other key
                // leaves normal key handling in place.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                } else {
                    return false;
                }
            }
        }).create().show();
    }

    /**
     * 检查下载安装包权限
     */
    private void checkUpdatePermission() {
        // Writing the APK needs external-storage permission on 6.0+. If it is missing, the request
        // resumes through onPermissionsGranted with PERMISSION_WRITE_CODE; older releases download
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(mContext, perms)) {
                // 已经拥有访问文件的权限
                startUpdateDownload();
            } else {
                // 没有权限,请求它
                EasyPermissions.requestPermissions(this, "需要外部存储权限", PERMISSION_WRITE_CODE, perms);
            }
        } else {
            startUpdateDownload();
        }
    }

    /**
     * 启动更新下载服务
     */
    private void startUpdateDownload() {
           // The URL is passed to UpdateService as the "apiUrl" extra. An empty url, meaning no
           // newer version was recorded, only shows an error toast.
           if (TextUtils.isEmpty(url)){
                ToastUtil.show(mContext,"下载链接错误");
                return;
            }else{
                ToastUtil.show(mContext,"开始下载");
                Intent service = new Intent(mContext, UpdateService.class);
                service.putExtra("apiUrl", url);
                startService(service);
            }
    }

    /**
     * 初始化菜单
     */
    private void initMenu(int contentViewId) {
        // Attaches a right-side MenuDrawer behind the content, with bezel-only touch, no drop
        // shadow and hardware layers off. The content and menu layouts are installed through the
        // drawer, and the menu views are looked up afterwards, so this must run before any menu
        // field is used.
        mDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.RIGHT, MenuDrawer.MENU_DRAG_CONTENT);
        mDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
        mDrawer.setContentView(contentViewId);
        mDrawer.setMenuView(R.layout.layout_menu);
        mDrawer.setDropShadow(null);
        mDrawer.setDropShadowSize(0);
        mDrawer.setMaxAnimationDuration(3000);
        mDrawer.setHardwareLayerEnabled(false);
        // Sets the menu width to 62.5% of the device width; for example, a 1080 px screen gives a
        // 675 px menu.
        int size = (int) (DeviceUtil.deviceWidth(this) * 0.625);
        mDrawer.setMenuSize(size);

        mHeadIconImage = (ImageView) findViewById(R.id.imgv_user_hand_icon);
        mHeadIconImage.setOnClickListener(this);
        LinearLayout ll_edit_msg = (LinearLayout) findViewById(R.id.ll_edit_msg);
        ll_edit_msg.setOnClickListener(this);
        LinearLayout ll_my_device = (LinearLayout) findViewById(R.id.ll_my_device);
        ll_my_device.setOnClickListener(this);
        mMyDeviceBindStatusTv = (TextView) findViewById(R.id.tv_my_device_bind_status);
        LinearLayout ll_switch_user = (LinearLayout) findViewById(R.id.ll_switch_user);
        ll_switch_user.setOnClickListener(this);
        LinearLayout ll_logout = (LinearLayout) findViewById(R.id.ll_logout);
        ll_logout.setOnClickListener(this);
        mNameTv = (TextView) findViewById(R.id.tv_user_name);
        mNameTv2 = (TextView) findViewById(R.id.tv_user_name2);
        LinearLayout ll_history = (LinearLayout) findViewById(R.id.ll_history);
        ll_history.setOnClickListener(this);
        TextView tv_app_version = (TextView) findViewById(R.id.tv_app_version);
        tv_app_version.setText(ApkManageUtil.getAppVersionName(mContext));
        // Visitors get a fixed name and the default avatar. getUserData returns early for them, so
        // nothing overwrites these later.
        if (isVisitor) {
            setVisitorUi();
        }
    }

    //设置游客样式
    private void setVisitorUi() {
        mNameTv.setText("游客");
        mNameTv2.setText("游客");
        mHeadIconImage.setImageResource(R.mipmap.ic_default_user_headic);
    }

    /**
     * Menu and header views found in initMenu and initViewsAndEvent. switchConnectedState writes
     * mMyDeviceBindStatusTv, so initMenu must run before the first state switch.
     */
    private TextView mLastMeasureDataTv;
    private TextView mNameTv;
    private TextView mNameTv2;
    private TextView mMyDeviceBindStatusTv;

    /**
     * 初始化视图与事件
     */
    protected void initViewsAndEvent() {
        // initMenu comes first so the menu views exist before switchConnectedState(false) at the
        // end. The adapter receives mParamBeanList itself, so every later clear/add plus
        // notifyDataSetChanged redraws the grid. The user and last-measurement loads are started
        // here after the views exist.
        initMenu(R.layout.activity_main);
        ImageView ivMenuToggle = (ImageView) findViewById(R.id.iv_menu_toggle);
        mAnnulus = (AnnulusView) findViewById(R.id.annulus_view);
        mAnnulus.updateAngle(1);
        ivMenuToggle.setOnClickListener(this);
        mLastMeasureDataTv = (TextView) findViewById(R.id.tv_last_measure_date);
        GridView gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击最后一项不响应
                if (position == mParamBeanList.size() - 1) {
                    return;
                }
                String dataJson = GsonTool.getGson().toJson(mParamBeanList);
                Intent intent = new Intent(MainActivity.this, ParamsSummaryActivity.class);
                intent.putExtra("dataJson", dataJson);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        // Shares the list instance with the adapter. Replacing mParamBeanList with a new list
        // would leave the grid showing stale data.
        mAdapter = new ParamGVAdapter(mContext, R.layout.item_layout_param, mParamBeanList);
        gridView.setAdapter(mAdapter);
        mWeightStatusTv = (TextView) findViewById(R.id.tv_weight_status);
        mWeight = (TextView) findViewById(R.id.tv_weight);
        mBmiTv = (TextView) findViewById(R.id.tv_bmi);
        mBFRtv = (TextView) findViewById(R.id.tv_bfr);
        mDeviceConnectStatusTv = (TextView) findViewById(R.id.tv_device_connect_status);
        mDeviceConnectStatusTv.setOnClickListener(this);

        ImageView shareImageView = (ImageView) findViewById(R.id.imgv_share);
        shareImageView.setOnClickListener(this);
        mBluetoothConnectedStateIv = (IconFontView) findViewById(R.id.bluetooth_connected_state_iv);
        mBluetoothConnectedStateIv.setOnClickListener(this);
        // Network state is sampled separately for each loader. Each loader picks either the server
        // or the local store, never both.
        getUserData(NetWorkUtils.isNetworkConnected(mContext));
        getLastMeasureData(NetWorkUtils.isNetworkConnected(mContext));
        switchConnectedState(false);
    }

    /**
     * 获取用户信息，联网时从服务器获取，否则从本地获取
     */
    private void getUserData(boolean isNetworkConnected) {
        // Visitors load nothing. Online, the server reply goes to getUserInfoSuccess. Offline, the
        // local User for s_sub_id fills both name views, and the avatar is loaded only when
        // head_icon is non-null and non-empty, so the default image otherwise stays.
        if (isVisitor) {
            return;
        }
        if (isNetworkConnected) {
            RetrofitManager retrofitManager = RetrofitManager.getInstance(getApplicationContext());
            Api apiService = retrofitManager.getApiService(Api.class);
            apiService.getUserInfo()
                    .compose(RxUtil.<UserMessageInfo>rxSchedulerHelper())
                    .subscribe(new Consumer<UserMessageInfo>() {
                        @Override
                        public void accept(UserMessageInfo info) throws Exception {
                            getUserInfoSuccess(info);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            showError(HttpFailResponse.INSTANCE.exceptionInfo(throwable, MyApplication.getInstance(), MainActivity.this));
                        }
                    });
        } else {
            User userInfo = mModel.getUserInfo(s_sub_id);
            if (userInfo != null) {
                mNameTv.setText(userInfo.getNickname());
                mNameTv2.setText(userInfo.getNickname());
                if (userInfo.getHead_icon() != null && !userInfo.getHead_icon().equals("")) {
                    Glide.with(this).load(userInfo.getHead_icon())
                            .transform(new GlideRoundTransform(mContext))
                            .error(R.mipmap.ic_default_user_headic).into(mHeadIconImage);
                }
            }
        }
    }

    /**
     * A null reply shows the parse-failure toast, and null data is ignored silently. Otherwise the
     * name goes to both views and the avatar is loaded with rounded corners, falling back to the
     * default image on error.
     */
    private void getUserInfoSuccess(UserMessageInfo info) {
        if (info == null) {
            ToastUtil.show(mContext, getString(R.string.gson_fail));
            return;
        }
        UserMessageInfo.DataBean data = info.getData();
        if (data == null) {
            return;
        }
        mNameTv.setText(data.getName());
        mNameTv2.setText(data.getName());
        Glide.with(this).load(data.getHeadimg())
                .transform(new GlideRoundTransform(mContext))
                .error(R.mipmap.ic_default_user_headic).into(mHeadIconImage);
    }

    /**
     * 获取最近一次测量数据，联网时从服务器获取，否则从本地数据库获取
     */
    private void getLastMeasureData(boolean isNetworkConnected) {
        // Visitors load nothing. Online, the reply is handled by getLastMeasureDataFormNetSuccess.
        // Offline, the database read is posted 200 ms later instead of running during
        // initialisation.
        if (isVisitor) {
            return;
        }
        if (isNetworkConnected) {
            RetrofitManager retrofitManager = RetrofitManager.getInstance(getApplicationContext());
            Api apiService = retrofitManager.getApiService(Api.class);
            apiService.getLastMeasureInfo()
                    .compose(RxUtil.<HistoryLastMeasureInfo>rxSchedulerHelper())
                    .subscribe(new Consumer<HistoryLastMeasureInfo>() {
                        @Override
                        public void accept(HistoryLastMeasureInfo info) throws Exception {
                            getLastMeasureDataFormNetSuccess(info);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            showError(HttpFailResponse.INSTANCE.exceptionInfo(throwable, MyApplication.getInstance(), MainActivity.this));
                        }
                    });
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getLastMeasureDataFromDb();
                }
            }, 200);
        }
    }

    /**
     * Rebuilds the grid from the server's last measurement. The constructor set depends on the
     * profile data available: a positive age uses it directly; otherwise a birthday other than
     * empty or "0" gives the age at the measurement date; otherwise the context-only constructors
     * are used. In every case mLastParam is appended, then the header labels are read from indexes
     * 9, 1 and 8.
     */
    private void getLastMeasureDataFormNetSuccess(HistoryLastMeasureInfo info) {
        if (info == null) {
            ToastUtil.show(mContext, getString(R.string.gson_fail));
            return;
        }
        mLastMeasureDataTv.setText(info.getData().getDate());
        // Truncates the weight to whole units for the ring through integer division: "65.37" gives
        // (int)6537.0 / 100 = 65.
        int angle = (int) (Double.valueOf(info.getData().getWeight()) * 100.0) / 100;
        mAnnulus.updateAngle(angle);
        history_id = info.getData().getHistory_id();
        // Sharing is enabled only when the integer part of the weight is non-zero; "0.4" truncates
        // to 0 and leaves isHasData false.
        isHasData = (int) Double.parseDouble(info.getData().getWeight()) != 0;
        int age = Integer.parseInt(info.getData().getAge());
        if (age > 0) {
            float height = Float.valueOf(info.getData().getHeight());
            String sex = info.getData().getSex();
            mParamBeanList.clear();
            mParamBeanList.add(new ParamBean("内脏脂肪指数", "VisceralFatIndex", "" + info.getData().getVisceralFat(), info.getData().getWeight(), height, Integer.valueOf(age), sex));
            mParamBeanList.add(new ParamBean("体脂率", "BodyFatRate", "" + info.getData().getFatRate(), info.getData().getWeight(), height, Integer.valueOf(age), sex));
            mParamBeanList.add(new ParamBean("皮下脂肪", "SubcutaneousFat", info.getData().getSubcutaneousFat(), "", height, Integer.valueOf(age), sex));
            mParamBeanList.add(new ParamBean("生理年龄", "PhysicalAge", "" + info.getData().getPhysicalAge(), "", height, Integer.valueOf(age), sex));
            mParamBeanList.add(new ParamBean("蛋白率", "ProteinRate", "" + info.getData().getProteinRate(), info.getData().getWeight(), height, Integer.valueOf(age), sex));
            mParamBeanList.add(new ParamBean("肌肉率", "MuscleRate", "" + info.getData().getMuscleRate(), info.getData().getWeight(), height, Integer.valueOf(age), sex));
            mParamBeanList.add(new ParamBean("水分", "BodyWater", "" + info.getData().getMoisture(), info.getData().getWeight(), height, Integer.valueOf(age), sex));
            mParamBeanList.add(new ParamBean("骨量", "BoneMass", "" + info.getData().getBoneMass(), info.getData().getWeight(), height, Integer.valueOf(age), sex));
            // The weight entry derives its status from BMI as a number. Text that does not parse
            // keeps 20.0, while the BMI cell still shows the raw text.
            double bmi = 20.0;
            try {
                bmi = Double.parseDouble(info.getData().getBmi());
            } catch (Exception ignored) {
            }
            mParamBeanList.add(new ParamBean("体质指数", "BMI", "" + info.getData().getBmi(), info.getData().getWeight(), height, Integer.valueOf(age), sex));
            mParamBeanList.add(new ParamBean("体重", "Weight", "" + info.getData().getWeight(), bmi, height));
            mParamBeanList.add(new ParamBean("基础代谢率", "BMR", "" + info.getData().getBMR(), info.getData().getWeight(), height, Integer.valueOf(age), sex));
        } else if (!TextUtils.isEmpty(info.getData().getBirthday()) && !info.getData().getBirthday().equals("0")) {
            // 没有年龄时按生日计算测量时的年龄
            int birthdayAge = TimeUtil.getUserAgeByBirthDay(info.getData().getBirthday(), info.getData().getDate());
            float height = Float.valueOf(info.getData().getHeight());
            String sex = info.getData().getSex();
            mParamBeanList.clear();
            mParamBeanList.add(new ParamBean("内脏脂肪指数", "VisceralFatIndex", "" + info.getData().getVisceralFat(), info.getData().getWeight(), height, Integer.valueOf(birthdayAge), sex));
            mParamBeanList.add(new ParamBean("体脂率", "BodyFatRate", "" + info.getData().getFatRate(), info.getData().getWeight(), height, Integer.valueOf(birthdayAge), sex));
            mParamBeanList.add(new ParamBean("皮下脂肪", "SubcutaneousFat", info.getData().getSubcutaneousFat(), "", height, Integer.valueOf(birthdayAge), sex));
            mParamBeanList.add(new ParamBean("生理年龄", "PhysicalAge", "" + info.getData().getPhysicalAge(), "", height, Integer.valueOf(birthdayAge), sex));
            mParamBeanList.add(new ParamBean("蛋白率", "ProteinRate", "" + info.getData().getProteinRate(), info.getData().getWeight(), height, Integer.valueOf(birthdayAge), sex));
            mParamBeanList.add(new ParamBean("肌肉率", "MuscleRate", "" + info.getData().getMuscleRate(), info.getData().getWeight(), height, Integer.valueOf(birthdayAge), sex));
            mParamBeanList.add(new ParamBean("水分", "BodyWater", "" + info.getData().getMoisture(), info.getData().getWeight(), height, Integer.valueOf(birthdayAge), sex));
            mParamBeanList.add(new ParamBean("骨量", "BoneMass", "" + info.getData().getBoneMass(), info.getData().getWeight(), height, Integer.valueOf(birthdayAge), sex));
            double bmi = 20.0;
            try {
                bmi = Double.parseDouble(info.getData().getBmi());
            } catch (Exception ignored) {
            }
            mParamBeanList.add(new ParamBean("体质指数", "BMI", "" + info.getData().getBmi(), info.getData().getWeight(), height, Integer.valueOf(birthdayAge), sex));
            mParamBeanList.add(new ParamBean("体重", "Weight", "" + info.getData().getWeight(), bmi, height));
            mParamBeanList.add(new ParamBean("基础代谢率", "BMR", "" + info.getData().getBMR(), info.getData().getWeight(), height, Integer.valueOf(birthdayAge), sex));
        } else {
            // Neither an age nor a usable birthday: parameters are built without height, age or
            // sex, with the same order and count as the other branches, so the fixed indexes below
            // still hold.
            mParamBeanList.clear();
            mParamBeanList.add(new ParamBean("内脏脂肪指数", "VisceralFatIndex", "" + info.getData().getVisceralFat(), mContext, info.getData().getWeight()));
            mParamBeanList.add(new ParamBean("体脂率", "BodyFatRate", "" + info.getData().getFatRate(), mContext, info.getData().getWeight()));
            mParamBeanList.add(new ParamBean("皮下脂肪", "SubcutaneousFat", info.getData().getSubcutaneousFat(), mContext, ""));
            mParamBeanList.add(new ParamBean("生理年龄", "PhysicalAge", "" + info.getData().getPhysicalAge(), mContext, ""));
            mParamBeanList.add(new ParamBean("蛋白率", "ProteinRate", "" + info.getData().getProteinRate(), mContext, info.getData().getWeight()));
            mParamBeanList.add(new ParamBean("肌肉率", "MuscleRate", "" + info.getData().getMuscleRate(), mContext, info.getData().getWeight()));
            mParamBeanList.add(new ParamBean("水分", "BodyWater", "" + info.getData().getMoisture(), mContext, info.getData().getWeight()));
            mParamBeanList.add(new ParamBean("骨量", "BoneMass", "" + info.getData().getBoneMass(), mContext, info.getData().getWeight()));
            double bmi = 20.0;
            try {
                bmi = Double.parseDouble(info.getData().getBmi());
            } catch (Exception ignored) {
            }
            mParamBeanList.add(new ParamBean("体质指数", "BMI", "" + info.getData().getBmi(), mContext, info.getData().getWeight()));
            mParamBeanList.add(new ParamBean("体重", "Weight", "" + info.getData().getWeight(), mContext, bmi));
            mParamBeanList.add(new ParamBean("基础代谢率", "BMR", "" + info.getData().getBMR(), mContext, info.getData().getWeight()));
        }
        // Keeps the twelve-entry layout; indexes 9, 1 and 8 below depend on this append order.
        mParamBeanList.add(mLastParam);
        // false is passed on every refill with measured values; onGetWeightData passes true when
        // it restores the zero placeholders.
        mAdapter.setInit(false);
        mAdapter.notifyDataSetChanged();
        // Index 9 is the weight entry; its value and its BMI-based status fill the header, and
        // index 1 (fat rate) gets a "%" suffix.
        mWeight.setText(mParamBeanList.get(9).getParamValue());
        String weightStatus = mParamBeanList.get(9).getStatus();
        mWeightStatusTv.setText(weightStatus);
        String bfr = mParamBeanList.get(1).getParamValue() + "%";
        mBFRtv.setText(bfr);
        mBmiTv.setText(mParamBeanList.get(8).getParamValue());
    }

    /**
     * Offline counterpart of the server loader. If no row exists for s_sub_id, the grid and header
     * keep their current contents. Age and height are parsed from the stored strings, and the grid
     * follows the same twelve-entry order.
     */
    private void getLastMeasureDataFromDb() {
        History lastMeasureData = mModel.getLastMeasureData(s_sub_id);
        if (lastMeasureData != null) {
            mParamBeanList.clear();
            int age = Integer.parseInt(lastMeasureData.getAge());
            float height = Float.valueOf(lastMeasureData.getHeight());
            String sex = lastMeasureData.getSex();
            mParamBeanList.add(new ParamBean("内脏脂肪指数", "VisceralFatIndex", "" + lastMeasureData.getVisceralFat(), lastMeasureData.getWeight(), height, Integer.valueOf(age), sex));
            mParamBeanList.add(new ParamBean("体脂率", "BodyFatRate", "" + lastMeasureData.getFatRate(), lastMeasureData.getWeight(), height, Integer.valueOf(age), sex));
            mParamBeanList.add(new ParamBean("皮下脂肪", "SubcutaneousFat", "" + lastMeasureData.getSubcutaneousFat(), lastMeasureData.getWeight(), height, Integer.valueOf(age), sex));
            mParamBeanList.add(new ParamBean("生理年龄", "PhysicalAge", "" + lastMeasureData.getPhysicalAge(), lastMeasureData.getWeight(), height, Integer.valueOf(age), sex));
            mParamBeanList.add(new ParamBean("蛋白率", "ProteinRate", "" + lastMeasureData.getProteinRate(), lastMeasureData.getWeight(), height, Integer.valueOf(age), sex));
            mParamBeanList.add(new ParamBean("肌肉率", "MuscleRate", "" + lastMeasureData.getMuscleRate(), lastMeasureData.getWeight(), height, Integer.valueOf(age), sex));
            mParamBeanList.add(new ParamBean("水分", "BodyWater", "" + lastMeasureData.getMoisture(), lastMeasureData.getWeight(), height, Integer.valueOf(age), sex));
            mParamBeanList.add(new ParamBean("骨量", "BoneMass", "" + lastMeasureData.getBoneMass(), lastMeasureData.getWeight(), height, Integer.valueOf(age), sex));
            mParamBeanList.add(new ParamBean("体质指数", "BMI", "" + lastMeasureData.getBmi(), lastMeasureData.getWeight(), height, Integer.valueOf(age), sex));
            // The weight's status follows the stored BMI, 20.0 when it can't be parsed. The row still shows the raw
            // text.
            double bmi = 20.0;
            try {
                bmi = Double.parseDouble(lastMeasureData.getBmi());
            } catch (Exception ignored) {
            }
            mParamBeanList.add(new ParamBean("体重", "Weight", "" + lastMeasureData.getWeight(), bmi, height));
            // Read right after the weight entry is added, while it is still the last element;
            // appending BMR first would return that entry's status instead.
            String weightStatus = mParamBeanList.get(mParamBeanList.size() - 1).getStatus();
            mParamBeanList.add(new ParamBean("基础代谢率", "BMR", "" + lastMeasureData.getBmr(), lastMeasureData.getWeight(), height, Integer.valueOf(age), sex));
            mParamBeanList.add(mLastParam);
            mAdapter.setInit(false);
            mAdapter.notifyDataSetChanged();
            // Non-numeric stored weight leaves the ring at 0 while the label shows the raw text.
            double angle = 0.0;
            try {
                angle = Double.parseDouble(lastMeasureData.getWeight());
            } catch (Exception ignored) {
            }
            mWeightStatusTv.setText(weightStatus);
            mAnnulus.updateAngle(angle);
            mWeight.setText(String.valueOf(lastMeasureData.getWeight()));
            String bmiText = "" + lastMeasureData.getBmi();
            mBmiTv.setText(bmiText);
            String bfr = lastMeasureData.getFatRate() + "%";
            mBFRtv.setText(bfr);
            // add_time is multiplied by 1000L into milliseconds, so a stored 1.5e9 becomes 1.5e12
            // in a long before being formatted as a date.
            mLastMeasureDataTv.setText(TimeUtil.formatDateToString(lastMeasureData.getAdd_time() * 1000L, "yyyy-MM-dd"));
        }
    }

    /**
     * Dispatches the main and menu clicks. Cases that fail a check show a toast and return early;
     * ids not listed here fall through to dealOtherClick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_menu_toggle:
                mDrawer.toggleMenu();
                break;
            case R.id.bluetooth_connected_state_iv:
                // A live connection only refreshes the icon. A search is started only when the
                // service is not connected, the icon does not already show connected, and
                // Bluetooth is on.
                if (binder != null && binder.isConnected()) {//如果连接状态
                    mBluetoothConnectedStateIv.setText(getString(R.string.icon_font_blue_have_connect));
                    return;
                }
                if (mBluetoothConnectedStateIv.getText().toString().trim().equals(getString(R.string.icon_font_blue_have_connect))) {
                    return;
                }
                if (!isBLEEnabled()) {
                    showBLEDialog();
                } else {
                    startActivity(new Intent(mContext, SearchDeviceActivity.class));
                }
                break;
            // 分享
            case R.id.imgv_share:
                // Visitors cannot share. For others, share() itself checks the network and whether
                // data exists.
                if (isVisitor) {
                    ToastUtil.show(mContext, "游客不能分享数据哦");
                    return;
                }
                // 根据网络状态判断
                share();
                break;
            case R.id.tv_device_connect_status:
                // Tapping the status banner hides it and opens the device screen, the same target
                // as "my device" in the menu, but without the Bluetooth check.
                mDeviceConnectStatusTv.setVisibility(View.GONE);
                startActivityForResult(new Intent(MainActivity.this, MyDeviceActivity.class), REQUEST_CODE_MY_DEVICE);
                break;
            case R.id.ll_edit_msg:
                Intent intent = new Intent(MainActivity.this, EditUserMessageActivity.class);
                intent.putExtra("request_type", EditUserMessageActivity.REQUEST_TYPE_EDIT);
                startActivityForResult(intent, REQUEST_CODE_EDIT_MSG);
                break;
            case R.id.ll_my_device:
                if (!isBLEEnabled()) {
                    showBLEDialog();
                } else {
                    startActivityForResult(new Intent(MainActivity.this, MyDeviceActivity.class), REQUEST_CODE_MY_DEVICE);
                }
                break;
            case R.id.ll_switch_user:
                // Switching users requires a logged-in user and a network connection. A successful
                // return is handled as REQUEST_CODE_SWITCH_USER in onActivityResult.
                if (isVisitor) {
                    ToastUtil.show(mContext, "游客不能切换用户哦");
                } else if (NetWorkUtils.isNetworkConnected(mContext)) {
                    startActivityForResult(new Intent(MainActivity.this, SwitchUserActivity.class), REQUEST_CODE_SWITCH_USER);
                } else {
                    ToastUtil.show(mContext, "当前无网络连接");
                }
                break;
            case R.id.ll_history: // 用户历史
                // History needs a logged-in user and a network connection, since HistoryActivity
                // is opened only after both checks pass.
                if (isVisitor) {
                    ToastUtil.show(mContext, "游客记录将不会保存...请先登录吧");
                    return;
                } else if (!NetWorkUtils.isNetworkConnected(mContext)) {
                    ToastUtil.show(mContext, "当前无网络连接");
                    return;
                }
                startActivity(new Intent(MainActivity.this, HistoryActivity.class));
                break;
            default:
                dealOtherClick(v);
                break;
        }
    }

    private void dealOtherClick(View v) {
        switch (v.getId()) {
            // 用户登出
            case R.id.ll_logout:
                // Logging out needs a network connection even for visitors. A visitor goes
                // straight to login and this screen finishes; a registered user is first asked to
                // confirm.
                if (!NetWorkUtils.isNetworkConnected(mContext)) {
                    ToastUtil.show(mContext, "当前无网络连接");
                    return;
                }
                if (isVisitor) { //游客直接跳转到登录界面
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    finish();
                    return;
                }
                //正常用户才登出
                showDialog();
                break;
            default:
                break;
        }
    }

    private ImageView mHeadIconImage;

    /**
     * "OK" runs logout(); the negative button only closes the dialog.
     */
    private void showDialog() {
        new AlertDialog.Builder(this)
                .setTitle("确认退出登录吗？")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                })
                .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * 用户退出登录
     */
    private void logout() {
        // Re-checks the network, because it may have dropped while the dialog was open. The server
        // reply is not inspected: success and error both call logOutSuccess, so the local logout
        // always completes once the request is sent.
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            ToastUtil.show(mContext, "当前无网络连接");
            return;
        }
        RetrofitManager retrofitManager = RetrofitManager.getInstance(getApplicationContext());
        Api apiService = retrofitManager.getApiService(Api.class);
        apiService.logOut()
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new Consumer<ResponseInfo>() {
                    @Override
                    public void accept(ResponseInfo info) throws Exception {
                        logOutSuccess();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // 不管服务器报错与否，都完成本地退出
                        logOutSuccess();
                    }
                });
    }

    /**
     * 用户退出登录成功
     */
    private void logOutSuccess() {
        //用户退出，断开连接，清除本地用户配置
        if (binder != null) {
            // Disconnects the scale before the profile is cleared, so the device does not keep the
            // departing user's data on a live connection.
            if (binder.isConnected()) {
                binder.disconnect();
            }
        }
        // Resets to the visitor id and empties the profile fields that syncData reads, then clears
        // the stored token and sk.
        SPUtils.setParam("user_config", mContext, "s_sub_id", "-2");
        SPUtils.setParam("user_config", mContext, "main_s_sub_id", "-2");
        SPUtils.setParam("user_config", mContext, "age", "");
        SPUtils.setParam("user_config", mContext, "sex", "");
        SPUtils.setParam("user_config", mContext, "height", "");


        SPUtils.setParam("token", this, "token", "");
        SPUtils.setParam("token", this, "sk", "");

        //剔除TokenBean
        TokenHelper.getInstance(this).clearTokenBean();
        startActivity(new Intent(MainActivity.this, LoginActivity.class));
        finish();
    }

    /**
     * 分享
     */
    private void share() {
        // Checks the network first, then data. The detail screen opens in share mode for
        // history_id, which is the last loaded or uploaded record.
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            ToastUtil.show(mContext, getString(R.string.network_error));
            return;
        }
        if (!isHasData) {
            ToastUtil.show(mContext, "还未有数据呢");
            return;
        }
        Intent intent = new Intent(this, MeasureDetailActivity.class);
        intent.putExtra("request_type", MeasureDetailActivity.REQUEST_TYPE_SHARE);
        intent.putExtra("history_id", history_id);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // For the edit and switch-user results, profile and last measurement are reloaded (user
        // data forced as online), and 500 ms later the new profile is sent to the scale if one is
        // connected. A refused Bluetooth prompt shows a toast. For location, the result code is
        // ignored and the provider state is read again, so connecting continues if location was
        // turned on.
        switch (requestCode) {
            case REQUEST_CODE_EDIT_MSG:
                if (resultCode == Activity.RESULT_OK) {
                    getUserData(true);
                    getLastMeasureData(NetWorkUtils.isNetworkConnected(mContext));
                    //同步用户消息给体脂称
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isDeviceConnected()) {
                                syncData();
                            }
                        }
                    }, 500);
                }
                break;
            case REQUEST_CODE_SWITCH_USER:
                if (resultCode == Activity.RESULT_OK) {
                    getUserData(true);
                    getLastMeasureData(NetWorkUtils.isNetworkConnected(mContext));
                    //同步用户消息给体脂称
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isDeviceConnected()) {
                                syncData();
                            }
                        }
                    }, 500);
                }
                break;
            case SERVICE_BLUETOOTH://开启蓝牙
                if (resultCode != Activity.RESULT_OK) {
                    ToastUtil.show(this, "不开启蓝牙，将无法连接到秤端");
                    switchConnectedState(false);
                }
                break;
            case SERVICE_LOCATION://开启定位
                if (isLocationEnable()) {
                    autoConnectDevice();
                } else {
                    ToastUtil.show(this, "不开启定位，将无法搜索到秤端");
                    switchConnectedState(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 主动连接已绑定的设备
     */
    private void autoConnectDevice() {
        // An empty bonded address shows a "not bound" banner for 1.5 s. An already-connected
        // device only updates the icon. Otherwise the 15 s timeout is queued before startConnect,
        // so a connection that never finishes the user sync ends in the timeout banner.
        String bandAddress = SPUtils.getBandedDeviceAddress();
        if (bandAddress.equals("")) {
            mDeviceConnectStatusTv.setVisibility(View.VISIBLE);
            mDeviceConnectStatusTv.setText("未绑定设备,前往绑定...");
            switchConnectedState(false);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDeviceConnectStatusTv.setVisibility(View.GONE);
                }
            }, 1500);
        } else {
            if (isDeviceConnected()) {//如果已连接设备
                switchConnectedState(true);
            } else {
                switchConnectedState(false);
                mDeviceConnectStatusTv.setText("搜索连接设备中...");
                mHandler.sendEmptyMessageDelayed(MESSAGE_CONNECT_TIME_OUT, TIME_OUT_DEFAULT_TIME);
                mDeviceConnectStatusTv.setVisibility(View.VISIBLE);
                startConnect(bandAddress);
            }
        }
    }

    @Override
    public void onBackPressed() {
        int drawerState = mDrawer.getDrawerState();
        if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
            mDrawer.closeMenu();
            return;
        }
        long endTime = System.currentTimeMillis();
        if ((endTime - startTime) > 2000) {
            startTime = endTime;
        } else {
            MobclickAgent.onKillProcess(this);//统计时长
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        ToastUtil.show(mContext, "再按一次退出程序");
    }

    @Override
    protected void onDestroy() {
        // Drops every queued delayed runnable and the timeout message so none runs after
        // destruction, then clears the reference.
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    protected void getAicareDevice(BluetoothDevice bluetoothDevice, int rssi) {
        //unused
    }

    /**
     * Returns false, so binding is driven only by this class in onStart and onStop.
     */
    @Override
    protected boolean isNeedAutoTryBind() {
        return false;
    }

    /**
     * A device without a Bluetooth adapter reports false, which routes callers to the enable
     * prompt instead of connecting.
     */
    @Override
    protected boolean isBLEEnabled() {
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        return adapter != null ? adapter.isEnabled() : false;
    }

    //定位服务是否开启
    private boolean isLocationEnable() {
        // Either GPS or network location counts as enabled; only both being off blocks scanning on
        // 6.0+.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gpsProvider || networkProvider;
    }

    @Override
    protected void showBLEDialog() {
        // Uses the system enable-Bluetooth request; the user's answer arrives in onActivityResult
        // under SERVICE_BLUETOOTH.
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableIntent, SERVICE_BLUETOOTH);
    }

    /**
     * "OK" opens the location settings, and the return from there reaches the SERVICE_LOCATION
     * case; "Cancel" does nothing more, so the icon stays disconnected.
     */
    private void showOpenLocationSetting() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("你的定位服务未打开，将搜索不到设备,请前往设置!");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openLocationSetting();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * 切换连接状态
     */

    private void switchConnectedState(boolean state) {
        // Updates two views together: the icon-font glyph on the main screen and the bound/unbound
        // text in the menu.
        mBluetoothConnectedStateIv.setText(state ? R.string.icon_font_blue_have_connect : R.string.icon_font_blue_no_connect);
        mMyDeviceBindStatusTv.setText(state ? "已绑定" : "未绑定");
    }

    /**
     * 蓝牙连接超时处理
     */
    private Handler mHandler = new Handler() {
        // Created on the UI thread, so it runs on the main looper. It handles only the
        // connection-timeout message; the other delayed work in this class is posted to it as
        // runnables. On timeout it marks the icon disconnected and shows the banner for 2 s.
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_CONNECT_TIME_OUT:
                    switchConnectedState(false);
                    mDeviceConnectStatusTv.setVisibility(View.VISIBLE);
                    mDeviceConnectStatusTv.setText("设备连接超时");
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mDeviceConnectStatusTv.setVisibility(View.GONE);
                        }
                    }, 2000);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Keeps the binder for later calls and, 500 ms later, sends the profile if a device is already
     * connected. This covers a service that connected while the screen was stopped.
     */
    @Override
    protected void onServiceBinded(WBYService.WBYBinder binder) {
        this.binder = binder;
        Logger.d(TAG, "binder is connected:" + binder.getDeviceAddress());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDeviceConnected()) {
                    syncData();
                }
            }
        }, 500);
        // The icon shows whether the service already has a device connected.
        switchConnectedState(binder.isConnected());
    }

    @Override
    protected void onServiceUnbinded() {
        binder = null;
        Logger.d(TAG, "binder is disconnected");
        switchConnectedState(false);
    }

    /**
     * Releases the binding taken in onStart, which keeps the bind and unbind calls balanced.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (binder != null) {
            tryUnBindService();
        }
        Logger.d(TAG, "debug onStop");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens and closes the analytics page session together with the activity's resume and
        // pause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Shows a tappable "not connected" banner for 1 s and marks the icon disconnected; the error
     * text and code are not shown.
     */
    @Override
    public void onError(String errMsg, int errCode) {
        mDeviceConnectStatusTv.setText("未连接到设备，点击前往连接...");
        mDeviceConnectStatusTv.setVisibility(View.VISIBLE);
        switchConnectedState(false);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDeviceConnectStatusTv.setVisibility(View.GONE);
            }
        }, 1000);
    }

    @Override
    public void onGetResult(int result, String resultMsg) {
        //unused
    }

    /**
     * Runs the base handling, then updates the UI on the main thread. The state values follow the
     * inline labels: the profile is sent only on 3 (enable succeeded), with the retry counter
     * reset first; 1 only shows "connected" because user sync has not happened yet; 0 shows a
     * disconnect banner for 2 s.
     */
    @Override
    public void onStateChanged(final String deviceAddress, final int state) {
        super.onStateChanged(deviceAddress, state);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case 3: // 使能成功
                        Logger.d(TAG, "onStateChanged: 使能成功,开始同步");
                        mSyncUserInfoTryTime = 0;
                        if (binder != null && binder.isConnected()) {
                            syncData();
                        }
                        break;
                    case 1: // 连接成功
                        Logger.d(TAG, "onStateChanged: 连接设备成功");
                        mDeviceConnectStatusTv.setVisibility(View.VISIBLE);
                        mDeviceConnectStatusTv.setText("设备已连接");
                        break;
                    case 0: // 连接断开
                        Logger.d(TAG, "onStateChanged: 连接已断开");
                        switchConnectedState(false);
                        mDeviceConnectStatusTv.setVisibility(View.VISIBLE);
                        mDeviceConnectStatusTv.setText("设备连接已断开");
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mDeviceConnectStatusTv.setVisibility(View.GONE);
                            }
                        }, 2000);
                        break;
                    default:
                        Logger.d(TAG, "onStateChanged: deviceAddress:" + deviceAddress + "   state:" + state);
                        break;
                }
            }
        });
    }

    /**
     * Device replies are handled on the UI thread. On user-sync success it sends syncUnit((byte)
     * 0), shows the icon as connected and cancels the pending timeout. On failure the counter
     * gives the profile two resends: failures 1 and 2 retry, and failure 3 shows "sync failed" and
     * disconnects.
     */
    @Override
    public void onGetSettingStatus(final AicareBleConfig.SettingStatus status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (status) {
                    case SET_USER_SUCCESS:
                        binder.syncUnit((byte) 0);//同步单位
                        mDeviceConnectStatusTv.setText("同步用户完成");
                        switchConnectedState(true);
                        mHandler.removeMessages(MESSAGE_CONNECT_TIME_OUT);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mDeviceConnectStatusTv.setVisibility(View.GONE);
                            }
                        }, 2000);
                        Logger.d(TAG, "onGetSettingStatus: 同步用户完成");
                        break;
                    case SET_USER_FAILED:
                        mSyncUserInfoTryTime++;
                        if (mSyncUserInfoTryTime < 3 && binder != null && binder.isConnected()) {
                            syncData();
                        } else {
                            switchConnectedState(false);
                            mDeviceConnectStatusTv.setText("同步用户失败");
                            if (binder != null && binder.isConnected()) {
                                binder.disconnect();
                            }
                        }
                        Logger.d(TAG, "onGetSettingStatus: 同步用户失败");
                        break;
                    // Only shows a warning banner for 2 s; the reading itself is handled
                    // separately in onGetFatData.
                    case ADC_ERROR:
                        Logger.d(TAG, "onGetSettingStatus: 阻抗计算错误");
                        mDeviceConnectStatusTv.setVisibility(View.VISIBLE);
                        mDeviceConnectStatusTv.setText("阻抗计算错误，测量结果异常");
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mDeviceConnectStatusTv.setVisibility(View.GONE);
                            }
                        }, 2000);
                        break;

                    case LOW_VOLTAGE:
                        Logger.d(TAG, "onGetSettingStatus: 低电压");
                        ToastUtil.show(mContext, "体脂称电量低，请更换电池");
                        break;

                    case LOW_POWER:
                        Logger.d(TAG, "onGetSettingStatus: 低功耗");
                        break;
                    default:
                        Logger.d(TAG, "onGetSettingStatus: state:" + status);
                        break;
                }
            }
        });
    }

    /**
     * Only readings with a non-empty time are handled. mBmiTv serves as the throttle key, so at
     * most one reading per 3000 ms is saved and drawn, on the UI thread.
     */
    @Override
    public void onGetFatData(boolean isStabilized, final BodyFatData bodyFatData) {
        Logger.d(TAG, "onGetFatData: " + bodyFatData.toString());
        if (bodyFatData.getTime() != null && !bodyFatData.getTime().equals("")) {
            //以bmi控件作为标记限制处理间隔，以免3000毫秒内多次读取存储数据
            if (EventEmitUtil.checkIsResponse(mBmiTv, 3000)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleFatData(bodyFatData);
                    }
                });
            }
        }
    }

    /**
     * Rounds weight, fat rate and visceral-fat value to one decimal before both saving and
     * display: 65.37 × 10 = 653.7, which rounds to 654, then 65.4. Saving runs first so the upload
     * uses the same rounded values the screen shows.
     */
    private void handleFatData(BodyFatData bodyFatData) {
        Logger.d(TAG, "handleFatData:" + bodyFatData.toString());
        bodyFatData.setWeight(((int) Math.round(bodyFatData.getWeight() * 10)) / 10.0);
        bodyFatData.setBfr(((int) Math.round(bodyFatData.getBfr() * 10)) / 10.0);
        bodyFatData.setUvi(((int) Math.round(bodyFatData.getUvi() * 10)) / 10.0);
        saveData(bodyFatData);
        updateDataUi(bodyFatData);
    }

    /**
     * Refills the grid from the reading in the shared twelve-entry order and shows the weight
     * status that onGetWeightData had hidden.
     */
    private void updateDataUi(BodyFatData bodyFatData) {
        mAnnulus.updateAngle(bodyFatData.getWeight());
        mWeight.setText(String.valueOf(bodyFatData.getWeight()));
        mWeightStatusTv.setVisibility(View.VISIBLE);
        String bmiText = "" + bodyFatData.getBmi();
        mBmiTv.setText(bmiText);
        String bfr = bodyFatData.getBfr() + "%";
        mBFRtv.setText(bfr);
        mParamBeanList.clear();
        mParamBeanList.add(new ParamBean("内脏脂肪指数", "VisceralFatIndex", "" + bodyFatData.getUvi(), mContext, "" + bodyFatData.getWeight()));
        mParamBeanList.add(new ParamBean("体脂率", "BodyFatRate", "" + bodyFatData.getBfr(), mContext, "" + bodyFatData.getWeight()));
        mParamBeanList.add(new ParamBean("皮下脂肪", "SubcutaneousFat", "" + bodyFatData.getSfr(), mContext, ""));
        mParamBeanList.add(new ParamBean("生理年龄", "PhysicalAge", "" + bodyFatData.getBodyAge(), mContext, "" + bodyFatData.getWeight()));
        mParamBeanList.add(new ParamBean("蛋白率", "ProteinRate", "" + bodyFatData.getPp(), mContext, "" + bodyFatData.getWeight()));
        mParamBeanList.add(new ParamBean("肌肉率", "MuscleRate", "" + bodyFatData.getRom(), mContext, "" + bodyFatData.getWeight()));
        mParamBeanList.add(new ParamBean("水分", "BodyWater", "" + bodyFatData.getVwc(), mContext, "" + bodyFatData.getWeight()));
        mParamBeanList.add(new ParamBean("骨量", "BoneMass", "" + bodyFatData.getBm(), mContext, "" + bodyFatData.getWeight()));
        mParamBeanList.add(new ParamBean("体质指数", "BMI", "" + bodyFatData.getBmi(), mContext, "" + bodyFatData.getWeight()));
        mParamBeanList.add(new ParamBean("体重", "Weight", "" + bodyFatData.getWeight(), mContext, bodyFatData.getBmi()));
        // Taken right after the weight entry is appended, while it is the last element, before BMR
        // and mLastParam are added.
        String weightSatus = mParamBeanList.get(mParamBeanList.size() - 1).getStatus();
        mParamBeanList.add(new ParamBean("基础代谢率", "BMR", "" + bodyFatData.getBmr(), mContext, String.valueOf(bodyFatData.getWeight())));
        mParamBeanList.add(mLastParam);
        mAdapter.setInit(false);
        mAdapter.notifyDataSetChanged();
        mWeightStatusTv.setText(weightSatus);
    }

    /**
     * 上传测量数据，失败或无网络时保存至本地
     */
    private void saveData(final BodyFatData bodyFatData) {
        // Visitors never save. Online, the rounded reading plus phone model, system version, app
        // version and brand are posted. On success the returned insert id becomes history_id,
        // sharing is enabled and a local copy is stored with sync flag "0". An error or no network
        // stores it with "1", for syncHistory to upload later.
        if (isVisitor) {// 游客不主动保存体脂数据
            return;
        }
        if (NetWorkUtils.isNetworkConnected(mContext)) {//如果有网络连接
            final Map<String, Object> dataPrams = new HashMap<>();
            dataPrams.put("bmi", bodyFatData.getBmi());
            dataPrams.put("fatRate", bodyFatData.getBfr());
            dataPrams.put("muscleRate", bodyFatData.getRom());
            dataPrams.put("BMR", bodyFatData.getBmr());
            dataPrams.put("physicalAge", bodyFatData.getBodyAge());
            dataPrams.put("adc", bodyFatData.getAdc());
            dataPrams.put("proteinRate", bodyFatData.getPp());
            dataPrams.put("visceralFat", bodyFatData.getUvi());
            dataPrams.put("weight", bodyFatData.getWeight());
            dataPrams.put("subcutaneousFat", bodyFatData.getSfr());
            dataPrams.put("boneMass", bodyFatData.getBm());
            dataPrams.put("moisture", bodyFatData.getVwc());
            dataPrams.put("phoneType", SystemUtil.getSystemModel());
            dataPrams.put("systemVersion", SystemUtil.getSystemVersion());
            dataPrams.put("appVersion", ApkManageUtil.getAppVersionName(mContext));
            dataPrams.put("factory", SystemUtil.getDeviceBrand());
            dataPrams.put("age", bodyFatData.getAge());
            dataPrams.put("sex", bodyFatData.getSex());
            dataPrams.put("height", bodyFatData.getHeight());
            RetrofitManager retrofitManager = RetrofitManager.getInstance(getApplicationContext());
            Api apiService = retrofitManager.getApiService(Api.class);
            apiService.saveData(dataPrams)
                    .compose(RxUtil.<SaveDataInfo>rxSchedulerHelper())
                    .subscribe(new Consumer<SaveDataInfo>() {
                        @Override
                        public void accept(SaveDataInfo info) throws Exception {
                            if (info.getData().getInsert_id() != null) {
                                history_id = info.getData().getInsert_id();
                            }
                            isHasData = true;
                            saveLocalData(bodyFatData, "0");
                            ToastUtil.show(mContext, "保存数据成功");
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            ToastUtil.show(mContext, "保存数据失败，保存至本地");
                            saveLocalData(bodyFatData, "1");
                            showError(HttpFailResponse.INSTANCE.exceptionInfo(throwable, MyApplication.getInstance(), MainActivity.this));
                        }
                    });
        } else {
            ToastUtil.show(mContext, "无网络连接，保存至本地");
            saveLocalData(bodyFatData, "1");
        }
    }

    /**
     * 保存数据到本地
     */
    private void saveLocalData(final BodyFatData bodyFatData, String isSync) {
        // Stores the reading under the current sub-id with the given sync flag and sets the date
        // label to today.
        mModel.saveMeasureData(bodyFatData, s_sub_id, isSync);
        String date = TimeUtil.formatDateToString(new Date().getTime(), "yyyy-MM-dd");
        mLastMeasureDataTv.setText(date);
    }

    /**
     * Receives live weights. Any weight means a device is talking, so a disconnected icon is
     * switched to connected. The rounded value updates the label and ring, and the status is
     * hidden until a full reading arrives. At most once per 500 ms, keyed on the icon view, the
     * date becomes today, BMI and fat show "--.--" and the grid returns to its placeholders.
     */
    @Override
    public void onGetWeightData(AicareWei weightData) {
        Logger.d(TAG, "onGetWeightData: " + weightData.toString());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String unconnect = getString(R.string.icon_font_blue_no_connect);
                if (mBluetoothConnectedStateIv.getText().toString().equals(unconnect)) {
                    mBluetoothConnectedStateIv.setText(getString(R.string.icon_font_blue_have_connect));
                }
                //update ui
                double roundedWeight = ((int) Math.round(weightData.getWeight() * 10)) / 10.0; // 保留一位小数
                mWeight.setText(String.valueOf(roundedWeight));
                mAnnulus.updateAngle(weightData.getWeight());
                mWeightStatusTv.setVisibility(View.INVISIBLE);
                // 500ms 内只重置一次测量结果
                if (EventEmitUtil.checkIsResponse(mBluetoothConnectedStateIv, 500)) {
                    String date = TimeUtil.formatDateToString(new Date().getTime(), "yyyy-MM-dd");
                    mLastMeasureDataTv.setText(date);
                    mBmiTv.setText("--.--");
                    mBFRtv.setText("--.--");
                    mParamBeanList.clear();
                    mParamBeanList.addAll(mInitBeanList);
                    mAdapter.setInit(true);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 同步用户信息给体脂称
     */
    private void syncData() {
        mDeviceConnectStatusTv.setVisibility(View.VISIBLE);
        mDeviceConnectStatusTv.setText("同步个人信息中...");
        // Missing preferences yield their stored defaults ("20", "1", "170"). Text that does not
        // parse keeps the initial value: age falls back to 25, sex to 1 and height to 170.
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
        // A stored sex of 0 is sent as 2 and any other value is passed on unchanged, so "1" stays
        // 1 and "0" becomes 2.
        if (sex == 0) {
            sex = 2;
        }
        int height = 170;
        try {
            height = Integer.parseInt((String) SPUtils.getParam("user_config", mContext, "height", "170"));
        } catch (Exception ignored) {
        }
        // Reads the sub-id again because the switch-user and edit flows may have changed the
        // preferences since initialisation.
        s_sub_id = (String) SPUtils.getParam("user_config", mContext, "s_sub_id", "-2");
        Logger.d(TAG, "sex=" + sex + "---------s_sub_id=" + s_sub_id + "---------height=" + height + "--------age=" + age);
        // The profile is always sent with id 1. binder is dereferenced without a null check; every
        // caller first checks isDeviceConnected or a non-null, connected binder.
        com.gardadex.bodyfatscale.entity.UserInfos user = new com.gardadex.bodyfatscale.entity.UserInfos();
        user.setId(1);
        user.setSex(sex);
        user.setAge(age);
        user.setHeight(height);
        binder.syncUser(user);
    }

    /**
     * 同步未上传历史数据 联网前提 过滤游客
     *
     * @param isNetworkConnected 联网状态
     */
    private void syncHistory(boolean isNetworkConnected) {
        // Runs only online and for registered users, and does nothing when there are no unsynced
        // rows. Each row gets its numeric sub_id parsed from s_sub_id and the current device
        // fields, then the whole list is posted as one JSON string. Only success sets sync type
        // "0" and writes the rows back; after an error they remain unsynced for the next call.
        if (!isNetworkConnected) {
            return;
        }
        if (isVisitor) {
            return;
        }
        HistoryDao historyDao = new HistoryDao(mContext);
        final List<History> historyList = historyDao.findNoSyncHistory(s_sub_id);
        if (historyList == null || historyList.isEmpty()) {
            return;
        }
        String phoneType = SystemUtil.getSystemModel();
        String systemVersion = SystemUtil.getSystemVersion();
        String appVersion = ApkManageUtil.getAppVersionName(mContext);
        String factory = SystemUtil.getDeviceBrand();
        for (History history : historyList) {
            history.setSub_id(Integer.parseInt(history.getS_sub_id()));
            history.appVersion = appVersion;
            history.phoneType = phoneType;
            history.systemVersion = systemVersion;
            history.factory = factory;
        }
        String historyJson = GsonTool.getGson().toJson(historyList);
        RetrofitManager retrofitManager = RetrofitManager.getInstance(getApplicationContext());
        Api apiService = retrofitManager.getApiService(Api.class);
        apiService.saveHistory(historyJson)
                .compose(RxUtil.<ResponseInfo>rxSchedulerHelper())
                .subscribe(new Consumer<ResponseInfo>() {
                    @Override
                    public void accept(ResponseInfo info) throws Exception {
                        for (History history : historyList) {
                            history.setSync_type("0");
                        }
                        new HistoryDao(mContext).update(historyList);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showError(HttpFailResponse.INSTANCE.exceptionInfo(throwable, MyApplication.getInstance(), MainActivity.this));
                    }
                });
    }

    /**
     * Each error shows a toast. Only the exact authentication-failure message also returns to
     * login after 800 ms, which leaves the toast time to appear.
     */
    @Override
    public void showError(String error) {
        ToastUtil.show(mContext, error);
        if (error.equals("身份认证失败，请重新登录")) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    finish();
                }
            }, 800);
        }
    }

    /**
     * 最后一项个人信息项
     */
    private ParamBean mLastParam;
    /**
     * Id of the record shared by share(). It is set from the last server measurement or from the
     * insert id of an upload, and stays null when neither has happened.
     */
    private String history_id;

    @Override
    public void showSuccess(String msg) {

    }

    @Override
    public void tokenFailed() {

    }
}

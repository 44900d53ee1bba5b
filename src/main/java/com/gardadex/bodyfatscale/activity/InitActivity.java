/*
 * Start-up screen that decides where the app goes next. After the permission step (a runtime
 * request only on API 23+), loadData creates the handler. Then it either asks the server whether
 * the user is logged in or, with no network, queues a delayed no-network message. A login-status
 * reply stores the user id and sets two flags. Failures are retried a few times before the user is
 * treated as logged out. Either way, a delayed MSG_WHAT_INTO_NEXT reaches nextIn, which opens the
 * main, profile-editing or login screen. onStop and onStart hold that navigation back while the
 * screen is hidden, and onDestroy cancels the request and empties the handler.
 */
package com.gardadex.bodyfatscale.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;

import com.gardadex.bodyfatscale.MyApplication;
import com.gardadex.bodyfatscale.R;
import com.gardadex.bodyfatscale.bean.LoginStatusInfo;
import com.gardadex.bodyfatscale.httplib.Api;
import com.gardadex.bodyfatscale.httplib.RetrofitManager;
import com.gardadex.bodyfatscale.httplib.response.HttpFailResponse;
import com.gardadex.bodyfatscale.httplib.utils.RxUtil;
import com.gardadex.common.BaseWeakReferenceHandler;
import com.gardadex.common.Utils.NetWorkUtils;
import com.gardadex.common.Utils.SPUtils;
import com.gardadex.common.Utils.ToastUtil;

import java.util.List;

import io.reactivex.disposables.Disposable;
import pub.devrel.easypermissions.EasyPermissions;

public class InitActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Message codes that MHandler dispatches, to nextIn and dealUserType respectively.
     */
    public static final int MSG_WHAT_INTO_NEXT = 0x01;
    public static final int MSG_WHAT_NO_NETWORK = 0x02;
    private boolean isUserLogin = false;//用户是否登陆 默认否
    private MHandler mHandler;
    /**
     * Counts the retries after failed login-status calls. It is reset to 0 once the retries run
     * out.
     */
    private int mLoginStateTryTime = 0;//用户登录状态失败尝试次数
    private boolean isSetUserInfo = true;//用户是否设置了个人信息 默认已设置
    private boolean isNextInStopped = false;//跳转消息是否在 onStop 中被移除
    private Disposable mLoginStatusDisposable;

    /**
     * Request code that onPermissionsGranted and onPermissionsDenied check before acting.
     */
    private static final int PERMISSION_UM_CODE = 1001;

    private void checkPermission() {
        // Before API 23, permissions are granted at install time, so start-up goes straight to
        // loading.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            loadData();
        } else {
            String[] pers = new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.INTERNET};
            if (EasyPermissions.hasPermissions(mContext, pers)) {//已经有了权限
                loadData();
            } else {
                // The answer comes back through onRequestPermissionsResult, which hands it to
                // EasyPermissions. That ends in onPermissionsGranted or onPermissionsDenied, and
                // both call loadData, so start-up continues whatever the user chooses.
                EasyPermissions.requestPermissions(this, "脂20需要这些权限", PERMISSION_UM_CODE, pers);
            }
        }

    }

    private void loadData() {
        // The handler is created only here, so it stays null until the permission step resolves.
        // onStart uses it only when isNextInStopped is true, and onStop sets that flag only after
        // finding a non-null handler.
        mHandler = new MHandler(this);
        if (NetWorkUtils.isNetworkConnected(mContext)) {
            checkUserLoginStatus();
        } else {
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_NO_NETWORK, 2 * 1000);
        }
    }


    private void checkUserLoginStatus() {
        // The subscription is kept so that onDestroy can dispose it. The results arrive in
        // onLoginStatusLoaded or onLoginStatusError.
        mLoginStatusDisposable = RetrofitManager.getInstance(getApplicationContext())
                .getApiService(Api.class)
                .judgeUserLogin()
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(this::onLoginStatusLoaded,this::onLoginStatusError);

    }

    void onLoginStatusLoaded(LoginStatusInfo info) throws Exception {

        String s_sub_id = String.valueOf(info.getData().getUserInfo().getUser_id());
        // The same user id is written under both s_sub_id and main_s_sub_id.
        SPUtils.setParam("user_config", mContext, "s_sub_id", s_sub_id);
        SPUtils.setParam("user_config", mContext, "main_s_sub_id", s_sub_id);
        // isSetUserInfo starts as true and is cleared only when is_set_info is exactly "0". Any
        // other value leaves it true.
        if ("0".equals(info.getData().getUserInfo().getIs_set_info())) {//判断是否设置了个人信息

            isSetUserInfo = false;
        }
        isUserLogin = info.getData().isIs_login();
        // Navigation waits 2 seconds after a successful reply. onStop may remove this message and
        // onStart posts it again.
        mHandler.sendEmptyMessageDelayed(MSG_WHAT_INTO_NEXT, 2 * 1000);

    }

    void onLoginStatusError(Throwable e) throws Exception {
        // The count only goes up to 3. With values 0, 1 and 2 a retry is scheduled 200 ms later.
        // The fourth failure in a row, at a count of 3, gives up, so there are four attempts in
        // total.
        if (mLoginStateTryTime < 3) {
            mLoginStateTryTime++;
            mHandler.postDelayed(this::retryCheckUserLoginStatus, 200);
        } else {
            mLoginStateTryTime = 0;
            // After giving up, the error is shown, the user is treated as logged out, and nextIn
            // opens LoginActivity after 1 second.
            showError(HttpFailResponse.INSTANCE.exceptionInfo(e,MyApplication.getInstance(),this));
            isUserLogin = false;
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_INTO_NEXT, 1 * 1000);
        }
    }

    void retryCheckUserLoginStatus() {
        checkUserLoginStatus();
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_init;
    }

    @Override
    protected void initDataAndParams() {
        checkPermission();

    }

    @Override
    protected void initViewsAndEvent() {
    }

    public void nextIn() {
        Intent intent;
        // Logged in with a profile goes to MainActivity. Logged in without a profile goes to the
        // profile editor in REQUEST_TYPE_INIT mode. Not logged in, including after the retries run
        // out, goes to LoginActivity.
        if (isUserLogin) {
            if (isSetUserInfo) {//当用户已登录并且已设置个人信息后，才跳转至主界面
                intent = new Intent(this, MainActivity.class);
            } else {//当用户已登录，但是没有设置个人信息，跳转至编辑个人信息页面
                intent = new Intent(this, EditUserMessageActivity.class);
                intent.putExtra("request_type", EditUserMessageActivity.REQUEST_TYPE_INIT);
            }

        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
        // The screen finishes after every route, so Back never returns to it.
        this.finish();
    }

    private void dealUserType() {
        ToastUtil.show(mContext, "无网络连接");
        // With "-2" passed as the default, a missing key still passes the non-empty check and
        // opens MainActivity. Only a stored null or empty value leads to the visitor profile
        // editor.
        String s_sub_id = (String) SPUtils.getParam("user_config", mContext, "s_sub_id", "-2");
        if (s_sub_id != null && !s_sub_id.equals("")) {
            Intent intent = new Intent(InitActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(InitActivity.this, EditUserMessageActivity.class);
            intent.putExtra("request_type", EditUserMessageActivity.REQUEST_TYPE_VISITOR);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When the launch intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, the existing task has
        // just been brought forward, and onBackPressed is called so that this start-up screen
        // backs out.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            onBackPressed();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (mLoginStatusDisposable != null) {
            // Disposing the request stops its callbacks from running once the activity is gone.
            mLoginStatusDisposable.dispose();
        }
        if (mHandler != null) {
            // This drops any pending navigation, no-network message and queued retry runnable.
            // clear() then releases the activity held by the weak reference.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.clear();
            mHandler = null;
        }
        super.onDestroy();
    }



    @Override
    protected void onStart() {
        super.onStart();
        if (isNextInStopped) {
            isNextInStopped = false;
            // The held-back navigation is posted with no delay, because its wait already passed
            // before onStop.
            mHandler.sendEmptyMessage(MSG_WHAT_INTO_NEXT);
        }
    }

    @Override
    protected void onStop() {
        if (mHandler != null && mHandler.hasMessages(MSG_WHAT_INTO_NEXT)) {
            // Only the pending navigation is dropped here; onStart posts it again. A queued
            // no-network message stays.
            isNextInStopped = true;
            mHandler.removeMessages(MSG_WHAT_INTO_NEXT);
        }
        super.onStop();
    }

    /**
     * Handler that holds the activity only through BaseWeakReferenceHandler's reference and turns
     * the two message codes into nextIn or dealUserType calls on the main thread.
     */
    private static class MHandler extends BaseWeakReferenceHandler<InitActivity> {

        private MHandler(InitActivity reference) {
            super(reference);
        }

        private void clear() {
            reference.clear();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_INTO_NEXT:
                    reference.get().nextIn();
                    break;
                case MSG_WHAT_NO_NETWORK:
                    reference.get().dealUserType();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == PERMISSION_UM_CODE)
            loadData();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == PERMISSION_UM_CODE) {
            ToastUtil.show(this, "权限被拒绝，为保证脂20正常使用，请在设置里边开启权限");
            // A refusal only shows a toast, and start-up still goes on.
            loadData();
        }
    }

}

/*
 * Login screen. The user picks phone or email as the account type, types an account and a
 * password, and submits them to the server's login API. On success the returned profile is written
 * into the local user table, either updating the row for that sub id or adding a new one. The sub
 * id goes into shared preferences, and the user is sent either to profile editing or, after
 * caching sex, age and height, to the main screen. Visitor mode stores "-2" as the sub id and
 * opens the profile editor. The account type and the typed text are kept across activity
 * recreation through the saved-state bundle.
 */
package com.gardadex.bodyfatscale.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gardadex.bodyfatscale.MyApplication;
import com.gardadex.bodyfatscale.R;
import com.gardadex.bodyfatscale.bean.LoginInfo;
import com.gardadex.bodyfatscale.database.Dao.UserDao;
import com.gardadex.bodyfatscale.database.bean.User;
import com.gardadex.bodyfatscale.httplib.Api;
import com.gardadex.bodyfatscale.httplib.RetrofitManager;
import com.gardadex.bodyfatscale.httplib.response.HttpFailResponse;
import com.gardadex.bodyfatscale.httplib.utils.RxUtil;
import com.gardadex.common.EventEmitUtil;
import com.gardadex.common.Logger;
import com.gardadex.common.Utils.EditTextUtil;
import com.gardadex.common.Utils.SPUtils;
import com.gardadex.common.Utils.TimeUtil;
import com.gardadex.common.Utils.ToastUtil;
import com.zhy.android.percent.support.PercentLinearLayout;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to true when a login request is sent and cleared by both callbacks. While it is true,
     * login() returns at once, so repeated taps cannot send a second request.
     */
    private boolean mIsRequesting = false;
    /**
     * 电子邮箱登陆方式
     */
    private View mLineEmail, mLinePhone;
    private TextView mTvLoginByPhone, mTvLoginByEmail;
    /**
     * Set by switchLoginWay and restored from the saved state in onCreate.
     */
    private boolean mIsLoginByPhone = true;
    private EditText mAccountEv, mPasswordEv;
    private TextView mLoginTv;
    private final String TAG = "BodyFat,LoginActivity";


    @Override
    protected int setContentView() {
        return R.layout.activity_login;
    }

    @Override
    protected void initDataAndParams() {
        checkBluetoothPermission();
    }

    private void checkBluetoothPermission() {

        // Only API 23+ needs the runtime request. Request code 100 is matched in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkBTCoarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (checkBTCoarse != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
            }
        }
    }

    @Override
    protected void initViewsAndEvent() {
        initView();
    }

    private void initView() {


        //使用其他方式登陆
        mLineEmail = findViewById(R.id.line_email);
        mLinePhone = findViewById(R.id.line_phone);
        mTvLoginByEmail = ((TextView) findViewById(R.id.tv_email));
        mTvLoginByPhone = ((TextView) findViewById(R.id.tv_phone));
        mAccountEv = ((EditText) findViewById(R.id.et_account));
        mPasswordEv = ((EditText) findViewById(R.id.et_password));
        mLoginTv = ((TextView) findViewById(R.id.tv_login));
        mLoginTv.setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_edit_password).setOnClickListener(this);
        findViewById(R.id.tv_visitor).setOnClickListener(this);
        PercentLinearLayout emailLayout = (PercentLinearLayout) findViewById(R.id.pll_login_by_email);
        emailLayout.setOnClickListener(this);
        PercentLinearLayout phoneLayout = (PercentLinearLayout) findViewById(R.id.pll_login_by_phone);
        phoneLayout.setOnClickListener(this);
    }

    /**
     * 切换登录方式
     */
    private void switchLoginWay(boolean isByPhone) {
        mIsLoginByPhone = isByPhone;
        // The account text is cleared because phone and email input differ; the password is kept.
        mAccountEv.setText("");

        if (isByPhone) {
            mLinePhone.setVisibility(View.VISIBLE);
            mLineEmail.setVisibility(View.INVISIBLE);
            mTvLoginByPhone.setTextColor(ContextCompat.getColor(this, R.color.blue_17));
            mTvLoginByEmail.setTextColor(ContextCompat.getColor(this, R.color.gray_9B));

            mAccountEv.setHint(getText(R.string.input_phone));
            // A phone login gets a numeric keyboard. An email login gets a text keyboard with the
            // email-address variation.
            mAccountEv.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            mLinePhone.setVisibility(View.INVISIBLE);
            mLineEmail.setVisibility(View.VISIBLE);
            mTvLoginByPhone.setTextColor(ContextCompat.getColor(this, R.color.gray_9B));
            mTvLoginByEmail.setTextColor(ContextCompat.getColor(this, R.color.blue_17));

            mAccountEv.setHint(getText(R.string.input_email));
            mAccountEv.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_edit_password://修改密码
                Intent intent = new Intent(this, EditPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_login://登陆
                login();
                break;
            case R.id.tv_register://注册
                Intent intentReg = new Intent(this, RegisterActivity.class);
                startActivity(intentReg);
                // The screen finishes here, and on the visitor path below. It does not finish when
                // opening the change-password screen, so Back from there returns to this one.
                finish();
                break;
            case R.id.pll_login_by_email:
                switchLoginWay(false);
                break;
            case R.id.pll_login_by_phone:
                switchLoginWay(true);
                break;
            case R.id.tv_visitor:
                // The visitor sub id is the same "-2" literal that InitActivity passes as its
                // default when reading s_sub_id.
                String s_sub_id = "-2";
                SPUtils.setParam("user_config", this, "s_sub_id", s_sub_id);
                Intent intentVis = new Intent(this, EditUserMessageActivity.class);
                intentVis.putExtra("request_type", EditUserMessageActivity.REQUEST_TYPE_VISITOR);
                startActivity(intentVis);
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * 登陆
     */
    private void login() {
        if (mIsRequesting) {//操作过于频繁
            return;
        }
        if (!EventEmitUtil.checkIsResponse(mLoginTv, 500)) {
            return;
        }
        // The account is checked before the password, so at most one toast is shown per tap.
        if (EditTextUtil.isEmpty(mAccountEv)) {//账号是否为空
            ToastUtil.show(mContext, getString(R.string.account_can_not_be_null));
            return;
        } else if (EditTextUtil.isEmpty(mPasswordEv)) {//密码是否为空
            ToastUtil.show(mContext, getString(R.string.password_is_null));
            return;
        }

        // The flag is raised before the request is sent, so any tap that arrives while the call is
        // pending is ignored.
        mIsRequesting = true;
        RetrofitManager.getInstance(getApplicationContext())
                .getApiService(Api.class)
                .login(mAccountEv.getText().toString().trim(), mPasswordEv.getText().toString().trim())
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(this::onLoginSucceeded,this::onLoginFailed);
    }

    void onLoginSucceeded(LoginInfo loginInfo) throws Exception {
        // Both callbacks clear the flag first, so the user can try again after success or failure.
        mIsRequesting = false;
        loginSuccess(loginInfo);
    }

    void onLoginFailed(Throwable e) throws Exception {
        mIsRequesting = false;
            showError(HttpFailResponse.INSTANCE.exceptionInfo(e, MyApplication.getInstance(),this));
    }

    /**
     * Copies the server fields onto the given User and returns that same object. This lets the
     * caller use it for both an update and an insert.
     */
    private User dealData(User user, LoginInfo.DataBean data) {
        user.setSex(data.getSex());
        user.setHead_icon(data.getHeadimg());
        user.setHeight(data.getHeight());
        user.setWeight(data.getWeight());
        user.setNickname(data.getName());
        user.setBirthday(data.getBirthday());
        user.setS_sub_id(data.getSub_id());
        user.setS_uid(data.getUid());
        return user;
    }


    /**
     * 登陆成功并保存返回的用户信息到本地数据库
     * SharedPreferences为了合路，因为之前用的SharedPreferences，涉及到之前的页面跳转逻辑
     */
    private void loginSuccess(LoginInfo response) {
        //avoid some error processing, like cross-user data, or account reuse before login out
        //避免同设备中不同用户，或者一些异常情况在后台没退出登录导致在本地新登陆的账号互相占用表格中的一些数据修改导致的数据错乱
        User user = new UserDao(mContext).find(response.getData().getSub_id());

        //取出数据库中的用户信息，如果用户在本地没有注册记录（本地数据库未存在当前用户信息），则对user空信息进行填入与存储
        if (null != user) {
            // A failed update only shows a toast. The login still carries on and navigates.
            if (!new UserDao(mContext).update(dealData(user, response.getData()))) {
                ToastUtil.show(mContext, "同步用户到本地数据库失败");
            }
        } else {
            User newUser = new User();//新建一个空的user，用于存储登录之后用户的信息
            // When no local row matches the returned sub id, a blank User is filled in and
            // inserted.
            new UserDao(mContext).add(dealData(newUser, response.getData()));

        }
        String s_sub_id = String.valueOf(response.getData().getSub_id());
        SPUtils.setParam("user_config", mContext, "s_sub_id", s_sub_id);//保存user_id
        // Both keys get the logged-in sub id, which replaces any "-2" visitor value stored before.
        SPUtils.setParam("user_config", mContext, "main_s_sub_id", s_sub_id);//如果用户登录了，那么Main_s_sub_id也要更改为当前登录用户对应的id，用于查询对应用户的history表使用
        // "0" means the profile has not been set. Unlike the else branch, this one does not call
        // finish(), so the login screen stays under the editor.
        if (response.getData().getIs_set_info().equals("0")) {//如果登录后is_set_info这个字段的值为0，即代表用户还没有设置个人信息，那么直接跳转到个人信息页面即可
            Intent intent = new Intent(this, EditUserMessageActivity.class);
            intent.putExtra("request_type", EditUserMessageActivity.REQUEST_TYPE_INIT);
            startActivity(intent);
        } else {
            String sex = String.valueOf(response.getData().getSex());
            // Age is worked out from the birthday by TimeUtil and stored as a string next to sex
            // and height.
            String age = String.valueOf(TimeUtil.getUserAgeByBirthDay(response.getData().getBirthday()));
            String height = String.valueOf(response.getData().getHeight());
            SPUtils.setParam("user_config", mContext, "age", age);
            SPUtils.setParam("user_config", mContext, "sex", sex);
            SPUtils.setParam("user_config", mContext, "height", height);
            Logger.d(TAG,"sex="+sex+"---------s_sub_id="+s_sub_id+"---------height="+height+"--------age="+age);
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected boolean setTranslucentStatus() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back kills the whole app process instead of finishing just this activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mIsLoginByPhone = savedInstanceState.getBoolean("mIsLoginByPhone", mIsLoginByPhone);//是否是电话登录
            // switchLoginWay clears the account field, so it has to run before the saved account
            // text is put back, or the restored text would be wiped.
            switchLoginWay(mIsLoginByPhone);

            String account = savedInstanceState.getString("account");//输入的账号内容，需要保存
            mAccountEv.setText(account);
            String password = savedInstanceState.getString("password");//输入的密码内容，需要保存
            mPasswordEv.setText(password);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 100:
                // An empty result array, for example from a cancelled request, counts as a refusal
                // and shows the same toast.
                if (!(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    ToastUtil.show(mContext, "位置信息申请权限拒绝，权限请在设置> 权限管理 中打开！");
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mIsLoginByPhone", mIsLoginByPhone);
        // The saved account and password are trimmed, so the restored text can differ from what
        // was typed.
        outState.putString("account", mAccountEv.getText().toString().trim());
        outState.putString("password", mPasswordEv.getText().toString().trim());
    }

}

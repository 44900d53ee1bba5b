/*
 * Registration screen where one account field takes either a phone number or an email address,
 * chosen by two tabs. A verification code is requested for that account. The account, code and a
 * confirmed password are then sent to the server. On success the returned ids are stored in the
 * local user table and in shared preferences, and the user is taken to the profile editor. The
 * isRequesting flag is shared by the register and code requests so only one runs at a time, and
 * MHandler drives the 60-second resend countdown through updateSendAuthCode; field contents and
 * the chosen tab are kept across recreation through the saved-instance bundle.
 */
package com.gardadex.bodyfatscale.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardadex.bodyfatscale.MyApplication;
import com.gardadex.bodyfatscale.R;
import com.gardadex.bodyfatscale.bean.RegisterInfo;
import com.gardadex.bodyfatscale.bean.ResponseInfo;
import com.gardadex.bodyfatscale.database.Dao.UserDao;
import com.gardadex.bodyfatscale.database.bean.User;
import com.gardadex.bodyfatscale.httplib.Api;
import com.gardadex.bodyfatscale.httplib.RetrofitManager;
import com.gardadex.bodyfatscale.httplib.response.HttpFailResponse;
import com.gardadex.bodyfatscale.httplib.utils.RxUtil;
import com.gardadex.common.BaseWeakReferenceHandler;
import com.gardadex.common.EventEmitUtil;
import com.gardadex.common.Utils.EditTextUtil;
import com.gardadex.common.Utils.SPUtils;
import com.gardadex.common.Utils.ToastUtil;
import com.zhy.android.percent.support.PercentLinearLayout;

import io.reactivex.functions.Consumer;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private TextView mSendAuthCodeTv;
    private TextView mRegisterTv;
    private EditText mCodeEt;
    private EditText mPhoneEt;
    private EditText mPasswordEt;
    private EditText mConfirmPasswordEt;
    /**
     * Created in initDataAndParams; onDestroy removes its pending countdown messages.
     */
    private MHandler mHandler;
    private CheckBox mCheckBox;
    private LinearLayout mCheckBoxLayout;
    private PercentLinearLayout mPllRegisterByPhone;
    private PercentLinearLayout mPllRegisterByEmail;
    private View mLinePhone;
    private View mLineEmail;
    private TextView mTvRegisterByPhone;
    private TextView mTvRegisterByEmail;
    /**
     * Set before any register or code request and cleared when a code request succeeds or any
     * request fails; while it is true, both the register and the send-code taps return at once. A
     * successful registration leaves it set because the screen finishes.
     */
    private boolean isRequesting = false;
    /**
     * Selects phone or email mode. mPhoneEt holds the account in either mode, and this flag
     * decides which validation, hint, input type and code endpoint apply.
     */
    private boolean mIsRegisterByPhone = true;

    @Override
    protected int setContentView() {
        return R.layout.activity_register;
    }

    @Override
    protected void initViewsAndEvent() {
        mPllRegisterByPhone = (PercentLinearLayout) findViewById(R.id.pll_register_by_phone);
        mPllRegisterByPhone.setOnClickListener(this);
        mPllRegisterByEmail = (PercentLinearLayout) findViewById(R.id.pll_register_by_email);
        mPllRegisterByEmail.setOnClickListener(this);
        mLineEmail = findViewById(R.id.line_email);
        mLinePhone = findViewById(R.id.line_phone);
        mTvRegisterByPhone = (TextView) findViewById(R.id.tv_phone);
        mTvRegisterByEmail = (TextView) findViewById(R.id.tv_email);
        mSendAuthCodeTv = (TextView) findViewById(R.id.tv_send_auth_code);
        mSendAuthCodeTv.setOnClickListener(this);
        mRegisterTv = (TextView) findViewById(R.id.tv_register);
        mRegisterTv.setOnClickListener(this);
        mPhoneEt = (EditText) findViewById(R.id.et_input_phone);
        mCodeEt = (EditText) findViewById(R.id.et_auth_code);
        mPasswordEt = (EditText) findViewById(R.id.et_password);
        mConfirmPasswordEt = (EditText) findViewById(R.id.et_confirm_pwd);
        mCheckBox = (CheckBox) findViewById(R.id.check_box);
        // R.id.check_box has no case in onClick, so a tap on the box itself falls to default and
        // the CheckBox toggles its own state; taps on the surrounding layout toggle it through the
        // ll_check_box case.
        mCheckBox.setOnClickListener(this);
        // Starts checked, so the agreement check in register passes unless the user unticks it.
        mCheckBox.setChecked(true);
        mCheckBoxLayout = (LinearLayout) findViewById(R.id.ll_check_box);
        mCheckBoxLayout.setOnClickListener(this);
        findViewById(R.id.tv_roll_back).setOnClickListener(this);
    }

    @Override
    protected void initDataAndParams() {
        mHandler = new MHandler(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_roll_back://返回上一界面
                onBackPressed();
                break;

            case R.id.tv_send_auth_code://获取验证码
                requestAuthCode();
                break;
            case R.id.tv_register://注册
                register();
                break;
            case R.id.pll_register_by_phone://手机号注册
                switchLoginWay(true);
                break;
            case R.id.pll_register_by_email://邮箱注册
                switchLoginWay(false);
                break;
            case R.id.ll_check_box://协议
                mCheckBox.setChecked(!mCheckBox.isChecked());
                break;
            default:
                break;
        }
    }

    private void register() {
        // Returns early while another request is in flight, or when EventEmitUtil.checkIsResponse
        // rejects this tap on mRegisterTv with 500 as its argument.
        if (isRequesting || !EventEmitUtil.checkIsResponse(mRegisterTv, 500)) {
            return;
        }

        if (!mCheckBox.isChecked()) {
            ToastUtil.show(mContext,"协议未同意");
            return;
        }

        // The same empty field is reported as a missing phone or a missing email, depending on the
        // mode.
        if (EditTextUtil.isEmpty(mPhoneEt) && mIsRegisterByPhone) {
            ToastUtil.show(mContext, getString(R.string.phone_is_null));
            return;
        }
        if (EditTextUtil.isEmpty(mPhoneEt) && !mIsRegisterByPhone) {
            ToastUtil.show(mContext, getString(R.string.email_is_null));
            return;
        }

        // Only phone mode checks length: exactly 11 characters, so a 10-character entry is
        // refused; email mode has no format check here. The length is taken before trimming, while
        // the value sent is trimmed.
        if (mPhoneEt.getText().toString().length() != 11 && mIsRegisterByPhone) {
            ToastUtil.show(mContext, "输入手机号格式不正确");
            return;
        }
        // The code is required in both modes, so a code must be requested through
        // tv_send_auth_code first.
        if (EditTextUtil.isEmpty(mCodeEt)) {
            ToastUtil.show(mContext, getString(R.string.auth_code_is_null));
            return;
        }
        if (EditTextUtil.isEmpty(mPasswordEt)) {
            ToastUtil.show(mContext, getString(R.string.password_is_null));
            return;
        }

        // A mismatch between the two password fields stops the request before anything is sent.
        if (!EditTextUtil.isTextEquals(mPasswordEt, mConfirmPasswordEt)) {
            ToastUtil.show(mContext, getString(R.string.password_confirm_error));
            return;
        }

        // Set only after all checks pass, so a refused form never blocks later taps.
        isRequesting = true;
        String pwd = mPasswordEt.getText().toString().trim();
        String code = mCodeEt.getText().toString().trim();
        String phone = mPhoneEt.getText().toString().trim();
        // The account value goes out as the phone argument in both modes; email registration uses
        // the same register call.
        RetrofitManager.getInstance(getApplicationContext())
                .getApiService(Api.class)
                .register(phone, pwd, code)
                .compose(RxUtil.<RegisterInfo>rxSchedulerHelper())
                .subscribe(new Consumer<RegisterInfo>() {
                    @Override
                    public void accept(RegisterInfo info) throws Exception {
                        // isRequesting is not cleared here because registerSuccess finishes the
                        // activity.
                        registerSuccess(info);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Clearing the flag before showing the error lets the user try again.
                        isRequesting = false;
                        showError(HttpFailResponse.INSTANCE.exceptionInfo(throwable, MyApplication.getInstance(), RegisterActivity.this));
                    }
                });

    }

    private void registerSuccess(RegisterInfo info) {
        ToastUtil.show(mContext, getString(R.string.register_finish));
        User user = new User();
        // Ids from the response are turned into strings for the User record.
        user.setS_sub_id(info.getData().getSub_id()+"");
        user.setS_uid(info.getData().getUid()+"");
        // The stored phone is the raw field text, untrimmed; in email mode it is the email
        // address.
        user.setPhone(mPhoneEt.getText().toString());
        UserDao userDao = new UserDao(mContext);
        userDao.add(user);
        // s_sub_id and main_s_sub_id in "user_config" both receive the new sub id, so the new
        // account is both the current and the main one.
        SPUtils.setParam("user_config", mContext, "s_sub_id", String.valueOf(user.getS_sub_id()));
        SPUtils.setParam("user_config", mContext, "main_s_sub_id", String.valueOf(info.getData().getSub_id()));
        Intent intent = new Intent(this, EditUserMessageActivity.class);
        // REQUEST_TYPE_INIT opens EditUserMessageActivity for first-time profile setup, and finish
        // removes registration from the back stack.
        intent.putExtra("request_type", EditUserMessageActivity.REQUEST_TYPE_INIT);
        startActivity(intent);
        finish();
    }

    /**
     * 发送验证码
     */
    private void requestAuthCode() {
        // The same in-flight and checkIsResponse guard as register, applied to mSendAuthCodeTv.
        if (isRequesting || !EventEmitUtil.checkIsResponse(mSendAuthCodeTv, 500)) {
            return;
        }
        // Emptiness is tested on the raw text length here.
        if (mPhoneEt.getText().length() < 1 && mIsRegisterByPhone) {

            ToastUtil.show(mContext, getString(R.string.phone_is_null));
            return;
        }
        if (mPhoneEt.getText().length() < 1 && !mIsRegisterByPhone) {
            ToastUtil.show(mContext, getString(R.string.email_is_null));
            return;
        }
        if (mPhoneEt.getText().toString().length() != 11 && mIsRegisterByPhone) {
            ToastUtil.show(mContext, "输入手机号格式不正确");
            return;
        }
        // Cleared by sendCodeSuccess or by the error handler of whichever request runs.
        isRequesting = true;
        if (mIsRegisterByPhone){
            requestCodeByPhone();
        } else {
            requestCodeByEmail();
        }
    }

    /**
     * 手机号获取验证码
     */
    private void requestCodeByPhone(){
        String phone = mPhoneEt.getText().toString().trim();

        RetrofitManager.getInstance(getApplicationContext())
                .getApiService(Api.class)
                .sendCode(phone)
                .compose(RxUtil.<ResponseInfo>rxSchedulerHelper())
                .subscribe(new Consumer<ResponseInfo>() {
                    @Override
                    public void accept(ResponseInfo info) throws Exception {
                        sendCodeSuccess();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isRequesting = false;
                        showError(HttpFailResponse.INSTANCE.exceptionInfo(throwable, MyApplication.getInstance(), RegisterActivity.this));
                    }
                });
    }

    /**
     * 邮箱获取验证码
     */
    private void requestCodeByEmail(){
        // In email mode the account field holds the email address.
        String email = mPhoneEt.getText().toString().trim();
        RetrofitManager.getInstance(getApplicationContext())
                .getApiService(Api.class)
                .getEmailCode(email)
                .compose(RxUtil.<ResponseInfo>rxSchedulerHelper())
                .subscribe(new Consumer<ResponseInfo>() {
                    @Override
                    public void accept(ResponseInfo info) throws Exception {
                        sendCodeSuccess();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isRequesting = false;
                        showError(HttpFailResponse.INSTANCE.exceptionInfo(throwable, MyApplication.getInstance(), RegisterActivity.this));
                    }
                });
    }

    /**
     * 获取验证码成功
     */
    private void sendCodeSuccess(){
        // Clearing the flag allows registering while the countdown runs; only the code button
        // stays blocked.
        isRequesting = false;
        ToastUtil.show(mContext, getString(R.string.send_auth_code_success));

        // Restarts the count at 60 before the first tick is posted one second later.
        mHandler.resetCountdown();
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MHandler.MSG_WHAT_COUNTDOWN), 1000);
        // The button stays unclickable until the handler's final tick calls updateSendAuthCode
        // with isFinish true.
        mSendAuthCodeTv.setClickable(false);
    }

    /**
     * Countdown driver that posts itself a MSG_WHAT_COUNTDOWN message every second while counting;
     * the remaining count lives in the handler, not in the activity.
     */
    static class MHandler extends BaseWeakReferenceHandler<RegisterActivity> {

        public static final int MSG_WHAT_COUNTDOWN = 0;
        private int countdown = 60;

        public MHandler(RegisterActivity target) {
            super(target);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_COUNTDOWN:
                    // Trace from 60: the first tick shows "59秒" and each later tick shows one
                    // less, down to "1秒". The tick that finds 1 decrements to 0, restores the
                    // button through isFinish true, resets to 60 and posts no further message.
                    // That makes 60 ticks in about 60 seconds.
                    if (countdown == 1) {
                        reference.get().updateSendAuthCode(--countdown, true);
                        countdown = 60;
                        return;
                    }
                    // Each non-final tick updates the label and schedules the next tick a second
                    // later.
                    reference.get().updateSendAuthCode(--countdown, false);
                    sendMessageDelayed(obtainMessage(MSG_WHAT_COUNTDOWN), 1000);
                    break;
            }
        }

        public void resetCountdown() {
            countdown = 60;
        }
    }

    /**
     * isFinish true restores the default label and makes the button clickable. false shows the
     * remaining seconds with the view selected and leaves clickability alone, since
     * sendCodeSuccess has already turned it off.
     */
    public void updateSendAuthCode(int countdown, boolean isFinish) {
        if (isFinish) {
            mSendAuthCodeTv.setSelected(false);
            mSendAuthCodeTv.setClickable(true);
            mSendAuthCodeTv.setText(getString(R.string.send_auth_code));
        } else {
            mSendAuthCodeTv.setSelected(true);
            mSendAuthCodeTv.setText(String.valueOf(countdown) + "秒");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields are used directly after super.onCreate, so the views must already be bound by
        // then.
        if (savedInstanceState != null) {
            mIsRegisterByPhone = savedInstanceState.getBoolean("mIsRegisterByPhone");
            // switchLoginWay clears the account field, so it has to run before the saved account
            // text is written back.
            switchLoginWay(mIsRegisterByPhone);
            String account = savedInstanceState.getString("account");
            mPhoneEt.setText(account);
            String password1 = savedInstanceState.getString("password1");
            mPasswordEt.setText(password1);
            String password2 = savedInstanceState.getString("password2");
            mConfirmPasswordEt.setText(password2);
            String code = savedInstanceState.getString("code");
            mCodeEt.setText(code);

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved values are trimmed, so leading or trailing spaces are lost on recreation.
        outState.putBoolean("mIsRegisterByPhone", mIsRegisterByPhone);
        outState.putString("account", mPhoneEt.getText().toString().trim());
        outState.putString("password1", mPasswordEt.getText().toString().trim());
        outState.putString("password2", mConfirmPasswordEt.getText().toString().trim());
        outState.putString("code", mCodeEt.getText().toString().trim());

    }

    /**
     * 切换注册方式
     */
    private void switchLoginWay(boolean isRegisterByPhone) {
        mIsRegisterByPhone = isRegisterByPhone;
        // Switching mode clears the account field so a phone number is not carried into email mode
        // or the reverse; the other fields keep their text.
        mPhoneEt.setText("");
        if (mIsRegisterByPhone) {
            mLinePhone.setVisibility(View.VISIBLE);
            mLineEmail.setVisibility(View.GONE);
            mTvRegisterByPhone.setTextColor(ContextCompat.getColor(this, R.color.blue_17));
            mTvRegisterByEmail.setTextColor(ContextCompat.getColor(this, R.color.gray_9B));
            mPhoneEt.setHint(getText(R.string.input_phone));
            // Phone mode gets a numeric keyboard; email mode below gets a text keyboard with the
            // email-address variation.
            mPhoneEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            mLinePhone.setVisibility(View.GONE);
            mLineEmail.setVisibility(View.VISIBLE);
            mTvRegisterByPhone.setTextColor(ContextCompat.getColor(this, R.color.gray_9B));
            mTvRegisterByEmail.setTextColor(ContextCompat.getColor(this, R.color.blue_17));
            mPhoneEt.setHint(getText(R.string.input_email));
            mPhoneEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }

    }

    @Override
    protected void onDestroy() {
        // Stops a running countdown so no tick reaches this activity after it is destroyed.
        mHandler.removeMessages(MHandler.MSG_WHAT_COUNTDOWN);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
            // Back always opens LoginActivity and finishes this screen, in place of the default
            // back behaviour.
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
    }
}

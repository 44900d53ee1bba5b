/*
 * Screen for resetting a password with a verification code sent to either a phone number or an
 * email address. A single input field holds whichever account type is selected. The phone and
 * email tabs change that field's hint, input type and highlight, and clear it. Tapping send checks
 * the account, requests a code through the matching API call, and on success starts
 * AuthCodeHandler's 60-second countdown, which disables the send button. Finish checks every field
 * and posts the reset. The field values and the selected mode survive recreation through the saved
 * state bundle.
 */
package com.gardadex.bodyfatscale.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gardadex.bodyfatscale.MyApplication;
import com.gardadex.bodyfatscale.R;
import com.gardadex.bodyfatscale.bean.ResponseInfo;
import com.gardadex.bodyfatscale.httplib.Api;
import com.gardadex.bodyfatscale.httplib.RetrofitManager;
import com.gardadex.bodyfatscale.httplib.response.HttpFailResponse;
import com.gardadex.bodyfatscale.httplib.utils.RxUtil;
import com.gardadex.common.BaseWeakReferenceHandler;
import com.gardadex.common.EventEmitUtil;
import com.gardadex.common.Utils.EditTextUtil;
import com.gardadex.common.Utils.ToastUtil;
import com.zhy.android.percent.support.PercentLinearLayout;

import io.reactivex.functions.Consumer;

/**
 * 修改密码页面
 */

public class EditPasswordActivity extends BaseActivity implements View.OnClickListener {
    private PercentLinearLayout mPllFindByPhone, mPllFindByEmail;
    private View mLinePhone, mLineEmail;       //登录线条
    private TextView mTvFindByPhone, mTvFindByEmail; //登录方式
    /**
     * mPhoneEt holds either a phone number or an email address, depending on mIsFindByPhone.
     */
    private EditText mPhoneEt, mPasswordEt, mAuthCodeEt;
    private TextView mSendAuthCodeTv;
    //发送验证码handler
    private AuthCodeHandler mHandler;
    //找回方式(邮箱/手机)
    private boolean mIsFindByPhone = true;

    /**
     * True while a code request is in flight. It is set in requestAuthCode and cleared by both
     * request callbacks, so repeated taps can't start a second request.
     */
    private boolean isApiRequesting = false;


    /**
     * Checks run in order and stop at the first failure with a toast: account empty, phone length
     * not 11 in phone mode, code empty, password empty. Email mode has no format check. Length is
     * measured before trimming, so a phone number with a trailing space fails.
     */
    private void editPassword() {
        if (EditTextUtil.isEmpty(mPhoneEt) && mIsFindByPhone) {
            ToastUtil.show(mContext, getString(R.string.phone_is_null));
            return;
        }

        if (EditTextUtil.isEmpty(mPhoneEt) && !mIsFindByPhone) {
            ToastUtil.show(mContext, getString(R.string.email_is_null));
            return;
        }

        if (mPhoneEt.getText().toString().length() != 11 && mIsFindByPhone) {
            ToastUtil.show(mContext, "输入手机号格式不正确");
            return;
        }

        if (EditTextUtil.isEmpty(mAuthCodeEt)) {
            ToastUtil.show(mContext, getString(R.string.auth_code_is_null));
            return;
        }

        if (EditTextUtil.isEmpty(mPasswordEt)) {
            ToastUtil.show(mContext, getString(R.string.password_is_null));
            return;
        }

        // Values are trimmed only after the checks pass. In email mode the phone variable carries
        // the email address.
        String authCode = mAuthCodeEt.getText().toString().trim();
        String phone = mPhoneEt.getText().toString().trim();
        String password = mPasswordEt.getText().toString().trim();
        // On success it shows a toast and closes the screen through onBackPressed. On failure it
        // shows the error text built by HttpFailResponse.
        RetrofitManager.getInstance(getApplicationContext())
                .getApiService(Api.class)
                .resetPassword(phone, password, authCode)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new Consumer<ResponseInfo>() {
                    @Override
                    public void accept(ResponseInfo responseInfo) throws Exception {
                        ToastUtil.show(mContext, getString(R.string.edit_success));
                        onBackPressed();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showError(HttpFailResponse.INSTANCE.exceptionInfo(throwable, MyApplication.getInstance(), EditPasswordActivity.this));
                    }
                });
    }

    private void requestAuthCode() {
        // Returns silently if a request is already running, or if EventEmitUtil.checkIsResponse,
        // given the send view and 600, rejects the tap.
        if (isApiRequesting || !EventEmitUtil.checkIsResponse(mSendAuthCodeTv,600)) {
            return;
        }
        if (mPhoneEt.getText().length() < 1 && mIsFindByPhone) {
            ToastUtil.show(mContext, getString(R.string.phone_is_null));
            return;
        }
        if (mPhoneEt.getText().length() < 1 && !mIsFindByPhone) {
            ToastUtil.show(mContext, getString(R.string.email_is_null));
            return;
        }
        if (mPhoneEt.getText().toString().length() != 11 && mIsFindByPhone) {
            ToastUtil.show(mContext, "输入手机号格式不正确");
            return;
        }
        // The flag is set only after the checks pass, so rejected input never blocks later taps.
        isApiRequesting = true;
        if (mIsFindByPhone) {
            requestCodeByPhone();
        } else {
            requestCodeByEmail();
        }
    }

    private void requestCodeByEmail() {
        RetrofitManager.getInstance(getApplicationContext())
                .getApiService(Api.class)
                .getEmailCode(mPhoneEt.getText().toString().trim(), "password")
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new Consumer<ResponseInfo>() {
                    @Override
                    public void accept(ResponseInfo responseInfo) throws Exception {
                        sendCodeSuccess();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isApiRequesting = false;
                        showError(HttpFailResponse.INSTANCE.exceptionInfo(throwable, MyApplication.getInstance(), EditPasswordActivity.this));
                    }
                });
    }

    private void requestCodeByPhone() {
        RetrofitManager.getInstance(getApplicationContext())
                .getApiService(Api.class)
                .sendCode(mPhoneEt.getText().toString().trim(), "password")
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new Consumer<ResponseInfo>() {
                    @Override
                    public void accept(ResponseInfo responseInfo) throws Exception {
                        sendCodeSuccess();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isApiRequesting = false;
                        showError(HttpFailResponse.INSTANCE.exceptionInfo(throwable, MyApplication.getInstance(), EditPasswordActivity.this));
                    }
                });
    }

    /**
     * Clears the in-flight flag, restarts the countdown and schedules the first tick one second
     * later. The button stays unclickable until updateSendAuthCode re-enables it when the count
     * reaches zero.
     */
    private void sendCodeSuccess() {
        isApiRequesting = false;
        ToastUtil.show(mContext, getString(R.string.send_auth_code_success));
        // Resetting first makes sure the countdown starts from 60, whatever value it held before.
        mHandler.reset();
        mHandler.sendMessageDelayed(mHandler.obtainMessage(AuthCodeHandler.MSG_WHAT_COUNTDOWN), 1000);
        mSendAuthCodeTv.setClickable(false);
    }

    /**
     * 切换验证码登录方式(邮箱/手机)
     *
     * @param isFindByPhone true-手机号码验证码登录方式
     *                      false-邮箱验证码登录方式
     */
    private void switchLoginWay(boolean isFindByPhone) {
        mIsFindByPhone = isFindByPhone;
        //切换登录方式之后，EditText数据直接清空
        mPhoneEt.setText("");
        // Phone mode limits the keyboard to digits, and email mode uses the email text variation.
        // The visible underline and the blue text mark the active tab.
        if (isFindByPhone) {
            mLinePhone.setVisibility(View.VISIBLE);
            mLineEmail.setVisibility(View.INVISIBLE);
            mTvFindByPhone.setTextColor(ContextCompat.getColor(this, R.color.blue_17));
            mTvFindByEmail.setTextColor(ContextCompat.getColor(this, R.color.gray_9B));
            mPhoneEt.setHint(getText(R.string.input_phone));
            mPhoneEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            mLinePhone.setVisibility(View.INVISIBLE);
            mLineEmail.setVisibility(View.VISIBLE);
            mTvFindByPhone.setTextColor(ContextCompat.getColor(this, R.color.gray_9B));
            mTvFindByEmail.setTextColor(ContextCompat.getColor(this, R.color.blue_17));
            mPhoneEt.setHint(getText(R.string.input_email));
            mPhoneEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
    }

    @Override
    protected void initDataAndParams() {
        // The handler is created before the layout, so it exists before any click can reach
        // sendCodeSuccess.
        mHandler = new AuthCodeHandler(this);
    }

    @Override
    protected void initViewsAndEvent() {
        mPllFindByEmail = (PercentLinearLayout) findViewById(R.id.pll_find_by_email);
        mPllFindByEmail.setOnClickListener(this);
        mPllFindByPhone = (PercentLinearLayout) findViewById(R.id.pll_find_by_phone);
        mPllFindByPhone.setOnClickListener(this);
        mLineEmail = findViewById(R.id.line_email);
        mLinePhone = findViewById(R.id.line_phone);
        mTvFindByEmail = (TextView) findViewById(R.id.tv_email);
        mTvFindByPhone = (TextView) findViewById(R.id.tv_phone);
        mPhoneEt = (EditText) findViewById(R.id.et_input_phone);
        mPasswordEt = (EditText) findViewById(R.id.et_password);
        mAuthCodeEt = (EditText) findViewById(R.id.et_auth_code);

        mSendAuthCodeTv = (TextView) findViewById(R.id.tv_send_auth_code);
        mSendAuthCodeTv.setOnClickListener(this);

        findViewById(R.id.tv_roll_back).setOnClickListener(this);
        findViewById(R.id.tv_finish).setOnClickListener(this);
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_edit_password;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_roll_back:
                onBackPressed();
                break;
            case R.id.pll_find_by_phone:
                switchLoginWay(true);
                break;
            case R.id.pll_find_by_email:
                switchLoginWay(false);
                break;
            case R.id.tv_send_auth_code:
                requestAuthCode();
                break;
            case R.id.tv_finish:
                editPassword();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs the base setup, so every view exists before restoring.
        // switchLoginWay clears the input, so the account text must be restored after it, not
        // before.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mIsFindByPhone = savedInstanceState.getBoolean("mIsFindByPhone");
            switchLoginWay(mIsFindByPhone);
            String account = savedInstanceState.getString("account");
            mPhoneEt.setText(account);
            String password = savedInstanceState.getString("password");
            mPasswordEt.setText(password);
            String code = savedInstanceState.getString("code");
            mAuthCodeEt.setText(code);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown ticks so the handler does not call back into a destroyed screen.
        mHandler.removeMessages(AuthCodeHandler.MSG_WHAT_COUNTDOWN);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys written here are the ones read back in onCreate.
        outState.putBoolean("mIsFindByPhone", mIsFindByPhone);
        outState.putString("account", mPhoneEt.getText().toString().trim());
        outState.putString("password", mPasswordEt.getText().toString().trim());
        outState.putString("code", mAuthCodeEt.getText().toString().trim());
    }

    /**
     * The handler calls this once per second. During the countdown the button is selected and
     * shows the remaining seconds. At the end it is deselected, becomes clickable again and shows
     * its send label.
     */
    public void updateSendAuthCode(int time, boolean isFinish) {
        if (isFinish) {
            mSendAuthCodeTv.setSelected(false);
            mSendAuthCodeTv.setClickable(true);
            mSendAuthCodeTv.setText(getString(R.string.send_auth_code));
        } else {
            mSendAuthCodeTv.setSelected(true);
            mSendAuthCodeTv.setText(String.valueOf(time) + "秒");
        }
    }

    /**
     * 自定义发送验证码的handler
     */
    static class AuthCodeHandler extends BaseWeakReferenceHandler<EditPasswordActivity> {
        /**
         * The countdown starts at 60, and each tick decrements before showing. So the first tick
         * shows 59. When a tick finds 1, it shows 0, marks the countdown finished, resets to 60
         * and schedules nothing more. That is 60 ticks in total, the last about 60 seconds after
         * sendCodeSuccess.
         */
        public static final int MSG_WHAT_COUNTDOWN = 0;
        private int countdown = 60;

        public AuthCodeHandler(EditPasswordActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_COUNTDOWN:
                    if (countdown == 1) {
                        reference.get().updateSendAuthCode(--countdown, true);
                        countdown = 60;
                    } else {
                        reference.get().updateSendAuthCode(--countdown, false);
                        // Each tick that is not the last schedules the next one a second later.
                        this.sendMessageDelayed(this.obtainMessage(MSG_WHAT_COUNTDOWN), 1000);
                    }
                    break;
            }
        }

        /**
         * Resets only the counter; messages already queued are not removed.
         */
        public void reset() {
            countdown = 60;
        }
    }

}

/*
 * Abstract base for screens. onCreate fixes the order in which subclasses set up data, layout and
 * views. On KitKat and later it makes the status bar translucent and adds a placeholder view of
 * status-bar height at the top of the window. Resume and pause are reported to the analytics SDK.
 * Of the BaseView callbacks, only showError does anything here: it shows a toast.
 */
package com.gardadex.bodyfatscale.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.gardadex.common.Utils.DensityUtil;
import com.gardadex.common.Utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity基类，根据需要自行添加方法或修改
 */

public abstract class BaseActivity extends AppCompatActivity implements BaseView {
    protected Context mContext;

    /**
     * Called before the layout is inflated, so it must not touch views.
     */
    protected abstract void initDataAndParams();

    protected abstract void initViewsAndEvent();

    /**
     * Returns the layout resource id that onCreate inflates.
     */
    protected abstract int setContentView();

    /**
     * 是否设置沉浸状态栏
     **/
    protected boolean setTranslucentStatus() {
        return true;
    }

    /**
     * 是否设置竖屏
     **/
    protected boolean setPortScreenOrientation() {
        return true;
    }

    /**
     * 改变contentHeight，自适应沉浸式
     **/
    private void changeLayoutHeight() {
        // Runs on KitKat or newer whatever setTranslucentStatus() returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            // android:fitsSystemWindows="true"
            ViewGroup contentFrameLayout = getContentView();
            // Assumes the inflated layout has a root child. Setting fitsSystemWindows on it makes
            // that view take the system window insets.
            View parentView = contentFrameLayout.getChildAt(0);
            parentView.setFitsSystemWindows(true);
            View fakeStatusBarView = new View(this);
            // If the system status_bar_height dimension can't be found, the height falls back to
            // 20dp converted to pixels.
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight() == 0 ?
                    DensityUtil.dip2px(mContext, 20) : getStatusBarHeight());
            lParams.gravity = Gravity.TOP;
            fakeStatusBarView.setLayoutParams(lParams);
            decorView.addView(fakeStatusBarView);
        }
    }

    private ViewGroup getContentView() {
        return (ViewGroup) findViewById(android.R.id.content);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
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
     * Looks up the platform dimen status_bar_height by name and returns 0 if the resource id is
     * not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are applied before setContentView, so the translucent status bar is in
        // place for the first layout.
        setTranslucentStatus(setTranslucentStatus());
        mContext = this;
        // The order matters. Data setup comes first, then inflation, then the status-bar
        // adjustment, which needs android.R.id.content to have a child. View lookups in
        // initViewsAndEvent come last.
        initDataAndParams();
        setContentView(setContentView());
        changeLayoutHeight();
        initViewsAndEvent();
    }

    /**
     * 统计
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    public void tokenFailed() {

    }

    public void showError(String errorMsg) {
        ToastUtil.show(mContext, errorMsg);
    }

    public void showSuccess(String successMsg) {

    }
}

/*
 * Untitled dialog near the top of the screen that shows a message with a progress bar. The
 * constructor sets up the window before the content and then finds both views, so setMessage and
 * isHidePb work right after construction. Both do nothing if their view is missing from the
 * layout. Touches outside the dialog don't cancel it.
 */
package com.gardadex.bodyfatscale.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardadex.bodyfatscale.R;
import com.gardadex.common.Utils.DensityUtil;

public class LoadingDialog extends Dialog {

    private Context context;

    private TextView mMessage;
    private ProgressBar mLoadingPb;

    public LoadingDialog(Context context) {
        super(context, 0);
        this.context = context;
        initDialog();
        initView();
    }

    private void initDialog() {
        Window dialogWindow = getWindow();
        // requestFeature must come before setContentView, which is why the window is configured in
        // this order.
        dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.setBackgroundDrawableResource(R.drawable.dialog_loading);
        dialogWindow.setDimAmount(0.3f);
        this.setContentView(R.layout.dialog_loading);
        dialogWindow.setWindowAnimations(R.style.LoadingDialogAnim);

        WindowManager wm = dialogWindow.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Five sixths of the screen width and a seventh of its height: 1080x1920 gives 900x274,
        // placed (1080 - 900) / 2 = 90 px from the left.
        lp.width = width * 5 / 6;
        lp.height = height / 7;
        // With TOP|LEFT, x and y are offsets from the top-left corner, so x centres the dialog
        // horizontally and y puts it 24 dp below the top.
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.x = (width - lp.width) / 2;
        lp.y = DensityUtil.dip2px(context, 24);

        lp.alpha = 1f;//设置dialog的透明度
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        mMessage = (TextView) this.findViewById(R.id.tv_message);
        mLoadingPb = (ProgressBar) this.findViewById(R.id.pb_loading);
    }

    /**
     * @param hide 为 true 时隐藏进度条
     */
    public void isHidePb(boolean hide) {
        if (mLoadingPb == null)
            return;

        // Only hides; false leaves the bar as it is, and nothing here makes it visible again.
        if (hide) {
            mLoadingPb.setVisibility(View.GONE);
        }
    }

    public void setMessage(String message) {
        if (mMessage != null)
            mMessage.setText(message);
    }

    @Override
    public void show() {
        super.show();
    }
}

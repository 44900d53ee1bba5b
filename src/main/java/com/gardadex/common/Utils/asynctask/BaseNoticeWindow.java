/*
 * Full-screen popup base class that sends its dismissal, together with the chosen index, to an
 * OnButtonListener.
 */
package com.gardadex.common.Utils.asynctask;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 铺满屏幕、内容在底部的提示弹窗基类，按钮事件交给 OnButtonListener
 */
public class BaseNoticeWindow extends PopupWindow {

    /**
     * May be null; the dismiss handler checks before calling it.
     */
    protected OnButtonListener mButtonListener;
    /**
     * 关闭时交给 onDismissListener 的值：点中的选项下标，没选就关闭时为 -1
     */
    protected int mPop = -1;

    public BaseNoticeWindow(View contentView) {
        // Full screen in both directions, so the content layout decides where the visible part
        // sits.
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // A background together with focus lets the back key close the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // This class only sets mPop to -1; any other value must be set by a subclass
                // before dismissal.
                if (mButtonListener != null) {
                    mButtonListener.onDismissListener(getContentView(), mPop);
                }
            }
        });
    }

    public void setButtonListener(OnButtonListener listener) {
        mButtonListener = listener;
    }

    /**
     * 在 anchor 所在窗口的底部弹出
     */
    public void show(View anchor) {
        // Reset on each show so a choice from an earlier showing is not reported again.
        mPop = -1;
        // anchor supplies only the window token; the offsets are zero.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public interface OnButtonListener {
        /**
         * 弹窗关闭
         */
        void onDismissListener(View view, int pop);

        /**
         * 点了取消
         */
        void onDiscardListener(View view);

        /**
         * 点了选项，view 为被点的按钮
         */
        void onSureListener(View view);
    }
}

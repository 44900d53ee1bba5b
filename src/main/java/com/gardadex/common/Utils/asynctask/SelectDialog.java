/*
 * Builds a bottom popup of text buttons from a Builder and reports taps through the listener
 * inherited from BaseNoticeWindow. The constructor inflates select_dialog and sets the title. It
 * then adds one button per list entry, tagged with its index, and styles the cancel button.
 * onClick tells option taps apart from cancel and background taps by whether the tag is an
 * Integer. The constructor is private, so build() is the only way to create the dialog.
 */
package com.gardadex.common.Utils.asynctask;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardadex.bodyfatscale.R;
import com.gardadex.common.Utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部选项弹窗：每个选项一个按钮，按钮的 tag 为选项下标，最后是"取消"按钮。
 * 点选项后关闭弹窗并回调 onSureListener(按钮)，点取消或空白处只关闭。
 */
public class SelectDialog extends BaseNoticeWindow implements View.OnClickListener {

    private SelectDialog(Builder builder) {
        super(LayoutInflater.from(builder.context).inflate(R.layout.select_dialog, null));
        View view = getContentView();
        // The root view listens too, so a tap outside the buttons reaches onClick with no Integer
        // tag and only closes the popup.
        view.setOnClickListener(this);

        TextView titleTv = (TextView) view.findViewById(R.id.select_dialog_title);
        titleTv.setText(builder.titleText);

        LinearLayout listLayout = (LinearLayout) view.findViewById(R.id.select_dialog_list);
        // An empty list gives only the title and the cancel button, and a null list throws here
        // because size() is called on it.
        for (int i = 0; i < builder.dataList.size(); i++) {
            TextView button = new TextView(builder.context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(builder.context, 48));
            // The margin is in raw pixels, not dp.
            params.topMargin = 1; //分隔线
            button.setLayoutParams(params);
            button.setGravity(Gravity.CENTER);
            button.setBackgroundColor(Color.WHITE);
            button.setText(builder.dataList.get(i));
            button.setTextColor(builder.buttonColor);
            // Sizes are in sp, so the text follows the user's font scale.
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.buttonSize);
            // The tag is the list index, so the third entry gets 2, and onClick needs this Integer
            // tag to recognise an option.
            button.setTag(i);
            button.setOnClickListener(this);
            listLayout.addView(button);
        }

        TextView cancelTv = (TextView) view.findViewById(R.id.select_dialog_cancel);
        cancelTv.setTextColor(builder.buttonColor);
        cancelTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.lastButtonSize);
        cancelTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof Integer) {
            // The picked index is stored in the inherited mPop before the listener runs.
            mPop = (Integer) v.getTag();
            // For an option the popup closes first and onSureListener runs after it; for cancel
            // the order is reversed.
            dismiss();
            if (mButtonListener != null) {
                mButtonListener.onSureListener(v);
            }
        } else {
            // Background taps also arrive here but call no listener, and only the cancel button
            // calls onDiscardListener.
            if (v.getId() == R.id.select_dialog_cancel && mButtonListener != null) {
                mButtonListener.onDiscardListener(v);
            }
            dismiss();
        }
    }

    public static class Builder {
        private Context context;
        private List<String> dataList = new ArrayList<>();
        private int buttonColor = Color.parseColor("#333333");
        private int buttonSize = 16;
        private int lastButtonSize = 16;
        private String titleText = "";

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDataList(List<String> dataList) {
            // The caller's list is kept by reference, so changes made to it before build() show up
            // in the dialog.
            this.dataList = dataList;
            return this;
        }

        /**
         * 按钮文字颜色（颜色值，不是资源 id）
         */
        public Builder setButtonColor(int color) {
            this.buttonColor = color;
            return this;
        }

        /**
         * 选项按钮文字大小，单位 sp
         */
        public Builder setButtonSize(int size) {
            this.buttonSize = size;
            return this;
        }

        /**
         * 最后的"取消"按钮文字大小，单位 sp
         */
        public Builder setLastButtonSize(int size) {
            this.lastButtonSize = size;
            return this;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public SelectDialog build() {
            return new SelectDialog(this);
        }
    }
}

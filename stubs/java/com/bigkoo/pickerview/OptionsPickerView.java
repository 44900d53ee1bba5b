/*
 * Stand-in for com.bigkoo.pickerview.OptionsPickerView (Android-PickerView, not served by any registry
 * here): only the members this app calls. A dialog with one wheel (NumberPicker) per level, the
 * second level following the first, starting at the selected indices; 确定 reports the picked
 * indices to the listener.
 */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.List;

public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private final String[] labels = {"", "", ""};
        private final int[] selected = new int[3];
        private int textSize;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** 各级滚轮后面显示的单位 */
        public Builder setLabels(String label1, String label2, String label3) {
            labels[0] = label1;
            labels[1] = label2;
            labels[2] = label3;
            return this;
        }

        public Builder setSelectOptions(int option1) {
            selected[0] = option1;
            return this;
        }

        public Builder setSelectOptions(int option1, int option2, int option3) {
            selected[0] = option1;
            selected[1] = option2;
            selected[2] = option3;
            return this;
        }

        /** 滚轮文字大小（像素） */
        public Builder setContentTextSize(int size) {
            textSize = size;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final Builder mBuilder;
    private List<?> mOptions1;
    private List<? extends List<?>> mOptions2;

    private OptionsPickerView(Builder builder) {
        mBuilder = builder;
    }

    public void setPicker(List<?> options1) {
        setPicker(options1, null);
    }

    /** options2.get(i) 是第一级第 i 项的下一级选项 */
    public void setPicker(List<?> options1, List<? extends List<?>> options2) {
        mOptions1 = options1;
        mOptions2 = options2;
    }

    public void show() {
        final int[] selected = mBuilder.selected;
        final LinearLayout wheels = new LinearLayout(mBuilder.context);
        wheels.setGravity(Gravity.CENTER);
        final NumberPicker wheel1 = addWheel(wheels, 0);
        setItems(wheel1, mOptions1, selected[0]);
        final NumberPicker wheel2 = mOptions2 == null ? null : addWheel(wheels, 1);
        if (wheel2 != null) {
            setItems(wheel2, mOptions2.get(wheel1.getValue()), selected[1]);
            // 第二级跟随第一级
            wheel1.setOnValueChangedListener((picker, oldVal, newVal) -> setItems(wheel2, mOptions2.get(newVal), 0));
        }
        new AlertDialog.Builder(mBuilder.context)
                .setView(wheels)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    selected[0] = wheel1.getValue();
                    // No third wheel is built, unlike the library's three-level picker, so
                    // options3 is whatever setSelectOptions stored, or 0 if it was never set.
                    selected[1] = wheel2 == null ? 0 : wheel2.getValue();
                    mBuilder.listener.onOptionsSelect(selected[0], selected[1], selected[2], wheels);
                })
                .show();
    }

    private NumberPicker addWheel(LinearLayout wheels, int level) {
        NumberPicker wheel = new NumberPicker(mBuilder.context);
        // NumberPicker has no setTextSize before Android 10, so there the size is ignored; the
        // library draws its own wheel at the set size on every version.
        if (mBuilder.textSize > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wheel.setTextSize(mBuilder.textSize);
        }
        wheels.addView(wheel);
        if (mBuilder.labels[level] != null && !mBuilder.labels[level].isEmpty()) {
            TextView label = new TextView(mBuilder.context);
            label.setText(mBuilder.labels[level]);
            wheels.addView(label);
        }
        return wheel;
    }

    private static void setItems(NumberPicker wheel, List<?> items, int selected) {
        String[] values = new String[items.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.valueOf(items.get(i));
        }
        // 先清掉旧的显示值，否则范围变大时会越界
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(values.length - 1);
        wheel.setDisplayedValues(values);
        wheel.setValue(selected);
    }
}

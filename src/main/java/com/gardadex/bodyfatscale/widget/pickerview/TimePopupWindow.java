/*
 * Popup with year, month and day wheels that reports the chosen day through OnTimeSelectListener.
 * updateDays keeps the day wheel's maximum equal to the month's length; it runs whenever year or
 * month changes through the wheels, setRange or setTime. A cancel or submit click closes the
 * popup, and only submit calls the listener.
 */
package com.gardadex.bodyfatscale.widget.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.gardadex.bodyfatscale.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择弹窗：年、月、日三个滚轮，点"确定"后把所选日期（当天 0 点）交给 OnTimeSelectListener
 */
public class TimePopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Only one mode exists, and the constructor does not read it.
     */
    public enum Type {
        YEAR_MONTH_DAY // 年月日
    }

    private NumberPicker mYearNp;
    private NumberPicker mMonthNp;
    private NumberPicker mDayNp;
    /**
     * Remembered so the wrap mode can be applied again whenever a wheel's range changes.
     */
    private boolean mCyclic = true;
    private OnTimeSelectListener mTimeSelectListener;

    public TimePopupWindow(Context context, Type type) {
        // Inflated with no parent, so the layout's root parameters are not applied; width and
        // height come from these arguments.
        super(LayoutInflater.from(context).inflate(R.layout.pickerview_time, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable with a background lets a tap outside or the back key
        // close the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = getContentView();
        view.findViewById(R.id.pickerview_btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.pickerview_btn_submit).setOnClickListener(this);
        mYearNp = (NumberPicker) view.findViewById(R.id.pickerview_year);
        mMonthNp = (NumberPicker) view.findViewById(R.id.pickerview_month);
        mDayNp = (NumberPicker) view.findViewById(R.id.pickerview_day);

        // Default span; setRange can narrow or widen it.
        mYearNp.setMinValue(1900);
        mYearNp.setMaxValue(2100);
        mMonthNp.setMinValue(1);
        mMonthNp.setMaxValue(12);
        // No day maximum is set here; updateDays sets it when setTime runs below.
        mDayNp.setMinValue(1);
        // 年或月变化时，日的上限跟着变（大小月、闰年）
        NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        // The day wheel has no listener, since changing the day never changes the month length.
        mYearNp.setOnValueChangedListener(changeListener);
        mMonthNp.setOnValueChangedListener(changeListener);
        // Opens on the current date.
        setTime(new Date());
    }

    /**
     * 设置是否循环滚动
     */
    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        mYearNp.setWrapSelectorWheel(cyclic);
        mMonthNp.setWrapSelectorWheel(cyclic);
        mDayNp.setWrapSelectorWheel(cyclic);
    }

    /**
     * 设置可选年份范围（含首尾）
     */
    public void setRange(int startYear, int endYear) {
        // Changing min or max clamps the current year into range without firing the change
        // listener, so updateDays is called directly.
        mYearNp.setMinValue(startYear);
        mYearNp.setMaxValue(endYear);
        mYearNp.setWrapSelectorWheel(mCyclic);
        updateDays();
    }

    /**
     * 设置选中的日期，超出年份范围时停在范围边上
     */
    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // setValue clamps an out-of-range year to the nearest bound and, like every setValue, does
        // not fire the change listener.
        mYearNp.setValue(calendar.get(Calendar.YEAR));
        mMonthNp.setValue(calendar.get(Calendar.MONTH) + 1);
        // Runs before the day is set so the day fits the new month. Example: after February of a
        // common year (max 28), setting the 31st of March would clamp the day to 28 without this
        // call.
        updateDays();
        mDayNp.setValue(calendar.get(Calendar.DAY_OF_MONTH));
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        // clear resets time fields so only year, month and day 1 define the calendar.
        calendar.clear();
        calendar.set(mYearNp.getValue(), mMonthNp.getValue() - 1, 1);
        // Example: month 2 gives 29 in a leap year and 28 otherwise. If the current day is above
        // the new maximum, NumberPicker lowers it to the maximum.
        mDayNp.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        // Changing a NumberPicker's range resets its wrap flag, so the chosen mode is applied
        // again.
        mDayNp.setWrapSelectorWheel(mCyclic);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        mTimeSelectListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pickerview_btn_submit && mTimeSelectListener != null) {
            // clear drops the current time of day, so the Date is midnight in the device's time
            // zone.
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            // Calendar months start at 0, hence the minus one.
            calendar.set(mYearNp.getValue(), mMonthNp.getValue() - 1, mDayNp.getValue());
            mTimeSelectListener.onTimeSelect(calendar.getTime());
        }
        // Runs for both buttons, so a cancel click closes the popup without calling the listener.
        dismiss();
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
}

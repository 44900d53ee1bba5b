/*
 * Stand-in for com.zhy.android.percent.support.PercentLinearLayout (android-percent-support-extend,
 * not served by any registry here): only what this app uses, a LinearLayout its layouts hold and its
 * code finds and clicks. Percent sizes are not supported.
 */
package com.zhy.android.percent.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PercentLinearLayout extends LinearLayout {

    public PercentLinearLayout(Context context) {
        super(context);
    }

    public PercentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

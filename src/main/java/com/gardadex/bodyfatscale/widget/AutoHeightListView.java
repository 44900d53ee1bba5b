/*
 * List view that measures itself to the total height of all its rows instead of its given height.
 */
package com.gardadex.bodyfatscale.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class AutoHeightListView extends ListView {

    public AutoHeightListView(Context context) {
        this(context, null);
    }

    public AutoHeightListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a huge size makes ListView measure every row and take their sum;
        // MAX_VALUE / 4 fits the 30 bits a MeasureSpec keeps for size, since its top two bits hold
        // the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE / 4,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}

/*
 * Grid view that, after its normal measure pass, remeasures each child on screen against half of
 * the space it was offered.
 */
package com.gardadex.bodyfatscale.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MyGridView extends GridView {

	public MyGridView(Context context) {
		this(context, null);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	// 每个子项按一半的宽度和高度重新测量
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Measures every child against the grid's full specs; the loop below then replaces those
		// results.
		measureChildren(widthMeasureSpec, heightMeasureSpec);

		int widthsize = MeasureSpec.getSize(widthMeasureSpec);
		int widthmode = MeasureSpec.getMode(widthMeasureSpec);
		// If the height spec is UNSPECIFIED its size may be 0, and every child is then forced to 0
		// height.
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// Each child on screen is measured to exactly half the height, e.g. 800 -> 400,
		// and at most half the width; the grid keeps the size measured above.
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			int width = view.getMeasuredWidth();
			int height = view.getMeasuredHeight();

			int childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize / 2,
					MeasureSpec.EXACTLY);
			view.measure(MeasureSpec.makeMeasureSpec(widthsize / 2,
					MeasureSpec.AT_MOST), childHeightSpec);
		}
		// Keeps the size from super.onMeasure; only the children changed, but onMeasure must still
		// end by setting a measured dimension.
		setMeasuredDimension(getMeasuredWidthAndState(), getMeasuredHeightAndState());

	}
}

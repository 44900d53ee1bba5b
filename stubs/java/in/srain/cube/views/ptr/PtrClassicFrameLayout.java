/*
 * Stand-in for in.srain.cube.views.ptr.PtrClassicFrameLayout (android-Ultra-Pull-To-Refresh,
 * load-more variant, not served by any registry here): only what this app uses. A PtrFrameLayout
 * with a text line in the space the content leaves at the top (pull down) or bottom (pull up).
 */
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    private final TextView mTipView;

    public PtrClassicFrameLayout(Context context) {
        this(context, null);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTipView = new TextView(context);
        mTipView.setGravity(Gravity.CENTER);
        mTipView.setVisibility(View.GONE);
        // 先加入，布局里的内容在它之后，是最后一个子 View
        addView(mTipView, new LayoutParams(LayoutParams.MATCH_PARENT, mTriggerDistance));
    }

    @Override
    protected void onStatusChanged(int status, boolean pullDown) {
        if (status == STATUS_NONE) {
            mTipView.setVisibility(View.GONE);
            return;
        }
        String[] tips = pullDown
                ? new String[]{"下拉刷新", "释放立即刷新", "正在刷新..."}
                : new String[]{"上拉加载更多", "释放立即加载", "正在加载..."};
        mTipView.setText(tips[status - 1]);
        LayoutParams lp = (LayoutParams) mTipView.getLayoutParams();
        int gravity = pullDown ? Gravity.TOP : Gravity.BOTTOM;
        if (lp.gravity != gravity) {
            lp.gravity = gravity;
            mTipView.setLayoutParams(lp);
        }
        mTipView.setVisibility(View.VISIBLE);
    }
}

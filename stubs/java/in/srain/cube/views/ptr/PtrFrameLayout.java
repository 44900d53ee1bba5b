/*
 * Stand-in for in.srain.cube.views.ptr.PtrFrameLayout (android-Ultra-Pull-To-Refresh, load-more
 * variant, not served by any registry here): only what this app uses. Its last child is the content
 * (e.g. a RecyclerView). Dragging down while the content is at its top, or up while it is at its end,
 * moves the content along; released past the trigger distance it starts onRefreshBegin or
 * onLoadMoreBegin of the handler, until refreshComplete().
 */
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PtrFrameLayout extends FrameLayout {

    // 状态：无，拉动中，可释放，刷新/加载中
    protected static final int STATUS_NONE = 0;
    protected static final int STATUS_PULL = 1;
    protected static final int STATUS_RELEASE = 2;
    protected static final int STATUS_LOADING = 3;

    /** 内容需移动的距离（像素）才会触发刷新/加载 */
    protected final int mTriggerDistance;
    private final int mTouchSlop;
    private PtrHandler mPtrHandler;
    private float mDownY;
    private int mStatus = STATUS_NONE;
    /** true: 下拉刷新，false: 上拉加载 */
    private boolean mPullDown;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is fixed at 60 dp; the library derives its refresh offset from the header's height
        // times a settable ratio.
        mTriggerDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPtrHandler(PtrHandler handler) {
        mPtrHandler = handler;
    }

    /** 结束刷新或加载，内容回到原位 */
    public void refreshComplete() {
        // The content jumps back at once, whereas the library scrolls it back with an animation.
        setStatus(STATUS_NONE, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return onPullEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        onPullEvent(ev);
        return true;
    }

    /** 返回 true 表示本手势已成为下拉/上拉 */
    private boolean onPullEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        }
        View content = getChildAt(getChildCount() - 1);
        if (content == null || mPtrHandler == null || mStatus == STATUS_LOADING) {
            return false;
        }
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mStatus == STATUS_NONE) {
                    if (dy > mTouchSlop && mPtrHandler.checkCanDoRefresh(this, content)) {
                        mPullDown = true;
                    } else if (dy < -mTouchSlop && mPtrHandler.checkCanDoLoadMore(this, content)) {
                        mPullDown = false;
                    } else {
                        break;
                    }
                }
                // 阻尼：内容只移动手指距离的一半
                float offset = mPullDown ? Math.max(0, dy / 2) : Math.min(0, dy / 2);
                setStatus(Math.abs(offset) >= mTriggerDistance ? STATUS_RELEASE : STATUS_PULL, offset);
                break;
            case MotionEvent.ACTION_UP:
                if (mStatus == STATUS_RELEASE) {
                    setStatus(STATUS_LOADING, mPullDown ? mTriggerDistance : -mTriggerDistance);
                    if (mPullDown) {
                        mPtrHandler.onRefreshBegin(this);
                    } else {
                        mPtrHandler.onLoadMoreBegin(this);
                    }
                    return true;
                }
                setStatus(STATUS_NONE, 0);
                break;
            case MotionEvent.ACTION_CANCEL:
                setStatus(STATUS_NONE, 0);
                break;
        }
        return mStatus != STATUS_NONE;
    }

    private void setStatus(int status, float offset) {
        mStatus = status;
        View content = getChildAt(getChildCount() - 1);
        if (content != null) {
            content.setTranslationY(offset);
        }
        onStatusChanged(status, mPullDown);
    }

    /** 状态变化时调用，子类可显示提示 */
    protected void onStatusChanged(int status, boolean pullDown) {
    }
}

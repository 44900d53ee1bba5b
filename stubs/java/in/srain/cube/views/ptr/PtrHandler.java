/*
 * Stand-in for the handler interface of in.srain.cube.views.ptr (android-Ultra-Pull-To-Refresh,
 * load-more variant, not served by any registry here): only what this app uses.
 */
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler {

    /** 内容是否已在顶部，可以下拉刷新 */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content);

    /** 内容是否已到底部，可以上拉加载 */
    boolean checkCanDoLoadMore(PtrFrameLayout frame, View content);

    void onRefreshBegin(PtrFrameLayout frame);

    void onLoadMoreBegin(PtrFrameLayout frame);
}

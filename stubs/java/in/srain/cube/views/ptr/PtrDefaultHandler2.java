/*
 * Stand-in for in.srain.cube.views.ptr.PtrDefaultHandler2 (android-Ultra-Pull-To-Refresh, load-more
 * variant, not served by any registry here): only what this app uses. Pull down is allowed when the
 * content can't scroll further up, pull up when it can't scroll further down.
 */
package in.srain.cube.views.ptr;

import android.view.View;

public abstract class PtrDefaultHandler2 implements PtrHandler {

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content) {
        return !content.canScrollVertically(-1);
    }

    @Override
    public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content) {
        return !content.canScrollVertically(1);
    }
}

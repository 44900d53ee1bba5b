package com.gardadex.bodyfatscale.activity;

/**
 * Runnable triggering a parameterless MainActivity handler on the captured instance.
 */
final class MainActivityLambda24 implements Runnable {
    private final Object activity;

    public MainActivityLambda24(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ((MainActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_MainActivity_57374();
    }
}

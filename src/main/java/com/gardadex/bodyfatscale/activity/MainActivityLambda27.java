package com.gardadex.bodyfatscale.activity;

/**
 * Runnable calling a MainActivity handler that takes no arguments.
 */
final class MainActivityLambda27 implements Runnable {
    private final Object activity;

    public MainActivityLambda27(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ((MainActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_MainActivity_53771();
    }
}

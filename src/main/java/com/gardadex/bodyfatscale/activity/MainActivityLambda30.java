package com.gardadex.bodyfatscale.activity;

/**
 * Runnable calling a no-argument MainActivity handler; nothing else is captured.
 */
final class MainActivityLambda30 implements Runnable {
    private final Object activity;

    public MainActivityLambda30(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ((MainActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_MainActivity_60479();
    }
}

package com.gardadex.bodyfatscale.activity;

/**
 * Runnable invoking a no-argument MainActivity method; activity is fixed when built.
 */
final class MainActivityLambda28 implements Runnable {
    private final Object activity;

    public MainActivityLambda28(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ((MainActivity) this.activity)._com_gardadex_bodyfatscale_activity_MainActivity_mthref_5();
    }
}

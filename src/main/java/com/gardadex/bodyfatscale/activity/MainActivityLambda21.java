package com.gardadex.bodyfatscale.activity;

/**
 * Runnable forwarding to a no-argument MainActivity method; activity must not be null.
 */
final class MainActivityLambda21 implements Runnable {
    private final Object activity;

    public MainActivityLambda21(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ((MainActivity) this.activity)._com_gardadex_bodyfatscale_activity_MainActivity_mthref_1();
    }
}

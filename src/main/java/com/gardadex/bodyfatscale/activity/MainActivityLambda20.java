package com.gardadex.bodyfatscale.activity;

/**
 * Runnable running one no-argument MainActivity method; the instance is fixed at construction.
 */
final class MainActivityLambda20 implements Runnable {
    private final Object activity;

    public MainActivityLambda20(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ((MainActivity) this.activity)._com_gardadex_bodyfatscale_activity_MainActivity_mthref_4();
    }
}

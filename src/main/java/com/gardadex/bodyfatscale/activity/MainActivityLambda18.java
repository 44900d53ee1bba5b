package com.gardadex.bodyfatscale.activity;

/**
 * Runnable calling a no-argument MainActivity method on the captured instance later.
 */
final class MainActivityLambda18 implements Runnable {
    private final Object activity;

    public MainActivityLambda18(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ((MainActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_MainActivity_45731();
    }
}

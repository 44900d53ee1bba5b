package com.gardadex.bodyfatscale.activity;

/**
 * Runnable with no captured data besides the MainActivity it calls.
 */
final class MainActivityLambda23 implements Runnable {
    private final Object activity;

    public MainActivityLambda23(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ((MainActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_MainActivity_55924();
    }
}

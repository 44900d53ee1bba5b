package com.gardadex.bodyfatscale.activity;

/**
 * Carries no data and simply calls one MainActivity method when run.
 */
final class MainActivityLambda22 implements Runnable {
    private final Object activity;

    public MainActivityLambda22(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ((MainActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_MainActivity_54751();
    }
}

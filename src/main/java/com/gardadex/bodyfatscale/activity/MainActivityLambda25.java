package com.gardadex.bodyfatscale.activity;

/**
 * Runnable invoking a MainActivity method; a null activity throws NullPointerException in run.
 */
final class MainActivityLambda25 implements Runnable {
    private final Object activity;

    public MainActivityLambda25(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ((MainActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_MainActivity_48829();
    }
}

package com.gardadex.bodyfatscale.activity;

/**
 * Deferred call to a parameterless MainActivity method on one instance.
 */
final class MainActivityLambda26 implements Runnable {
    private final Object activity;

    public MainActivityLambda26(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ((MainActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_MainActivity_49298();
    }
}

package com.gardadex.bodyfatscale.activity;

/**
 * Deferred no-argument call on MainActivity; the held reference keeps the activity reachable until
 * run.
 */
final class MainActivityLambda19 implements Runnable {
    private final Object activity;

    public MainActivityLambda19(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ((MainActivity) this.activity)._com_gardadex_bodyfatscale_activity_MainActivity_mthref_3();
    }
}

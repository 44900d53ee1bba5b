package com.gardadex.bodyfatscale.activity;

/**
 * Runnable forwarding to a parameterless MainActivity method on the captured instance.
 */
final class MainActivityLambda29 implements Runnable {
    private final Object activity;

    public MainActivityLambda29(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ((MainActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_MainActivity_59893();
    }
}

package com.gardadex.bodyfatscale.activity;

/**
 * Runnable invoking a no-argument InitActivity method on the captured instance.
 */
final class InitActivityLambda2 implements Runnable {
    private final Object activity;

    public InitActivityLambda2(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ((InitActivity) this.activity)._com_gardadex_bodyfatscale_activity_InitActivity_mthref_0();
    }
}

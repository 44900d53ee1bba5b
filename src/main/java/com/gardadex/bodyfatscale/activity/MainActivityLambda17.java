package com.gardadex.bodyfatscale.activity;

/**
 * Runnable whose target must be a MainActivity$1 instance, not MainActivity itself.
 */
final class MainActivityLambda17 implements Runnable {
    private final Object target;

    public MainActivityLambda17(Object target) {
        this.target = target;
    }

    @Override
    public final void run() {
        ((MainActivity$1) this.target)._lambda$_com_gardadex_bodyfatscale_activity_MainActivity$1_5239();
    }
}

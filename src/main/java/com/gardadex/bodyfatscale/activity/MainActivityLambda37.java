package com.gardadex.bodyfatscale.activity;

/**
 * Runnable passing the captured int and String, in that order, to MainActivity; text must be a
 * String or null.
 */
final class MainActivityLambda37 implements Runnable {
    private final int value;
    private final Object activity;
    private final Object text;

    public MainActivityLambda37(int value, Object activity, Object text) {
        this.value = value;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        ((MainActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_MainActivity_54093(this.value, (String) this.text);
    }
}

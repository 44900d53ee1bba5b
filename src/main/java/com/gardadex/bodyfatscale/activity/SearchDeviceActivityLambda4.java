package com.gardadex.bodyfatscale.activity;

/**
 * Runnable passing the captured int and String to SearchDeviceActivity; both are fixed when the
 * Runnable is built.
 */
final class SearchDeviceActivityLambda4 implements Runnable {
    private final int value;
    private final Object activity;
    private final Object text;

    public SearchDeviceActivityLambda4(int value, Object activity, Object text) {
        this.value = value;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        ((SearchDeviceActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_SearchDeviceActivity_14947(this.value, (String) this.text);
    }
}

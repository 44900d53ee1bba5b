package com.gardadex.bodyfatscale.activity;

/**
 * Runnable handing the captured int and String to MyDeviceActivity; a non-String text makes run
 * throw ClassCastException.
 */
final class MyDeviceActivityLambda1 implements Runnable {
    private final int value;
    private final Object activity;
    private final Object text;

    public MyDeviceActivityLambda1(int value, Object activity, Object text) {
        this.value = value;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        ((MyDeviceActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_MyDeviceActivity_9984(this.value, (String) this.text);
    }
}

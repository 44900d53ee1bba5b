/*
 * Stand-in for com.umeng.commonsdk.UMConfigure (Umeng analytics SDK; the served jars fail the JVM's
 * bytecode verifier): only the members this app calls. Analytics is not sent anywhere: no-ops.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    /** 设备类型：手机 */
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
    }

    public static void setLogEnabled(boolean enabled) {
    }
}

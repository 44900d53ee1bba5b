/*
 * Stand-in for com.umeng.analytics.MobclickAgent (Umeng analytics SDK; the served jars fail the JVM's
 * bytecode verifier): only the members this app calls. Analytics is not sent anywhere: no-ops.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    /** 统计场景类型 */
    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onKillProcess(Context context) {
    }
}

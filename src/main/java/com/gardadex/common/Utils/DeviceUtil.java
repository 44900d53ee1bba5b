/*
 * Reads the screen width in pixels and the density in dots per inch from the context's display
 * metrics.
 */
package com.gardadex.common.Utils;

import android.content.Context;

public class DeviceUtil {
    public static int deviceWidth(Context context){
        return context.getResources().getDisplayMetrics().widthPixels;
    }
    public static float deviceDensity(Context context){
        return context.getResources().getDisplayMetrics().densityDpi;
    }
}

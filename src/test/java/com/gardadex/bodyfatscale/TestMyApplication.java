package com.gardadex.bodyfatscale;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.gardadex.bodyfatscale.database.DatabaseHelper;
import com.gardadex.bodyfatscale.httplib.RetrofitManager;
import com.gardadex.bodyfatscale.httplib.RetrofitUtils;
import com.gardadex.bodyfatscale.httplib.TokenHelper;
import com.gardadex.common.Utils.SPUtils;
import com.gardadex.stub.server.ApiServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start under Robolectric, which picks this class for MyApplication by its name:
 * the API server stand-in runs and is the JVM's HTTP proxy before the app starts, the process-wide
 * singletons of an earlier run are dropped (a real process starts without them), and the manifest's
 * permissions are granted as a user who allows them would. Then MyApplication starts as the app does,
 * and the token it fetches at start is stored before a test acts (a user is never that quick).
 */
public class TestMyApplication extends MyApplication {

    public static ApiServer server;

    @Override
    public void onCreate() {
        try {
            if (server == null) {
                server = ApiServer.start(0);
            }
            server.useAsProxy(); // each Robolectric sandbox (one per graphics mode) has its own stand-in
            for (Class<?> c : new Class<?>[]{RetrofitManager.class, RetrofitUtils.class, TokenHelper.class, DatabaseHelper.class}) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            shadowOf(this).grantPermissions(info.requestedPermissions);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        super.onCreate();
        long end = System.currentTimeMillis() + 10000;
        while ("".equals(SPUtils.getParam("token", this, "token", "")) && System.currentTimeMillis() < end) {
            SystemClock.sleep(20);
        }
    }
}

/*
 * Helpers for filtering permissions not yet granted and for checking a request's results.
 */
package com.gardadex.common.Utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限工具
 */
public class EPermissionUtil {

    /**
     * 返回 permissions 中尚未授予的权限
     */
    public static String[] checkSelfPermissionStrings(Context context, List<String> permissions) {
        // Keeps the input order, and an empty result means everything is already granted.
        List<String> needRequest = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                needRequest.add(permission);
            }
        }
        // Passing a zero-length array lets toArray allocate one of the right size.
        return needRequest.toArray(new String[0]);
    }

    /**
     * 申请结果是否全部为已授权
     */
    public static boolean isAllPermissionGranted(List<Integer> grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}

/*
 * Click throttle that records, per View, when its last event was accepted, and rejects events that
 * arrive too soon after.
 */
package com.gardadex.common;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 事件防抖：同一个 View 在给定时间内只响应一次
 */
public class EventEmitUtil {

    // 每个 View 上一次被接受的事件时间
    private static final Map<View, Long> lastEventTimes = new WeakHashMap<>();

    /**
     * @return true 表示距上一次接受的事件已超过 intervalMillis，本次事件应当响应
     */
    public static synchronized boolean checkIsResponse(View view, long intervalMillis) {
        long now = System.currentTimeMillis();
        Long last = lastEventTimes.get(view);
        // Example: interval 500, last accepted 1000, now 1300 gives 300 < 500, so false. The time
        // is not updated, so the wait is always counted from the last accepted event.
        if (last != null && now - last < intervalMillis) {
            return false;
        }
        lastEventTimes.put(view, now);
        return true;
    }
}

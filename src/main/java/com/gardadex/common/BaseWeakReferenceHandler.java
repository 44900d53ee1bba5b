/*
 * Handler base that runs on the main thread and keeps only a weak reference to its target, so
 * queued messages do not keep the target alive.
 */
package com.gardadex.common;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * 弱引用持有宿主的 Handler，避免延时消息让 Activity 无法回收
 */
public class BaseWeakReferenceHandler<T> extends Handler {

    /**
     * get() returns null once the target has been garbage collected; subclasses must check before
     * use.
     */
    protected WeakReference<T> reference;

    public BaseWeakReferenceHandler(T target) {
        // Bound to the main looper whatever thread creates the handler.
        super(Looper.getMainLooper());
        reference = new WeakReference<>(target);
    }
}

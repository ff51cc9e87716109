/*
 * Keeps one value per thread behind a soft reference, so the collector may reclaim it under memory
 * pressure; get() rebuilds it through initialValue() whenever the reference is missing or cleared,
 * and stores it again.
 */
package com.welrovan.smart.android;

import java.lang.ref.SoftReference;

abstract class SoftReferenceThreadLocal<T> {
    private ThreadLocal<SoftReference<T>> mThreadLocal = new ThreadLocal<>();

    public void set(T t) {
        mThreadLocal.set(new SoftReference<>(t));
    }

    public T get() {
        T t = null;
        SoftReference<T> reference = mThreadLocal.get();
        if (reference == null) {
            t = initialValue();
            mThreadLocal.set(new SoftReference<>(t));
        } else {
            t = reference.get();
            if (t == null) {
                t = initialValue();
                mThreadLocal.set(new SoftReference<>(t));
            }
        }
        return t;
    }

    abstract T initialValue();
}

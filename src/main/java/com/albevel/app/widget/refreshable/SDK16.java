/*
 * Forwards the Runnable to View.postOnAnimation so that it runs on the next animation frame. This
 * call exists only from API 16, so callers must check the SDK level.
 */
package com.albevel.app.widget.refreshable;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 *
 * 将View.postOnAnimation的使用范围限定为android.os.Build.VERSION_CODES.JELLY_BEAN
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
    @SuppressLint("NewApi")
    public static void postOnAnimation(View view, Runnable r) {
        view.postOnAnimation(r);
    }
}

/*
 * Wraps View.postOnAnimation, which queues the Runnable for the next animation frame and exists
 * only from API 16, so callers must check the version first.
 */
package com.albevel.app.widget.photozoom;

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

/*
 * GridLayoutManager subclass whose constructor passes the context and span count straight to the
 * superclass.
 */
package com.albevel.app.widget.recyclerview.layoutmanager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

public class MyGridManager extends GridLayoutManager{

    public MyGridManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}

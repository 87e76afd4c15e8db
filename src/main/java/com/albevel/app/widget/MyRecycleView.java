/*
 * RecyclerView subclass that adds only a constructor forwarding the context to RecyclerView.
 */
package com.albevel.app.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

public class MyRecycleView extends RecyclerView{
    public MyRecycleView(Context context) {
        super(context);
    }

}

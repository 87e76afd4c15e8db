/*
 * Shared base for the list adapters. It holds the context, an optional AppContext and an inflater,
 * and its ViewHolder turns a tap on the row into one callback on a single listener.
 */
package com.albevel.app.adapter.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.albevel.app.AppContext;

public abstract class BaseRecyclerAdapter<VH extends BaseRecyclerAdapter.ViewHolder>
        extends RecyclerView.Adapter<VH> {
    protected OnItemClickListener mOnItemClickListener;
    public Context mContext;
    public AppContext appContext;
    public LayoutInflater layoutInflater;

    public BaseRecyclerAdapter(Context context) {
        // Leaves appContext null, so subclasses built this way cannot use the image loader through
        // it.
        this(context, null);
    }

    public BaseRecyclerAdapter(Context context, AppContext appContext) {
        mContext = context;
        this.appContext = appContext;
        // With a null context, layoutInflater stays null, so subclasses that inflate in
        // onCreateViewHolder need a non-null context.
        if (context != null)
            layoutInflater = LayoutInflater.from(context);
        // 当mOnItemClickListener = null,说明子View不需要itemClick事件
        mOnItemClickListener = null;
    }

    /**
     * Holders are inner instances that read this field at each tap, so setting it later also
     * affects rows already on screen.
     */
    public void setmOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public abstract int getItemCount();

    /**
     * ViewHolder将自身设为itemView的点击监听,并把点击转发给mOnItemClickListener
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ViewHolder(View itemView) {
            super(itemView);
            // Subclasses that override onClick receive itemView taps there too, not only taps on
            // their own child views.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (null != mOnItemClickListener) {
                // getPosition gives the holder's position in the list at the time of the tap.
                mOnItemClickListener.onItemClick(view, getPosition());
            }
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
}

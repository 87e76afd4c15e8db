/*
 * Abstract adapter base that builds a LayoutInflater from the given context and uses the position
 * as the item id. Subclasses supply the count, items and views, and ViewHolder holds a single
 * TextView.
 */
package com.albevel.app.adapter.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 下拉框(及排名列表)适配器的基类:提供inflater和只含一个文本的ViewHolder
 */
public abstract class SpinnerBaseAdapter extends BaseAdapter {

	protected LayoutInflater inflater;

	public SpinnerBaseAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		public TextView item;
	}
}

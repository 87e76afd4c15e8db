/*
 * Supplies single-line, centered TextViews for a WheelView from an array, showing each element's
 * toString and blank text for padding slots.
 */
package com.albevel.app.widget.areaselect.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数组数据的滚轮适配器
 *
 * @param <T> 元素类型，显示其 toString()
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	private final Context context;
	private final T[] items;
	/**
	 * Opaque ARGB color.
	 */
	private int textColor = 0xFF585858;
	// 文字大小，单位sp
	private int textSize = 18;
	/**
	 * Holds observers registered through the adapter interface.
	 */
	private final DataSetObservable dataSetObservable = new DataSetObservable();

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	@Override
	public int getItemsCount() {
		// Padding slots are not counted.
		return items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view = getTextView(convertView);
		// index must lie within the array; WheelView only calls this for positions inside
		// getItemsCount.
		view.setText(items[index].toString());
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView view = getTextView(convertView);
		view.setText("");
		return view;
	}

	private TextView getTextView(View convertView) {
		// Reuses a passed TextView, otherwise creates one; style is reapplied either way, so a
		// color or size set later reaches only views built afterwards.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		// 8 dp of vertical padding.
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, padding, 0, padding);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(textColor);
		// The single-argument setTextSize is in sp.
		view.setTextSize(textSize);
		view.setLines(1);
		view.setEllipsize(TextUtils.TruncateAt.END);
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		dataSetObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		dataSetObservable.unregisterObserver(observer);
	}
}

/*
 * A GridView that, while flagged, measures to show all rows so an outer ScrollView scrolls it.
 */
package com.albevel.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可放在ScrollView中的GridView：显示全部行
 */
public class MyGridView extends GridView {
	private boolean scrollViewFlag = true;

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 是否在ScrollView中（展开全部行）
	 */
	public void setScrollViewFlag(boolean flag) {
		this.scrollViewFlag = flag;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (scrollViewFlag) {
			// The size is shifted right because MeasureSpec stores the mode in the top two bits;
			// AT_MOST lets the grid report its full content height.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}

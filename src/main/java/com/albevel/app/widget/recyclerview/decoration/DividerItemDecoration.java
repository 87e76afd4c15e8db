/*
 * Draws a one-pixel divider after every visible child of a RecyclerView, using the theme's
 * listDivider drawable. getItemOffsets reserves one pixel below each item for vertical lists, or
 * to its right otherwise, and onDraw paints the drawable into that gap. Both methods must use the
 * same orientation test.
 */
package com.albevel.app.widget.recyclerview.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 分割线（1px，使用系统 listDivider）
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
	public static final int HORIZONTAL_LIST = 0;
	public static final int VERTICAL_LIST = 1;

	/**
	 * The theme attribute is read once in the constructor; index 0 in getDrawable matches its
	 * position in this array.
	 */
	private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

	private final Drawable mDivider;
	private final int mOrientation;

	/**
	 * @param orientation VERTICAL_LIST 每项下方画横线，HORIZONTAL_LIST 每项右侧画竖线
	 */
	public DividerItemDecoration(Context context, int orientation) {
		TypedArray a = context.obtainStyledAttributes(ATTRS);
		mDivider = a.getDrawable(0);
		a.recycle();
		mOrientation = orientation;
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			// For example, a child whose bottom is 100 gets bounds from y=100 to y=101, spanning
			// the parent's width inside its padding. Any orientation other than VERTICAL_LIST
			// takes the vertical-line branch.
			if (mOrientation == VERTICAL_LIST) {
				mDivider.setBounds(parent.getPaddingLeft(), child.getBottom(),
						parent.getWidth() - parent.getPaddingRight(), child.getBottom() + 1);
			} else {
				mDivider.setBounds(child.getRight(), parent.getPaddingTop(),
						child.getRight() + 1, parent.getHeight() - parent.getPaddingBottom());
			}
			mDivider.draw(c);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// The one-pixel offset must match the one-pixel bounds in onDraw, or the line would
		// overlap the next item.
		if (mOrientation == VERTICAL_LIST) {
			outRect.set(0, 0, 0, 1);
		} else {
			outRect.set(0, 0, 1, 0);
		}
	}
}

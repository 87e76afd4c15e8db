/*
 * A ViewPager whose swiping can be turned off, and which absorbs the IllegalArgumentException its
 * touch handling can throw. Both touch callbacks use the same guard. While isScroll is false they
 * report the event as unhandled. Otherwise they defer to ViewPager and treat a thrown exception as
 * unhandled.
 */
package com.albevel.app.widget.photozoom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止滑动的ViewPager，并屏蔽PhotoView缩放时引起的 "pointerIndex out of range" 异常
 */
public class ViewPagerFixed extends ViewPager {
	/**
	 * Starts true, so a new pager swipes normally until setScroll(false) is called.
	 */
	private boolean isScroll = true;

	public ViewPagerFixed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 是否允许滑动
	 */
	public void setScroll(boolean scroll) {
		this.isScroll = scroll;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isScroll) {
			return false;
		}
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isScroll) {
			return false;
		}
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return false;
	}
}

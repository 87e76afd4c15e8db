/*
 * Keeps a RadioGroup of page indicator buttons in step with a ViewPager by checking the matching
 * RadioButton from the supplied array whenever a page is selected. The three SCROLL_STATE
 * constants repeat ViewPager's scroll state values 0, 1 and 2.
 */
package com.albevel.app.widget.banner;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

    //空闲状态
    public static final int SCROLL_STATE_IDLE  = 0;
    //滚动状态
    public static final int SCROLL_STATE_DRAGGING =1;
    //滚动动画状态
    public static final int SCROLL_STATE_SETTLING =2;

    private RadioGroup gallery_points;
    private RadioButton gallery_point[];
    public MyOnPageChangeListener(RadioGroup gallery_points, RadioButton gallery_point[]) {
        this.gallery_points=gallery_points;
        this.gallery_point=gallery_point;

    }
    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {


    }

    @Override
    public void onPageSelected(int position) {

        // The modulo lets page positions run past the button count: with 4 buttons, position 6
        // checks button 2. An empty array makes the modulo divide by zero and throw
        // ArithmeticException.
        this.gallery_points.check(this.gallery_point[position%this.gallery_point.length].getId());

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {// 判断滚动状态
            case SCROLL_STATE_SETTLING:// 滚动动画状态
                break;
            case SCROLL_STATE_DRAGGING:// 左移或右移滑动进行中
                break;
            case SCROLL_STATE_IDLE:// 空闲状态
                break;
        }
    }
}

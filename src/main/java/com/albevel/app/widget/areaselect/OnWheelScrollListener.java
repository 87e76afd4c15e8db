package com.albevel.app.widget.areaselect;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when user
 * starts scrolling wheel view.
 *<p> The onScrollingFinished() method is called when user
 * finishes wheel view scrolling.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}

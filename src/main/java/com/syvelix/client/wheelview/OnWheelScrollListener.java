package com.syvelix.client.wheelview;

/**
 * Wheel scrolled listener interface.
 * <p>
 * <p>The onScrollingStarted() method is called when the wheel starts rolling.
 * <p>The onScrollingFinished() method is called when the wheel stops rolling.
 * <p>Both these methods are also called when the wheel is dragged by touch screen.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     *
     * @param wheel the wheel view
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     *
     * @param wheel the wheel view
     */
    void onScrollingFinished(WheelView wheel);
}

package com.syvelix.client.wheelview;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter {
    /** Wheel items count */
    int getItemsCount();

    /**
     * Wheel maximum value length. <br>
     * Used to measure wheel length
     */
    int getMaximumLength();

    /**
     * Get wheel item by index
     *
     * @param index item index
     * @return wheel item text or null
     */
    String getItem(int index);

}

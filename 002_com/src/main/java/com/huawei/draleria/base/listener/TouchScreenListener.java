package com.huawei.draleria.base.listener;

/**
 * Screen touched callback
 *
 */
public interface TouchScreenListener {

    /**
     * When the screen is touched, execute this method
     */
    void onTouchScreen();
}

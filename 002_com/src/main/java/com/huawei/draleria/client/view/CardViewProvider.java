package com.huawei.draleria.client.view;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * 卡片视图回调
 *
 */
public interface CardViewProvider {
    /**
     * 卡片视图绑定
     *
     * @param rootView  rootView
     * @param fragment  fragment
     */
    default void onBindViewHolder(View rootView, Fragment fragment) {

    }

    /**
     * 卡片视图创建
     *
     * @param rootView  rootView
     * @param fragment  fragment
     */
    void onViewCreated(View rootView, Fragment fragment);
}

package com.huawei.hicar.seekcar.view.interfaces;

/**
 * 寻车轨迹图层
 *
 */
public interface Layer {
    /**
     * 手机朝向变化
     *
     * @param degree 朝向角度，[0, 360)
     */
    void onDegreeChanged(float degree);
}

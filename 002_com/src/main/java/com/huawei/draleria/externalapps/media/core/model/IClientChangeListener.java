package com.huawei.draleria.externalapps.media.core.model;

import com.huawei.draleria.externalapps.media.core.control.IMediaChangeListener;

/**
 * 与activity交互的回调接口
 */
public interface IClientChangeListener extends IMediaChangeListener {
}

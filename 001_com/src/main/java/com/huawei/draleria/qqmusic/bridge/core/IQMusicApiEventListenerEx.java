/*
 * create() builds a QMusicApiEventListenerImpl, and init gives it the content object that events
 * are forwarded to.
 */
package com.huawei.draleria.qqmusic.bridge.core;

public interface IQMusicApiEventListenerEx {
    static IQMusicApiEventListenerEx create() {
        return new QMusicApiEventListenerImpl();
    }

    void init(IQmusicContent musicContent);

    void destroy();
}

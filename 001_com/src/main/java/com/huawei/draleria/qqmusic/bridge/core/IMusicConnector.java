/*
 * Factory whose create() returns a MusicConnectorImpl, which exposes the content, service control
 * and voice command objects and destroys them.
 */
package com.huawei.draleria.qqmusic.bridge.core;

public interface IMusicConnector {
    static IMusicConnector create() {
        return new MusicConnectorImpl();
    }

    IQmusicContent getMusicContent();

    IQMusicServiceControl getMusicServiceControl();

    IVoiceCommand getVoiceCommand();

    void destroy();
}

/*
 * Builds and wires the three parts. The constructor creates the service control, voice command and
 * content objects, gives the content to the other two, and gives the service control to the voice
 * command, so all of them share one content instance. destroy tears each part down once and nulls
 * it, so the getters return null afterwards and a second destroy does nothing.
 */
package com.huawei.draleria.qqmusic.bridge.core;

public class MusicConnectorImpl implements IMusicConnector {
    public static final String TAG = "MusicConnectorImpl ";
    public IQmusicContent mQMusicContent;
    public IQMusicServiceControl mMusicServiceControl;
    public IVoiceCommand mVoiceCommand;

    public MusicConnectorImpl() {
        mMusicServiceControl = IQMusicServiceControl.create();
        mVoiceCommand = IVoiceCommand.create();
        mQMusicContent = IQmusicContent.create();
        // Wiring comes after all three are created, because each setter receives an already-built
        // instance.
        mMusicServiceControl.setMusicContent(mQMusicContent);
        mVoiceCommand.setMusicContent(mQMusicContent);
        mVoiceCommand.setMusicServiceControl(mMusicServiceControl);
    }

    public IQmusicContent getMusicContent() {
        return mQMusicContent;
    }

    public IQMusicServiceControl getMusicServiceControl() {
        return mMusicServiceControl;
    }

    public IVoiceCommand getVoiceCommand() {
        return mVoiceCommand;
    }

    public void destroy() {
        if (mQMusicContent != null) {
            mQMusicContent.destroy();
            mQMusicContent = null;
        }
        if (mMusicServiceControl != null) {
            mMusicServiceControl.destroy();
            mMusicServiceControl = null;
        }
        if (mVoiceCommand != null) {
            mVoiceCommand.destroy();
            mVoiceCommand = null;
        }
    }
}

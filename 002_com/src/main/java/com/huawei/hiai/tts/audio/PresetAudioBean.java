package com.huawei.hiai.tts.audio;

import java.util.List;

/**
 * One entry of the preset audio list: a text and its recorded audios, one per voice setting.
 */
public class PresetAudioBean {
    private String text;
    private List<AudioBean> audios;

    public String getText() {
        return text;
    }

    public List<AudioBean> getAudios() {
        return audios;
    }

    /**
     * A recorded audio of the text for one speaker, volume, speed and pitch.
     */
    public static class AudioBean {
        private String name;
        private int speaker;
        private int volume;
        private int speed;
        private int pitch;

        public String getName() {
            return name;
        }

        public int getSpeaker() {
            return speaker;
        }

        public int getVolume() {
            return volume;
        }

        public int getSpeed() {
            return speed;
        }

        public int getPitch() {
            return pitch;
        }
    }
}

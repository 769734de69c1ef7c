/*
 * Mutable holder for one chunk of audio bytes with its size and volume. The size is stored apart
 * from the array, and nothing here checks that it matches the array length.
 */
package com.huawei.hiassistant.voice.common.bean;

/**
 * Holds a chunk of audio data with its size and volume.
 *
 */
public class AudioDataMessage {
    private byte[] buffers;
    private int size;
    private int volume;

    public byte[] getBuffers() {
        return buffers;
    }

    public int getSize() {
        return size;
    }

    public int getVolume() {
        return volume;
    }

    public void setBuffers(byte[] buffers) {
        this.buffers = buffers;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}

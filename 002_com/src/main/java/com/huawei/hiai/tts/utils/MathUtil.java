package com.huawei.hiai.tts.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 计算工具类
 */
public class MathUtil {
    private static final int VALUE_SAMPLE_WIDTH = 2;
    private static final long PLAY_DELAY = 100_000_000L;

    private MathUtil() {
    }

    /**
     * 计算指定字节数，在指定采样率下的播放时长
     *
     * @param receivedSize 字节数
     * @param sampleRate   采样率
     * @return 播放时长
     */
    public static long calculatePlayTime(long receivedSize, int sampleRate) {
        if (sampleRate == 0) {
            // 未指定采样率时按16000计算
            sampleRate = 16000;
        }
        // Multiplying first keeps precision. The long overflows once receivedSize passes about
        // 9.2e9 bytes.
        return receivedSize * 1000_000_000L / VALUE_SAMPLE_WIDTH / sampleRate;
    }

    /**
     * 通过当前耗时，判断是否平滑播放
     *
     * @param receivedSize 目前接受的字节数
     * @param sampleRate   采样率，也即音频编码速率
     * @param costTime     梳理中消耗的时间
     * @return 是否平滑，true=平滑、false=停顿
     */
    public static boolean isPlaySmoothly(long receivedSize, int sampleRate, long costTime) {
        // costTime is in nanoseconds and may run up to 100 ms ahead of the audio. For example, 1 s
        // of audio after 1.08 s still counts as smooth.
        return costTime - PLAY_DELAY <= calculatePlayTime(receivedSize, sampleRate);
    }

    /**
     * short数组转byte数组
     * @param shorts 代转换数组
     * @return byte数组
     */
    public static byte[] shortToBytes(short[] shorts) {
        if (shorts == null) {
            return new byte[0];
        }
        byte[] bytes = new byte[shorts.length * 2];
        // Little-endian order, so the short 0x0102 becomes bytes 0x02, 0x01.
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(shorts);
        return bytes;
    }
}

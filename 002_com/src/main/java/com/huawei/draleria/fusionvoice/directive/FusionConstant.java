/*
 * Translates unified voice directive names into the private intent names that the media handlers
 * pass on. It uses one static map, filled once when the class loads and read with get. A name with
 * no entry yields null.
 */
package com.huawei.draleria.fusionvoice.directive;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 指令常量类
 *
 */
public class FusionConstant {
    /**
     * 私有构造方法
     */
    private FusionConstant() {
    }

    /**
     * 统一语音能力指令与hicar私有指令映射
     */
    public static final Map<String, String> FUSION_DIRECTIVE_MAP = new ConcurrentHashMap<String, String>() {
        {
            put("Previous", "PREVIOUS_MUSIC");
            put("Next", "NEXT_MUSIC");
            put("Pause", "PAUSE_MUSIC");
            put("Resume", "RESUME_MUSIC");
            put("Collect", "COLLECT_MUSIC");
            put("Discollect", "DISCOLLECT_MUSIC");
            // Keys must match exactly, and the two sides can differ, e.g. Shuffle gives
            // RANDOM_PLAY.
            put("SingleLoop", "SINGLE_LOOP");
            put("Shuffle", "RANDOM_PLAY");
            put("Normal", "ORDER_PLAY");
            put("ListLoop", "LIST_LOOP");
            put("OpenNews", "OPEN_NEWS");
            put("ListenVoice", "LISTEN_VOICE");
            put("PlayMusic", "PLAY_MUSIC");
        }
    };
}

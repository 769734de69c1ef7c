package com.huawei.hiassistant.voice.common.hotword;

import java.util.List;

/**
 * What one app shows, by scene: {"hotwords":[...]}.
 */
public class VisionParams {
    private List<VisionInfo> hotwords;

    public List<VisionInfo> getHotwords() {
        return hotwords;
    }
}

package com.huawei.hiassistant.voice.common.hotword;

import java.util.List;

/**
 * The visible information of the screen, in any of its forms: one app ("appVisible"), several apps
 * ("appVisibles") or the names that vision recognised ("visibleRecognition").
 */
public class VisibleInfo {
    private List<VisionParams> appVisible;

    private List<VisionParams> appVisibles;

    private VisionParams visibleRecognition;

    public List<VisionParams> getAppVisible() {
        return appVisible;
    }

    public List<VisionParams> getAppVisibles() {
        return appVisibles;
    }

    public VisionParams getVisibleRecognition() {
        return visibleRecognition;
    }
}

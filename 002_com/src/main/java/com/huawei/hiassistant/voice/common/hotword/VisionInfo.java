package com.huawei.hiassistant.voice.common.hotword;

import java.util.List;

/**
 * The names that an app shows in one scene, with the actions that they take:
 * {"scenes":"video","names":[...],"actions":[...]}.
 */
public class VisionInfo {
    private String scenes;

    private List<HotwordBean> names;

    private List<String> actions;

    public String getScenes() {
        return scenes;
    }

    public List<HotwordBean> getNames() {
        return names;
    }

    public List<String> getActions() {
        return actions;
    }
}

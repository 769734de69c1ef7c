package com.huawei.hiassistant.voice.common.hotword;

import java.util.List;

/**
 * A hot word that the recognizer is told to expect: the text to match, the name it stands for, its
 * scene and actions, and how it matches ("exact" or "fuzzy").
 */
public class VisibleHotWord {
    private String name;

    private String normalName;

    private String scene;

    private List<String> actions;

    private boolean isPartMatch;

    private String matchMode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNormalName(String normalName) {
        this.normalName = normalName;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setActions(List<String> actions) {
        this.actions = actions;
    }

    public boolean isPartMatch() {
        return isPartMatch;
    }

    public void setPartMatch(boolean isPartMatch) {
        this.isPartMatch = isPartMatch;
    }

    public void setMatchMode(String matchMode) {
        this.matchMode = matchMode;
    }

    @Override
    public String toString() {
        return "VisibleHotWord{name=" + name + ", normalName=" + normalName + ", scene=" + scene
                + ", matchMode=" + matchMode + "}";
    }
}

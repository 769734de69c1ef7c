package com.huawei.hiassistant.voice.common.hotword;

import java.util.List;

/**
 * One name that an app shows, with its synonyms: {"name":"...","synonyms":["..."]}.
 */
public class HotwordBean {
    private String name;

    private List<String> synonyms;

    public String getName() {
        return name;
    }

    public List<String> getSynonyms() {
        return synonyms;
    }
}

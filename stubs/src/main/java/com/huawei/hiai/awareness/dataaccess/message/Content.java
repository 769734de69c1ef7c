/*
 * Stand-in for the maker's context-awareness SDK: the content of a message (a version and its
 * items).
 */
package com.huawei.hiai.awareness.dataaccess.message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The content of a message.
 */
public class Content {
    private String contentVersion;

    private List<ContentData> contentDatas = new ArrayList<>();

    public void setContentVersion(String contentVersion) {
        this.contentVersion = contentVersion;
    }

    public void setContentDatas(List<ContentData> contentDatas) {
        this.contentDatas = contentDatas == null ? new ArrayList<>() : contentDatas;
    }

    /**
     * The content as JSON.
     *
     * @return the JSON text
     */
    public String toJsonString() {
        JSONArray datas = new JSONArray();
        for (ContentData data : contentDatas) {
            datas.put(data.toJson());
        }
        Map<String, Object> all = new LinkedHashMap<>();
        all.put("contentVersion", contentVersion);
        all.put("contentData", datas);
        return new JSONObject(all).toString();
    }
}

/*
 * Holds the voice context as a list of header-and-payload entries, which Gson reads and writes
 * under the JSON key "contexts", and looks up a single entry by namespace and name.
 */
package com.huawei.deviceai.recognize;

import com.google.gson.annotations.SerializedName;
import com.huawei.deviceai.message.HeaderPayload;
import com.huawei.deviceai.util.BaseUtils;

import java.util.ArrayList;
import java.util.List;

public class VoiceContext {
    private static final String TAG = "VoiceContext";
    @SerializedName("contexts")
    private List<HeaderPayload> contexts = new ArrayList<>(1);

    public List<HeaderPayload> getVoiceContexts() {
        return contexts;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show here.
     */
    public void setVoiceContexts(List<HeaderPayload> voiceContexts) {
        contexts = voiceContexts;
    }

    /**
     * The lookup is delegated to BaseUtils.parseHeaderPayload over the current contexts list.
     */
    public HeaderPayload getVoicePayload(String namespace, String name) {
        return BaseUtils.parseHeaderPayload(contexts, namespace, name);
    }
}

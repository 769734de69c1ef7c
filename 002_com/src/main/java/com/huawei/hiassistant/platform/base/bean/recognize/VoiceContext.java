package com.huawei.hiassistant.platform.base.bean.recognize;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.util.BaseUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The voice contexts a client sends with a recognize request (JSON {"contexts": [...]}), and the
 * session they belong to.
 */
public class VoiceContext {
    @SerializedName("contexts")
    private List<HeaderPayload> contexts = new ArrayList<>(1);

    @SerializedName("session")
    private Session session;

    public List<HeaderPayload> getVoiceContexts() {
        return contexts;
    }

    /**
     * The first context of the given name and namespace, e.g. ("HuaweiAT", "System").
     *
     * @param name name
     * @param namespace namespace
     * @return the context, or null when none matches
     */
    public HeaderPayload getVoicePayload(String name, String namespace) {
        return BaseUtils.parseHeaderPayload(new ArrayList<>(contexts), name, namespace);
    }

    public void setSession(Session session) {
        this.session = session;
    }
}

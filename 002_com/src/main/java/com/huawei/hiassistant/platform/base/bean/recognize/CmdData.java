package com.huawei.hiassistant.platform.base.bean.recognize;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * A command that another device sends through the dis service, as JSON: its session and the
 * directives to run, either as a list or as one directive under the "directives" key.
 */
public class CmdData {
    private Session session;

    private CallParams callParams;

    public Session getSession() {
        return session;
    }

    public CallParams getCallParams() {
        return callParams;
    }

    /**
     * The directives of the command.
     */
    public static class CallParams {
        private List<HeaderPayload> directives;

        private JsonObject directive;

        public List<HeaderPayload> getDirectives() {
            return directives;
        }

        public JsonObject getDirective() {
            return directive;
        }
    }
}

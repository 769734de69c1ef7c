/*
 * Builds the two user-interaction directives, DisplayText and Speak. Each is a HeaderPayload whose
 * header pairs the directive name with "UserInteraction" and whose payload is a JSON object
 * holding the given text under the key "text".
 */
package com.huawei.hiassistant.platform.base.util;

import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

/**
 * make directive
 *
 */
public class DirectiveUtil {
    private static final String STRING_TEXT = "text";
    /**
     * Shared namespace for both directives.
     */
    private static final String STRING_USER_INTERACTION = "UserInteraction";

    /**
     * build a HeaderPayload
     *
     * @param text text
     * @return HeaderPayload
     */
    public static HeaderPayload buildDisplayTextDirective(String text) {
        HeaderPayload headerPayload = new HeaderPayload();
        //build header
        Header header = new Header("DisplayText", STRING_USER_INTERACTION);
        headerPayload.setHeader(header);

        //build payload
        Payload payload = new Payload();
        JsonObject jsonObject = new JsonObject();
        // With Gson, a null text is stored as a JSON null under "text" rather than omitting the
        // key.
        jsonObject.addProperty(STRING_TEXT, text);
        payload.setJsonObject(jsonObject);
        headerPayload.setPayload(payload);
        return headerPayload;
    }

    /**
     * generate Speak type HeaderPayload
     *
     * @param text text to speak
     * @return HeaderPayload
     */
    public static HeaderPayload buildSpeakDirective(String text) {
        HeaderPayload headerPayload = new HeaderPayload();
        //build header
        Header header = new Header("Speak", STRING_USER_INTERACTION);
        headerPayload.setHeader(header);

        //build payload
        Payload payload = new Payload();
        JsonObject jsonObject = new JsonObject();
        // Same payload shape as the DisplayText directive; only the header name differs.
        jsonObject.addProperty(STRING_TEXT, text);
        payload.setJsonObject(jsonObject);
        headerPayload.setPayload(payload);
        return headerPayload;
    }

    private DirectiveUtil() {
    }
}

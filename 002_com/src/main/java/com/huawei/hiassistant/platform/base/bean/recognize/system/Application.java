/*
 * Merges application payloads by appending the other payload's apps array onto this one's, then
 * running the base merge.
 */
package com.huawei.hiassistant.platform.base.bean.recognize.system;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

import java.util.Optional;

/**
 * Application payload
 */
public class Application extends Payload {
    private static final String TAG = "Application";

    @Override
    public Payload merge(Payload other) {
        if (other instanceof Application) {
            // Empty when the other payload has no JSON object, has no apps key, or has an apps
            // value that is not an array.
            Optional<JsonArray> otherApps = Optional.ofNullable(other.getJsonObject())
                    .map(jsonObject -> jsonObject.get("apps"))
                    .filter(jsonElement -> jsonElement.isJsonArray())
                    .map(jsonElement -> jsonElement.getAsJsonArray());
            // The append changes this payload's own array in place and keeps duplicates; if this
            // payload lacks an apps array, the other's apps are not copied.
            Optional.ofNullable(getJsonObject())
                    .map(jsonObject -> jsonObject.get("apps"))
                    .filter(jsonElement -> jsonElement.isJsonArray())
                    .map(jsonElement -> jsonElement.getAsJsonArray())
                    .ifPresent(currentApps -> {
                        otherApps.ifPresent(apps -> currentApps.addAll(apps));
                    });
        }
        return super.merge(other);
    }
}

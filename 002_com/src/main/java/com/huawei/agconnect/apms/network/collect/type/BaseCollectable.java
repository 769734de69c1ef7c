/*
 * Turns a collected value into Gson JSON by its type code. asJson picks the object, array or
 * primitive form, and toJsonString serializes whichever element asJson returns. All three form
 * methods return null here, so a subclass overrides the one that matches its code.
 */
package com.huawei.agconnect.apms.network.collect.type;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class BaseCollectable implements Collectable {
    public int type;

    public BaseCollectable(int type) {
        this.type = type;
    }

    @Override
    public JsonElement asJson() {
        // 1: object, 2: array, 3: primitive
        switch (type) {
            case 1:
                return asJsonObject();
            case 2:
                return asJsonArray();
            case 3:
                return asJsonPrimitive();
            default:
                // Codes other than 1 to 3 give null, and toJsonString passes that on as a null
                // string.
                return null;
        }
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public JsonObject asJsonObject() {
        return null;
    }

    @Override
    public JsonPrimitive asJsonPrimitive() {
        return null;
    }

    @Override
    public JsonArray asJsonArray() {
        return null;
    }

    @Override
    public String toJsonString() {
        JsonElement jsonElement = asJson();
        if (jsonElement == null) {
            return null;
        }

        return jsonElement.toString();
    }
}

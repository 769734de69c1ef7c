/*
 * Turns URI or URL query strings and Android Bundles into flat string maps. parseUriQuery splits
 * the decoded query on & and =. parseUrlQuery percent-decodes the whole URL first, strips
 * whitespace and passes the query to parseLooseQuery. That method rejoins JSON object values split
 * by & and hoists their fields to top-level keys through flattenJson. The public methods catch the
 * parse errors they list and return a new, possibly empty, map.
 */
package com.huawei.perception.reasoning;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.huawei.perception.util.GsonUtil;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Url解析器
 *
 */
public class UrlParamParser {
    private static final String TAG = "N-U ";

    /**
     * Parse the parameters in URI.
     *
     * @param uriString URI
     * @return Parameters
     */
    public static Map<String, String> parseUriQuery(String uriString) {
        if (TextUtils.isEmpty(uriString)) {
            return new HashMap<>();
        }
        try {
            Map<String, String> queryParams = new HashMap<>();
            // Whitespace is stripped because java.net.URI rejects unescaped spaces.
            String replaceString = uriString.replaceAll("\\s", "");
            URI uri = new URI(replaceString);
            String param = uri.getQuery();
            if (param == null) {
                return queryParams;
            }
            // A pair without = maps to an empty string, text after a second = is dropped, and a
            // repeated key keeps its last value; e.g. 'a=1=2&b' gives a=1 and b=''.
            String[] params = param.split("&");
            for (String ppr : params) {
                String[] sblit = ppr.split("=");
                queryParams.put(sblit[0], sblit.length > 1 ? sblit[1] : "");
            }
            return queryParams;
        } catch (URISyntaxException e) {
            PerceptionLog.info(TAG,"URISyntaxException");
        }
        return new HashMap<>();
    }

    /**
     * Parse the parameters in URL.
     *
     * @param urlString URL
     * @return Parameters
     */
    public static Map<String, String> parseUrlQuery(String urlString) {
        if (TextUtils.isEmpty(urlString)) {
            return new HashMap<>();
        }
        try {
            // Decoding runs before URL parsing, so encoded & or = inside values become separators;
            // a malformed % sequence throws IllegalArgumentException, caught below.
            String url = URLDecoder.decode(
                new String(urlString.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8), "UTF-8");
            String replaceString = url.replaceAll("\\s", "");
            URL validUrl = new URL(replaceString);
            String params = validUrl.getQuery();
            return parseLooseQuery(params);
        } catch (UnsupportedEncodingException e) {
            PerceptionLog.info(TAG,"URISyntaxException  " + e);
        } catch (MalformedURLException e) {
            PerceptionLog.info(TAG,"MalformedURLException  " + e);
        } catch (IllegalArgumentException e) {
            PerceptionLog.info(TAG,"IllegalArgumentException  " + e);
        }
        return new HashMap<>();
    }

    private static Map<String, String> parseLooseQuery(String queryString) {
        Map<String, String> queryParams = new HashMap<>();
        if (TextUtils.isEmpty(queryString)) {
            return queryParams;
        }
        String[] params = queryString.split("&");
        String jsonObject = "";
        for (String ppr : params) {
            // While a JSON value is being collected, pieces without = and not ending in } are
            // appended with their & restored, and a piece ending in } completes the pair. E.g.
            // 'j={"x":"a&b"}&k=2' splits into three pieces and yields x=a&b and k=2.
            if (!TextUtils.isEmpty(jsonObject) && !ppr.contains("=") && !ppr.endsWith("}")) {
                jsonObject = jsonObject + ppr + "&";
                continue;
            }

            if (!TextUtils.isEmpty(jsonObject) && !ppr.contains("=") && ppr.endsWith("}")) {
                ppr = jsonObject + ppr;
                jsonObject = "";
            }
            String[] sblit = ppr.split("=", 2);
            String key = sblit[0];
            if (sblit.length > 1) {
                String value = sblit[1];
                // A JSON object value contributes its fields instead of itself, so its own key is
                // not stored; a value starting with { but not ending in } starts collection
                // instead.
                if (isJsonObject(value)) {
                    flattenJson(value, queryParams);
                } else {
                    if (value.startsWith("{") && !value.endsWith("}")) {
                        jsonObject = ppr + "&";
                    } else {
                        queryParams.put(key, value);
                    }
                }
            } else {
                queryParams.put(key, "");
            }
        }
        return queryParams;
    }

    /**
     * Only objects count; arrays, primitives, JSON null and parse errors give false.
     */
    private static boolean isJsonObject(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return false;
        }
        try {
            return new JsonParser().parse(jsonString).isJsonObject();
        } catch (JsonSyntaxException | IllegalStateException e) {
            return false;
        }
    }

    /**
     * Convert all non-null values of the bundle to strings.
     */
    public static Map<String, String> bundleToMap(Bundle bundle) {
        // Null values are skipped; any exception, a null bundle included, is logged and returns
        // what was collected so far.
        Map<String, String> queryParams = new HashMap<>();
        try {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value == null) {
                    continue;
                }
                queryParams.put(key, value.toString());
            }
        } catch (Exception e) {
            PerceptionLog.error("N-U ", "exception !");
        }
        return queryParams;
    }

    /**
     * Nested objects recurse so their leaves land at the top level, and a later-visited key
     * overwrites an equal earlier one. All double quotes are stripped from each leaf's JSON text;
     * e.g. {"a":{"b":"x"},"c":[1]} gives b=x and c=[1].
     */
    private static void flattenJson(String jsonString, Map<String, String> queryParams) {
        Optional<JsonObject> parseResult = GsonUtil.toJsonObject(jsonString);
        if (!parseResult.isPresent()) {
            return;
        }
        JsonObject jsonObject = parseResult.get();
        Set<String> keys = jsonObject.keySet();
        for (String key : keys) {
            JsonElement jsonElement = jsonObject.get(key);
            if (jsonElement != null) {
                if (isJsonObject(jsonElement.toString())) {
                    flattenJson(jsonElement.toString(), queryParams);
                } else {
                    String value = jsonElement.toString().replace("\"", "");
                    queryParams.put(key, value);
                }
            } else {
                queryParams.put(key, "");
            }
        }
    }

    private UrlParamParser() {
    }
}

/*
 * Caches context payloads per CommandContextType and merges them into the recognition context
 * carried in an Intent's "client_context" extra. addContext stores a payload's JsonObject under
 * its Header in one of three static maps, and clearContext and clearAllContext empty them.
 * getActionRecognizeContextPara reads the extra, parses it as a RecognizeContext, overlays every
 * cached entry through setContextProperty and writes the JSON back. The maps are process-wide
 * state shared by all callers until they are cleared.
 */
package com.huawei.hiassistant.platform.base.util.common;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.bean.CommandContextType;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.RecognizeContext;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * 缓存action的感知上下文，用于识别
 */
public class CommandActionContextUtil {
    private static final String TAG = "CommandActionContextUtil";

    /**
     * There is one map per context type; putting a Header equal to an existing key replaces that
     * key's payload instead of adding a second entry.
     */
    private static final Map<Header, JsonObject> messagerContextMap = new HashMap<>();
    private static final Map<Header, JsonObject> providerContextMap = new HashMap<>();
    private static final Map<Header, JsonObject> courierExContextMap = new HashMap<>();


    /**
     * 添加action
     *
     * @param headerPayload headerPayload
     * @param type type
     */
    public static void addContext(HeaderPayload headerPayload, CommandContextType type) {
        KitLog.info(TAG, "addContext");
        // Entries without a header or payload are ignored, so no map ever holds a null key.
        if (headerPayload == null || headerPayload.getHeader() == null || headerPayload.getPayload() == null) {
            KitLog.info(TAG, "headerPayload data invaild");
            return;
        }
        // type must be non-null, because switching on a null enum throws NullPointerException
        // before any branch runs.
        switch (type) {
            case MESSAGER:
                messagerContextMap.put(headerPayload.getHeader(), headerPayload.getPayload().getJsonObject());
                break;
            case PROVIDER:
                providerContextMap.put(headerPayload.getHeader(), headerPayload.getPayload().getJsonObject());
                break;
            case COURIEREX:
                courierExContextMap.put(headerPayload.getHeader(), headerPayload.getPayload().getJsonObject());
                break;
            default:
                KitLog.info(TAG, "other CommandContextType");
                break;
        }
    }

    /**
     * clearAllContext
     */
    public static void clearAllContext() {
        KitLog.info(TAG, "clearAllContext");
        messagerContextMap.clear();
        providerContextMap.clear();
        courierExContextMap.clear();
    }

    /**
     * clearContext
     *
     * @param type　type
     */
    public static void clearContext(CommandContextType type) {
        KitLog.info(TAG, "clearContext : " + type);
        switch (type) {
            case MESSAGER:
                messagerContextMap.clear();
                break;
            case PROVIDER:
                providerContextMap.clear();
                break;
            case COURIEREX:
                courierExContextMap.clear();
                break;
            default:
                KitLog.info(TAG, "other CommandContextType");
                break;
        }
    }

    /**
     * 获取传递给助手的context
     *
     * @return Intent
     */
    public static Intent getActionRecognizeContextPara(Intent intent) {
        KitLog.debug(TAG, "getPara :start ");
        Intent mIntent;
        // Works on a copy, so the caller's Intent keeps its original extras; a null intent yields
        // an empty one.
        if (intent == null) {
            mIntent = new Intent();
        } else {
            mIntent = new Intent(intent);
        }
        String context = SecureIntentUtil.getSecureIntentString(mIntent, "client_context", "");
        // A non-empty extra that is not valid JSON is returned untouched, without merging cached
        // contexts. An empty or missing extra continues, and if parsing yields null the merge
        // starts from a fresh RecognizeContext.
        if (!TextUtils.isEmpty(context) && !GsonUtils.isJsonValid(context)) {
            return mIntent;
        }
        RecognizeContext recognizeContext = GsonUtils.toBean(context, RecognizeContext.class);
        if (recognizeContext == null) {
            recognizeContext = new RecognizeContext();
        }
        // Maps are merged in a fixed order: messager, then provider, then courierEx. Because
        // setContextProperty overwrites the payload of a matching name and namespace, a later map
        // wins; for example, a provider entry replaces a messager entry that has the same header
        // fields.
        for (Map.Entry<Header, JsonObject> entry : messagerContextMap.entrySet()) {
            String namespace = entry.getKey().getNamespace();
            String name = entry.getKey().getName();
            KitLog.debug(TAG, "messager key= " + entry.getKey() + " and value= " + entry.getValue());
            recognizeContext = setContextProperty(recognizeContext, namespace, name, entry.getValue());
        }
        for (Map.Entry<Header, JsonObject> entry : providerContextMap.entrySet()) {
            String namespace = entry.getKey().getNamespace();
            String name = entry.getKey().getName();
            KitLog.debug(TAG, "provider key= " + entry.getKey() + " and value= " + entry.getValue());
            recognizeContext = setContextProperty(recognizeContext, namespace, name, entry.getValue());
        }
        for (Map.Entry<Header, JsonObject> entry : courierExContextMap.entrySet()) {
            String namespace = entry.getKey().getNamespace();
            String name = entry.getKey().getName();
            KitLog.debug(TAG, "courierEx key= " + entry.getKey() + " and value= " + entry.getValue());
            recognizeContext = setContextProperty(recognizeContext, namespace, name, entry.getValue());
        }
        // The merged result replaces the original extra, so payloads for headers already present
        // in the input are overwritten by cached ones.
        context = GsonUtils.toJson(recognizeContext);
        KitLog.debug(TAG, "getActionRecognizeContextPara : {}", context);
        mIntent.putExtra("client_context", context);
        KitLog.info(TAG, "getPara :end ");
        return mIntent;
    }

    /**
     * Finds the context entry with this name and namespace, or creates one with a new Header, then
     * sets its payload JSON; the contains check stops an entry already in the list from being
     * appended a second time.
     */
    private static RecognizeContext setContextProperty(RecognizeContext context, String namespace, String name, JsonObject jsonObject) {
        RecognizeContext recognizeContext = Optional.ofNullable(context).orElse(new RecognizeContext());
        HeaderPayload originContext = recognizeContext.getContextsPayload(name, namespace);
        if (originContext == null) {
            originContext = new HeaderPayload();
            originContext.setHeader(new Header(name, namespace));
        }
        originContext.getPayload().setJsonObject(jsonObject);
        if (!recognizeContext.getContexts().contains(originContext)) {
            recognizeContext.getContexts().add(originContext);
        }
        return recognizeContext;
    }
}

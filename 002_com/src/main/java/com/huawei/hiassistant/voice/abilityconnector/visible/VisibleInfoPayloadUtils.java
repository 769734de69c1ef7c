/*
 * Converts the visible info string from the visible ability into request structures keyed by
 * VisibleInfo and UserWindow. It can build a context entry on a DialogRequestParam, a bare
 * Payload, or a HeaderPayload, and it can read the appVisibles array back out of a request's
 * contexts. Both builders call syncGetVisibleInfo, so they may block while the ability waits for
 * fresh info, and they log how long that took.
 */
package com.huawei.hiassistant.voice.abilityconnector.visible;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.util.BaseUtils;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.VisibleUtil;
import com.huawei.hiassistant.voice.common.bean.DialogRequestParam;

import java.util.Optional;

/**
 * 单独的视频看见并执行跟语音文本请求需要用到的结构转换工具类。
 */
public class VisibleInfoPayloadUtils {
    /**
     * 将VisibleInfo加到当前请求参数类中
     *
     * @param config 语音配置请求参数
     * @param visibleInfoStr 看见能力获取到的VisibleInfo信息
     */
    public static void addVisibleContext(
        DialogRequestParam config, String visibleInfoStr) {
        // A null config is ignored; the visible string is handed to
        // VisibleUtil.fillVisibleJsonObject unchecked.
        if (config == null) {
            return;
        }
        JsonObject visiblePayload = VisibleUtil.fillVisibleJsonObject(visibleInfoStr);
        config.addContext("UserWindow", "VisibleInfo", visiblePayload);
    }

    /**
     * 根据看见能力获取到的VisibleInfo信息生成Payload
     *
     * @return VisibleInfo的实体类Payload
     */
    public static Payload buildVisiblePayload() {
        long startTime = System.currentTimeMillis();
        // Blocks inside the ability's syncGetVisibleInfo; the logged cost shows the time spent
        // there.
        String visibleInfo = ModuleInstanceFactory.Ability.visible().syncGetVisibleInfo();
        KitLog.info("VisibleUtils", "fillVisiblePayload cost is " + (System.currentTimeMillis() - startTime));
        JsonObject visiblePayload = VisibleUtil.fillVisibleJsonObject(visibleInfo);
        Payload payload = new Payload();
        payload.setJsonObject(visiblePayload);
        return payload;
    }

    /**
     * 根据看见能力获取到的数据生成对应的HeaderPayload对象
     *
     * @return VisibleInfo的实体类HeaderPayload
     */
    public static HeaderPayload buildVisibleHeaderPayload() {
        long startTime = System.currentTimeMillis();
        String visibleInfo = ModuleInstanceFactory.Ability.visible().syncGetVisibleInfo();
        KitLog.info("VisibleUtils", "syncGetVisibleInfo cost is " + (System.currentTimeMillis() - startTime));
        HeaderPayload headerPayload = new HeaderPayload();
        JsonObject visiblePayload = VisibleUtil.fillVisibleJsonObject(visibleInfo);
        // Header keys match the ones findAppVisibles passes to BaseUtils.parseHeaderPayload.
        Header visibleHeader = new Header("VisibleInfo", "UserWindow");
        Payload visiblePayloadObject = new Payload();
        visiblePayloadObject.setJsonObject(visiblePayload);
        headerPayload.setHeader(visibleHeader);
        headerPayload.setPayload(visiblePayloadObject);
        return headerPayload;
    }

    /**
     * 根据查询参数路径从request中获取指定内容
     * @param request 查询对象
     * @return 返回查询结果，找不到返回Optional.Empty()
     */
    public static Optional<JsonArray> findAppVisibles(DialogRequestParam request) {
        // Each step maps a missing value to empty. A null request, no VisibleInfo header, no
        // payload, no JSON object or no appVisibles member all give Optional.empty().
        return Optional.ofNullable(request)
                .map(source -> parseVisibleHeader(request, source))
                .map(HeaderPayload::getPayload)
                .map(Payload::getJsonObject)
                .map(context -> getAppVisiblesArray(context))
                .map(arr -> Optional.ofNullable(arr))
                .orElse(Optional.empty());
    }

    private static HeaderPayload parseVisibleHeader(final DialogRequestParam source, DialogRequestParam request) {
        // Looks up the context entry keyed by VisibleInfo and UserWindow in the request's
        // contexts.
        return BaseUtils.parseHeaderPayload(source.getContexts(), "VisibleInfo", "UserWindow");
    }

    private static JsonArray getAppVisiblesArray(JsonObject context) {
        // Returns null when the member is absent, which the Optional chain turns into empty.
        return context.getAsJsonArray("appVisibles");
    }
}

/*
 * Keeps process-wide counters in static fields. They count data collection, control matching,
 * clicks, match hits and misses, slow fetches and matches, and the number of controls of each
 * kind. Callers raise one counter at a time through increase with a TYPE_ constant, or add a batch
 * of control counts through parseViewInfo. getStatisticsDetail reads every counter into one JSON
 * string, and clear sets all of them back to zero. Every caller in the process shares these
 * counters, so a reading covers everything since the last clear.
 */
package com.huawei.voice.cs.bean;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.commons.text.a_2;

/**
 * 用于统计不同数据采集次数(匹配,点击,命中,未命中等)
 *
 */
public class StatisticsBean {

    /**
     * 数据采集
     */
    public static final int TYPE_FETCH = 0;

    /**
     * 控件匹配
     */
    public static final int TYPE_MATCH = 1;

    /**
     * 控件点击
     */
    public static final int TYPE_EXCUTE = 2;
    /**
     * 匹配命中
     */
    public static final int TYPE_MATCH_HIT = 3;

    /**
     * 匹配未命中
     */
    public static final int TYPE_MATCH_MISS = 4;

    /**
     * 可点击控件
     */
    private static final int TYPE_VIEW = 5;

    /**
     * 可点击控件
     */
    private static final int TYPE_TEXTVIEW = 8;

    /**
     * 可点击控件
     */
    private static final int TYPE_IMAGEVIEW = 9;

    /**
     * 可点击控件
     */
    private static final int TYPE_THIRDVIEW = 10;

    /**
     * 数据采集超时时间>200ms
     */
    public static final int TYPE_FETCH_MAX_200MS = 6;

    /**
     * 匹配超时时间>100ms
     */
    public static final int TYPE_MATCH_MAX_100MS = 7;

    /**
     * 智能匹配的次数
     */
    public static final int TYPE_SIMILAR_MATCH = 20;

    /**
     * 没拿到图标
     */
    public static final int TYPE_MATCH_WAIT_ICON_MAX_100MS = 21;

    /**
     * Each counter matches a JSON key of the same name in getStatisticsDetail. The control-kind
     * counts (view through thridview) are raised by parseViewInfo, and all of them except
     * webview_num can also be raised by increase.
     */
    private static int fetch_num = 0;
    private static int match_num = 0;
    private static int excute_num = 0;
    private static int match_hit_num = 0;
    private static int match_miss_num = 0;
    private static int view_num = 0;
    private static int textview_num = 0;
    private static int imageview_num = 0;
    private static int webview_num = 0;
    private static int thridview_num = 0;
    private static int fetch_max_200ms_num = 0;
    private static int match_max_100ms_num = 0;
    private static int similar_match_num = 0;
    private static int match_wait_icon_max_100ms_num = 0;

    /**
     * 清空
     */
    public static void clear(){
        // Resets all fourteen counters, webview_num included, so the next getStatisticsDetail
        // starts again from zero.
        fetch_num = 0;
        match_num = 0;
        excute_num = 0;
        match_hit_num = 0;
        match_miss_num = 0;
        view_num = 0;
        textview_num = 0;
        imageview_num = 0;
        webview_num = 0;
        thridview_num = 0;
        fetch_max_200ms_num = 0;
        match_max_100ms_num = 0;
        similar_match_num = 0;
        match_wait_icon_max_100ms_num = 0;
    }
    /**
     * 添加 统计项
     * @return 统计的json字符串
     */
    public static String getStatisticsDetail( ){
        // 组装
        JsonObject json = new JsonObject();
        // The keys are the field names exactly as written, and the values are the current counts;
        // right after clear all 14 values are 0.
        json.addProperty("fetch_num", fetch_num);
        json.addProperty("match_num", match_num);
        json.addProperty("excute_num", excute_num);
        json.addProperty("match_hit_num", match_hit_num);
        json.addProperty("match_miss_num", match_miss_num);
        json.addProperty("view_num", view_num);
        json.addProperty("textview_num", textview_num);
        json.addProperty("imageview_num", imageview_num);
        json.addProperty("webview_num", webview_num);
        json.addProperty("thridview_num", thridview_num);
        json.addProperty("fetch_max_200ms_num", fetch_max_200ms_num);
        json.addProperty("match_max_100ms_num", match_max_100ms_num);
        json.addProperty("similar_match_num", similar_match_num);
        json.addProperty("match_wait_icon_max_100ms_num", match_wait_icon_max_100ms_num);
        return json.toString();
    }

    /**
     * 计数增加
     * @param type 类型
     */
    public static void increase(int type){
        // A type with no case, such as 19 or any negative number, falls to default and changes
        // nothing. The private values 5, 8, 9 and 10 still work when passed as plain ints. No type
        // raises webview_num.
        switch (type){
            case TYPE_FETCH:
                fetch_num++;
                break;
            case TYPE_MATCH:
                match_num++;
                break;
            case TYPE_EXCUTE:
                excute_num++;
                break;
            case TYPE_MATCH_HIT:
                match_hit_num++;
                break;
            case TYPE_MATCH_MISS:
                match_miss_num++;
                break;
            case TYPE_VIEW:
                view_num++;
                break;
            case TYPE_FETCH_MAX_200MS:
                fetch_max_200ms_num++;
                break;
            case TYPE_MATCH_MAX_100MS:
                match_max_100ms_num++;
                break;
            case TYPE_TEXTVIEW:
                textview_num++;
                break;
            case TYPE_IMAGEVIEW:
                imageview_num++;
                break;
            case TYPE_THIRDVIEW:
                thridview_num++;
                break;
            case TYPE_SIMILAR_MATCH:
                similar_match_num++;
                break;
            case TYPE_MATCH_WAIT_ICON_MAX_100MS:
                match_wait_icon_max_100ms_num++;
                break;
            default:
                break;
        }
    }
    /**
     * 统计各控件数量
     * @param viewInfo 控件数据采集信息
     */
    public static void parseViewInfo(String viewInfo){
        // A null payload leaves every counter unchanged.
        if(viewInfo == null){
            return;
        }
        // The payload goes through a_2.a and then a_2.b before parsing. The text that comes out
        // must be a JSON object, or getAsJsonObject throws.
        String decodeInfo = a_2.a(viewInfo);
        JsonObject jsonContent = new JsonParser().parse(a_2.b(decodeInfo)).getAsJsonObject();
        // Each key is optional, and a missing key leaves its counter unchanged. Values are added,
        // not assigned: two payloads with view_num 4 and 6 leave view_num 10 higher than before.
        if (jsonContent.has("view_num")) {
            view_num += jsonContent.get("view_num").getAsInt();
        }
        if (jsonContent.has("textview_num")) {
            textview_num += jsonContent.get("textview_num").getAsInt();
        }
        if (jsonContent.has("imageview_num")) {
            imageview_num += jsonContent.get("imageview_num").getAsInt();
        }
        if (jsonContent.has("webview_num")) {
        	webview_num += jsonContent.get("webview_num").getAsInt();
        }
        if (jsonContent.has("thridview_num")) {
            thridview_num += jsonContent.get("thridview_num").getAsInt();
        }
    }
}

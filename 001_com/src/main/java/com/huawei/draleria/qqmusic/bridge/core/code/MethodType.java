package com.huawei.draleria.qqmusic.bridge.core.code;

/**
 * 方法类型常量
 *
 */
public class MethodType {
    /**
     * 查询页面内容
     */
    public static final String METHOD_QUERY_PAGE_CONTENT = "METHOD_QUERY_PAGECONTENT";

    /**
     * 更新播放队列
     */
    public static final String METHOD_UPDATE_QUEUE = "METHOD_UPDATE_QUEUE";
}

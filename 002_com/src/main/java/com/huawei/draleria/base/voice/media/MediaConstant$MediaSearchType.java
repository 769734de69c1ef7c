/*
 * Defines string constants for four kinds of music search: downloaded, favorite, local and
 * recently heard.
 */
package com.huawei.draleria.base.voice.media;

public @interface MediaConstant$MediaSearchType {

    /**
     * 已下载
     */
    String SEARCH_DOWNLOAD = "SearchDownload";

    /**
     * 已收藏
     */
    String SEARCH_FAVORITE = "SearchFavorite";

    /**
     * 本地音乐
     */
    String SEARCH_LOCAL = "SearchLocal";

    /**
     * 听过
     */
    String SEARCH_RECENT = "SearchRecent";
}

/*
 * Builds the media-browser data handed to the host UI. Bridge beans (tabs, page contents and
 * songs) become MediaSession.QueueItem lists, and getPageQueue slices those lists into pages of
 * DEFAULT_PAGE_SIZE. The getQuery*Bundle methods then write a page, the total size, the page index
 * and a result code into a caller-supplied bundle under "draleria.media.bundle.*" keys.
 * getTabExtras wraps the tab items with UI style settings, and syncChangeMediaData maps a
 * playback-info bundle to MediaMetadata. The methods are static and keep no state, but icon
 * decoding and localized strings read resources from AppContextHolder.
 */
package com.huawei.draleria.qqmusic.plugin.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaDescription;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.draleria.qqmusic.bridge.bean.Album;
import com.huawei.draleria.qqmusic.bridge.bean.PageContent;
import com.huawei.draleria.qqmusic.bridge.bean.PageTab;
import com.huawei.draleria.qqmusic.bridge.bean.Singer;
import com.huawei.draleria.qqmusic.bridge.bean.Song;
import com.huawei.draleria.qqmusic.common.AppContextHolder;
import com.huawei.draleria.qqmusic.common.utils.BundleUtils;
import com.huawei.draleria.qqmusic.common.utils.LogUtils;
import com.huawei.draleria.qqmusic.common.utils.NetworkUtils;
import com.huawei.draleria.qqmusic.plugin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts bridge beans into MediaSession queue items, metadata and DraleRia bundles keyed by
 * "draleria.media.*" strings.
 */
public final class BundleConvertUtil {
    /**
     * 高亮颜色
     */
    public static final int HIGH_LIGHT_COLOR = 0xff37d47f;

    /**
     * 默认每页分页个数
     */
    public static final int DEFAULT_PAGE_SIZE = 100;

    /**
     * The radio entry uses media id "4" but queue id 3; both values are fixed and do not depend on
     * the tab list.
     */
    public static final String RADIO_MEDIA_ID = "4";
    public static final int RADIO_ID = 3;
    public static final String RADIO_NAME = "电台";

    /**
     * 错误码-无网
     */
    public static final int ERROR_CODE_NO_NETWORK = 200;

    /**
     * 错误码-异常
     */
    public static final int ERROR_CODE_UNDEFINE = -1;

    /**
     * DraleRia metadata flags are passed as strings, not booleans.
     */
    public static final String SUPPORT_PROGRESS_VALUE = "true";
    /**
     * syncChangeMediaData sends this string unchanged as the PLAY_MODE_LIST metadata value.
     */
    public static final String PLAY_MODE_LIST = "123";
    /**
     * getTabItems drops tabs of this type.
     */
    public static final int LOCAL_PLAYLIST = 100; // 本地列表

    public static final String TAG = "BundleConvertUtil: ";

    /**
     * 默认tab icons
     */
    public static final int[] TAB_ICONS = {R.drawable.ic_music_me, R.drawable.ic_music_ranking,
            R.drawable.ic_music_view_list};

    /**
     * 获取支持分区的文件列表数据结构
     *
     * @param tabList 主页列表数据
     * @return item 列表
     */
    public static ArrayList<MediaSession.QueueItem> getTabItems(List<PageTab> tabList) {
        // The same style bundle instance is passed to every tab description built in this loop.
        Bundle uiBundle = createUiBundle();
        ArrayList<MediaSession.QueueItem> items = new ArrayList<>(tabList.size());
        // Walks the tabs from last to first, so the output is reversed while each queue id keeps
        // the tab's original index. Example: tabs [A, B, C] give C(2), B(1), A(0) before the radio
        // entry is inserted.
        for (int i = tabList.size() - 1; i >= 0; i--) {
            PageTab pageTab = tabList.get(i);
            if (pageTab == null || pageTab.getType() == LOCAL_PLAYLIST) {
                LogUtils.warn(TAG, "pageTab is local playlist");
                continue;
            }
            // 因为本地列表不显示，所以在这里把icon下标前移一位
            int iconIndex = i - 1;
            // Only tabs at indexes 1 to 3 get an icon: 1 maps to ic_music_me, 2 to
            // ic_music_ranking and 3 to ic_music_view_list. Index 0 and indexes from 4 up keep
            // resource id 0.
            int iconResId = 0;
            if (iconIndex >= 0 && iconIndex < TAB_ICONS.length) {
                iconResId = TAB_ICONS[iconIndex];
            }
            Bitmap bitmap = BitmapFactory.decodeResource(AppContextHolder.getResources(),
                    iconResId);
            MediaDescription description = new MediaDescription.Builder()
                    .setMediaId(String.valueOf(pageTab.getType()))
                    .setTitle(pageTab.getMainTitle()).setIconBitmap(bitmap).setExtras(uiBundle)
                    .build();
            items.add(new MediaSession.QueueItem(description, i));
        }
        // If every tab was null or local, the radio is the only item. Otherwise it is inserted
        // before the last item, which is the first kept tab. Example: [C, B, A] becomes [C, B,
        // Radio, A].
        if (items.isEmpty()) {
            items.add(addRadio());
        } else {
            // 添加电台tab入口
            items.add(items.size() - 1, addRadio());
        }
        return items;
    }

    public static MediaSession.QueueItem addRadio() {
        Bundle uiBundle = createUiBundle();
        Bitmap bitmap = BitmapFactory.decodeResource(AppContextHolder.getResources(),
                R.drawable.ic_music_radio);
        MediaDescription description = new MediaDescription.Builder().setMediaId(RADIO_MEDIA_ID)
                .setTitle(RADIO_NAME).setIconBitmap(bitmap).setExtras(uiBundle).build();
        return new MediaSession.QueueItem(description, RADIO_ID);
    }

    /**
     * The layout flags sit one level down: the returned bundle holds only PATTERN_STYLE, and that
     * value is the bundle of IS_MUSIC, HAS_CHILD, grid, index and line flags.
     */
    public static Bundle createUiBundle() {
        Bundle uiBundle = new Bundle();
        uiBundle.putInt("draleria.media.bundle.IS_MUSIC", 1);
        uiBundle.putInt("draleria.media.bundle.HAS_CHILD", 1);
        uiBundle.putInt("draleria.media.bundle.GRIDLIST_STYLE", 1); // 宫格样式
        uiBundle.putInt("draleria.media.bundle.INDEX_STYLE", 0);
        uiBundle.putInt("draleria.media.bundle.LINE_STYLE", 0);
        Bundle patternStyle = new Bundle();
        patternStyle.putParcelable("draleria.media.bundle.PATTERN_STYLE", uiBundle);
        return patternStyle;
    }

    /**
     * 获取音频列表对象
     *
     * @param list 列表数据
     * @return 音频对象
     */
    public static ArrayList<MediaSession.QueueItem> getQueryAlbumQueueItem(List<Song> list) {
        // A null list gives a new empty list rather than null.
        if (list == null) {
            LogUtils.warn(TAG, "getQueryAlbumQueueItem params null");
            return new ArrayList<>();
        }
        int size = list.size();
        ArrayList<MediaSession.QueueItem> totalItemList = new ArrayList<>(size);
        // Null songs are skipped without using up an index, so queue ids stay consecutive from 0.
        // Example: [s1, null, s2] gives ids 0 and 1.
        int itemIndex = 0;
        for (Song song : list) {
            if (song == null) {
                LogUtils.warn(TAG, "song is null");
                continue;
            }
            // Each song must have a non-null album and singer, because building the description
            // reads both.
            totalItemList.add(new MediaSession.QueueItem(getQueueItemDescriptionBySong(song),
                    itemIndex++));
        }
        return totalItemList;
    }

    /**
     * 获取listview对象
     *
     * @param pageContentList listview对象
     * @return listview列表对象
     */
    public static ArrayList<MediaSession.QueueItem> getPageQueueItem(
            List<PageContent> pageContentList) {
        // Follows the same id scheme as getQueryAlbumQueueItem: null entries are skipped, and ids
        // run 0, 1, 2 over the kept entries.
        if (pageContentList == null || pageContentList.isEmpty()) {
            LogUtils.warn(TAG, "pageContent null");
            return new ArrayList<>(0);
        }
        int size = pageContentList.size();
        ArrayList<MediaSession.QueueItem> totalItemList = new ArrayList<>(size);
        int itemIndex = 0;
        for (PageContent content : pageContentList) {
            if (content == null) {
                LogUtils.warn(TAG, "content is null");
                continue;
            }
            totalItemList.add(new MediaSession.QueueItem(getQueueItemDescriptionByPageContent(content), itemIndex++));
        }
        return totalItemList;
    }

    /**
     * 填充专辑页面的分页数据
     *
     * @param draleRiaBundle bundle
     * @param list        全列表
     * @param pageList    分页列表
     * @param pageIndex   页面码
     * @param code        结果码
     * @return bundle
     */
    public static Bundle getQueryAlbumBundle(Bundle draleRiaBundle,
            ArrayList<MediaSession.QueueItem> list, ArrayList<MediaSession.QueueItem> pageList,
            int pageIndex, int code) {
        // Without an input bundle, a fresh empty bundle comes back with no RESULT key at all.
        if (draleRiaBundle == null) {
            LogUtils.warn(TAG, "getQueryAlbumBundle draleRiaBundle is null");
            return new Bundle();
        }
        // parentId is read only for the log line.
        String parentId = BundleUtils.getString(draleRiaBundle,
                "draleria.media.bundle.PARENT_ID", "");
        // hasMore is taken from the incoming bundle, not from the lists.
        boolean hasMore = BundleUtils.getBoolean(draleRiaBundle, "hasMore",
                false);
        // Empty input reports code -1 through getDraleRiaDataErrorCode, so it becomes 200 when the
        // network is down.
        if (list == null || list.isEmpty() || pageList == null || pageList.isEmpty()) {
            LogUtils.warn(TAG, "getQueryAlbumBundle totalItemList null");
            draleRiaBundle.putInt("draleria.media.bundle.RESULT", getDraleRiaDataErrorCode(ERROR_CODE_UNDEFINE));
            return draleRiaBundle;
        }
        // Code 0 is written as 0; any other code is mapped to -1 or 200.
        draleRiaBundle.putInt("draleria.media.bundle.RESULT", getDraleRiaDataErrorCode(code));
        int totalSize = list.size();
        // One extra slot is reported when more data exists. Example: 100 items with hasMore true
        // report a total of 101.
        draleRiaBundle.putInt("draleria.media.bundle.QUEUE_TOTAL_SIZE", totalSize
                + (hasMore ? 1 : 0));
        LogUtils.info(TAG, "getQueryAlbumBundle parentId:" + parentId + " code:" + code
                + "totalItemListSize:" + totalSize + " hasMore " + hasMore);

        // 添加列表中的数据
        draleRiaBundle.putParcelableArrayList("draleria.media.bundle.QUEUE_RESULT",
                pageList);
        // pageIndex is written back exactly as the caller passed it.
        draleRiaBundle.putInt("draleria.media.bundle.QUEUE_PAGE_INDEX",
                pageIndex);
        return draleRiaBundle;
    }

    /**
     * 填充tab页面的分页数据
     *
     * @param draleRiaBundle     bundle
     * @param totalItemList 全列表
     * @param pageItemList    分页tab列表
     * @param pageIndex   页面码
     * @param code        结果码
     * @return bundle
     */
    public static Bundle getQueryPageTabBundle(Bundle draleRiaBundle,
            ArrayList<MediaSession.QueueItem> totalItemList, ArrayList<MediaSession.QueueItem> pageItemList, int pageIndex, int code) {
        // Writes the same keys as getQueryAlbumBundle, with the same empty-input handling and
        // total-size rule; only the log text differs.
        if (draleRiaBundle == null) {
            LogUtils.warn(TAG, "getQueryPageTabBundle draleRiaBundle is null");
            return new Bundle();
        }
        String parentId = BundleUtils.getString(draleRiaBundle,
                "draleria.media.bundle.PARENT_ID", "");
        boolean hasMore = BundleUtils.getBoolean(draleRiaBundle, "hasMore",
                false);
        // Either list being null or empty puts an error RESULT in the bundle and adds no queue
        // data.
        if (totalItemList == null || totalItemList.isEmpty() || pageItemList == null || pageItemList.isEmpty()) {
            LogUtils.warn(TAG, "totalItemList null");
            draleRiaBundle.putInt("draleria.media.bundle.RESULT",
                    getDraleRiaDataErrorCode(ERROR_CODE_UNDEFINE));
            return draleRiaBundle;
        }
        draleRiaBundle.putInt("draleria.media.bundle.RESULT", getDraleRiaDataErrorCode(code));
        int totalSize = totalItemList.size();
        LogUtils.info(TAG, "getQueryPageTabBundle parentId:" + parentId + " code:" + code + " totalSize:" + totalSize + " hasMore " + hasMore);
        draleRiaBundle.putInt("draleria.media.bundle.QUEUE_TOTAL_SIZE",
                totalSize + (hasMore ? 1 : 0));

        // 添加列表中的数据
        draleRiaBundle.putParcelableArrayList("draleria.media.bundle.QUEUE_RESULT",
                pageItemList);
        draleRiaBundle.putInt("draleria.media.bundle.QUEUE_PAGE_INDEX",
                pageIndex);

        return draleRiaBundle;
    }

    /**
     * 获取HiCar分页列表数据
     *
     * @param totalList 全量列表数据
     * @param pageIndex 分页值
     * @return 分页列表数据
     */
    public static ArrayList<MediaSession.QueueItem> getPageQueue(
            ArrayList<MediaSession.QueueItem> totalList, int pageIndex) {
        // Page n is 1-based and holds list indexes (n-1)*100 through n*100-1. Example: for 250
        // items, page 3 yields indexes 200 to 249 (50 items), and page 0 or a page past the end
        // yields an empty list.
        ArrayList<MediaSession.QueueItem> queue = new ArrayList<>(DEFAULT_PAGE_SIZE);
        if (totalList == null || totalList.isEmpty()) {
            LogUtils.warn(TAG, "getPageQueue is null");
            return queue;
        }
        LogUtils.info(TAG, "getPageQueue");
        for (int i = 0; i < totalList.size(); i++) {
            // Both bounds are checked for every element, so items outside the page are skipped and
            // the list order is kept.
            if (i < pageIndex * DEFAULT_PAGE_SIZE && i >= (pageIndex - 1) * DEFAULT_PAGE_SIZE) {
                queue.add(totalList.get(i));
            }
        }
        return queue;
    }

    /**
     * Favourite, VIP, payment and play-button flags are fixed defaults here, not values read from
     * the song.
     */
    public static MediaDescription getQueueItemDescriptionBySong(Song song) {
        Bundle extras = new Bundle();
        extras.putString("draleria.media.metadata.FAVORITE_STATE",
                String.valueOf(0));
        extras.putString("draleria.media.metadata.VIP", String.valueOf(0));
        extras.putBoolean("draleria.media.metadata.CHECK_PAYMENT", false);
        extras.putBoolean("draleria.media.metadata.SHOW_PLAY_BUTTON", false);
        // The progress flag is the string "true", not a boolean.
        extras.putString("draleria.media.metadata.PROGRESS_ENABLE",
                SUPPORT_PROGRESS_VALUE);

        String id = song.getId();
        // The song id serves as the parent id, the media id and the description's media id.
        extras.putString("draleria.media.bundle.PARENT_ID", id);
        extras.putString("draleria.media.bundle.MEDIA_ID", id);
        // The duration goes into the extras under the standard MediaMetadata key rather than into
        // metadata.
        extras.putLong(MediaMetadata.METADATA_KEY_DURATION, song.getDuration());
        List<String> tags = new ArrayList<>(1);
        // Audition songs get one tag: the localized audition string, or an empty string when
        // resources are not set. Other songs get an empty tag list.
        if (song.isAudition()) {
            tags.add(AppContextHolder.getResources() != null
                    ? AppContextHolder.getResources().getString(
                    R.string.plugin_is_audition_str) : "");
        }
        // The cast holds because tags was created as an ArrayList.
        extras.putStringArrayList("draleria.media.bundle.TAGS", (ArrayList<String>) tags);

        String title = song.getTitle();
        Album album = song.getAlbum();
        Singer singer = song.getSinger();
        // The subtitle is the singer's title, the description is the album's title and the icon is
        // the album's cover URI.
        return new MediaDescription.Builder().setMediaId(id).setTitle(title)
                .setSubtitle(singer.getTitle()) // 歌手
                .setDescription(album.getTitle()) // 专辑名
                .setIconUri(Uri.parse(album.getCoverUri())) // 封面图的资源URI
                .setExtras(extras).build();
    }

    /**
     * Sets the same fixed flags as the song version, but adds MEDIA_TYPE (the content type as a
     * string) instead of MEDIA_ID, duration, progress or tags.
     */
    public static MediaDescription getQueueItemDescriptionByPageContent(PageContent content) {
        Bundle extras = new Bundle();
        extras.putString("draleria.media.metadata.FAVORITE_STATE",
                String.valueOf(0));
        extras.putString("draleria.media.metadata.VIP", String.valueOf(0));
        extras.putBoolean("draleria.media.metadata.CHECK_PAYMENT", false);
        extras.putBoolean("draleria.media.metadata.SHOW_PLAY_BUTTON", false);

        String id = content.getId();
        extras.putString("draleria.media.bundle.PARENT_ID", id);
        extras.putString("draleria.media.bundle.MEDIA_TYPE", String.valueOf(content.getType()));

        String title = content.getMainTitle();
        String imgUrl = content.getPicUrl();
        // The main title fills title, subtitle and description alike; a null picture URL becomes
        // an empty string so that Uri.parse is never given null.
        return new MediaDescription.Builder().setMediaId(id).setTitle(title)
                .setSubtitle(title)
                .setDescription(title)
                .setIconUri(Uri.parse(imgUrl != null ? imgUrl : "")) // 封面图的资源URI
                .setExtras(extras).build();
    }

    /**
     * 获取主页tab及UI样式的数据结构
     *
     * @param draleRiaBundle 携带播放模式的bundle
     * @param tabList 列表数据
     * @return bundle对象
     */
    public static Bundle getTabExtras(Bundle draleRiaBundle, List<PageTab> tabList) {
        // A null tab list returns an empty bundle with no play mode or UI style. An empty list
        // still yields one tab, the radio entry.
        if (tabList == null) {
            LogUtils.warn(TAG, "getTabExtras params null");
            return new Bundle();
        }
        LogUtils.info(TAG, "init pageTabs" + tabList.size());
        Bundle uiBundle = new Bundle();
        // The tab items are built by getTabItems, so local tabs are dropped and the radio entry is
        // inserted.
        uiBundle.putParcelableArrayList("draleria.media.bundle.TABS_STYLE",
                getTabItems(tabList));
        uiBundle.putInt("draleria.media.bundle.LOGO_HIGH_LIGHT_COLOR",
                HIGH_LIGHT_COLOR);
        uiBundle.putInt("draleria.media.bundle.ALBUM_IMAGE_STYLE",
                0);
        uiBundle.putInt("draleria.media.bundle.THIRD_TITLE_STYLE",
                1);
        uiBundle.putInt("draleria.media.bundle.SUB_TITLE_STYLE",
                0);
        uiBundle.putInt("draleria.media.bundle.TITLE_LINKABLE",
                1);
        // This is the same 100 that getPageQueue uses to slice pages.
        uiBundle.putInt("draleria.media.bundle.PAGE_SIZE", DEFAULT_PAGE_SIZE);
        uiBundle.putString("draleria.media.bundle.DETAIL_PAGE_STYLE",
                DETAIL_PAGE_STYLE_VALUE);

        Bundle extras = new Bundle();
        // The play mode is copied from the caller's bundle to the top level of the result, while
        // the UI settings are nested under UI_STYLE.
        int mode = BundleUtils.getInt(draleRiaBundle, "draleria.media.bundle.PLAY_MODE");
        extras.putInt("draleria.media.bundle.PLAY_MODE", mode);
        extras.putBoolean("draleria.media.bundle.FOR_DRALERIA", true);
        extras.putString("draleria.media.bundle.PLUGIN_PKG_NAME", "com.tencent.qqmusic");
        extras.putBoolean("draleria.media.bundle.SUPPORT_SCROLL_PROGRESS", true);
        extras.putBundle("draleria.media.bundle.UI_STYLE", uiBundle);
        return extras;
    }

    /**
     * 根据播放信息生成媒体元数据
     *
     * @param bundle bundle
     * @return 媒体元数据
     */
    public static MediaMetadata syncChangeMediaData(Bundle bundle) {
        // A null bundle gives metadata with no keys at all.
        if (bundle == null) {
            LogUtils.warn(TAG, "syncChangeMediaData bundle is null");
            return new MediaMetadata.Builder().build();
        }
        String songId = BundleUtils.getString(bundle, "android.media.metadata.MEDIA_ID");
        String title = BundleUtils.getString(bundle, "android.media.metadata.TITLE");
        String subTitle = BundleUtils.getString(bundle, "android.media.metadata.ALBUM");
        // A missing duration becomes 0.
        long duration = BundleUtils.getLong(bundle, "android.media.metadata.DURATION", 0L);
        String singerImage = BundleUtils.getString(bundle, "draleria.media.metadata.ICON_URL");
        String author = BundleUtils.getString(bundle, "android.media.metadata.ARTIST");
        String lyric = BundleUtils.getString(bundle, "draleria.media.metadata.LYRICS");
        String isFavorite = BundleUtils.getString(bundle, "draleria.media.metadata.FAVORITE_STATE");
        boolean isAudition = BundleUtils.getBoolean(bundle, "draleria.media.metadata.IS_AUDITION", false);
        int mode = BundleUtils.getInt(bundle, "draleria.media.bundle.PLAY_MODE");
        LogUtils.info(TAG, "syncChangeMediaData : mediaId:" + songId + " title:" + title);

        // The standard media-id key is read from "song_id", while the DraleRia parent and media ids
        // take the input's MEDIA_ID. A missing duration defaults to 0.
        return new MediaMetadata.Builder()
                .putString(android.media.MediaMetadata.METADATA_KEY_MEDIA_ID,
                        BundleUtils.getString(bundle, "song_id"))
                .putString("draleria.media.metadata.PLAY_STATE",
                        String.valueOf(BundleUtils.getInt(bundle, "play_state", 0)))
                .putString(MediaMetadata.METADATA_KEY_TITLE, title)// 歌名
                .putString(android.media.MediaMetadata.METADATA_KEY_ARTIST, author) // 艺人
                .putString(MediaMetadata.METADATA_KEY_ALBUM, subTitle) // 专辑
                .putLong(android.media.MediaMetadata.METADATA_KEY_DURATION, duration)
                .putString("draleria.media.metadata.ICON_URL", singerImage)
                .putString("draleria.media.metadata.PARENT_ID", songId)
                .putString("draleria.media.metadata.MEDIA_ID", songId)
                .putString("draleria.media.metadata.LYRICS", lyric)
                .putString("draleria.media.metadata.FAVORITE_STATE", isFavorite)
                .putString("draleria.media.metadata.PLAY_MODE_LIST", PLAY_MODE_LIST)
                .putString("draleria.media.metadata.LIKE_BUTTON_ENABLE",
                        String.valueOf(true)) // 收藏
                .putString("draleria.media.metadata.PLAY_FUNCTION_BUTTON_ENABLE",
                        String.valueOf(true)) // 播放暂停功能
                .putString("draleria.media.metadata.PREV_BUTTON_ENABLE",
                        String.valueOf(true)) // 上一首按钮
                .putString("draleria.media.metadata.NEXT_BUTTON_ENABLE", String.valueOf(true))
                .putString("draleria.media.metadata.PROGRESS_ENABLE", String.valueOf(true))
                .putString("draleria.media.metadata.IS_AUDITION", isAudition
                        ? "1" : "0")
                .putString("draleria.media.bundle.PLAY_MODE", String.valueOf(mode))
                .build();
    }

    /**
     * Examples: 0 returns 0, and 201 returns 200 whatever the network state. Any other code, such
     * as -1 or 500, returns -1 when the network is reported enabled and 200 when it is not.
     */
    public static int getDraleRiaDataErrorCode(int code) {
        if (code == 0) {
            return code;
        }
        // 201 视为无网；其余错误在有网时为通用异常，无网时为无网错误
        if (code != 201 && NetworkUtils.isNetworkEnable(AppContextHolder.getAppContext())) {
            return ERROR_CODE_UNDEFINE;
        }
        return ERROR_CODE_NO_NETWORK;
    }

    /**
     * getTabExtras sends this as the DETAIL_PAGE_STYLE string value.
     */
    public static final String DETAIL_PAGE_STYLE_VALUE = "1";
}

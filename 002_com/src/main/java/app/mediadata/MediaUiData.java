/*
 * Holds UI styling that an external media app supplies in a Bundle. updateUiData reads the nested
 * UI_STYLE Bundle for the color, text styles, page size, default icon and tabs. It then calls
 * updateExtraUiData, which reads the play rate list, the play mode list and the scroll-progress
 * flag from the outer Bundle. Fields keep their values between updates, and getters supply
 * defaults where a field is unset.
 */
package app.mediadata;

import android.graphics.Bitmap;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import com.huawei.hicar.common.CommonUtil;

/**
 * 来自外部APP的媒体ui data封装类
 */
public class MediaUiData {
    private int logoHighLightColor;
    private int albumImageStyle;
    private int subTitleStyle;
    private int thirdTitleStyle;
    private int titleLinkable;
    /**
     * Tabs built from the app's queue items; replaced only when an update carries a non-empty
     * list, otherwise the previous tabs remain.
     */
    private List<RecommendedInfo> tabs = new ArrayList<>(10);
    private Bitmap defaultIcon;
    private List playRates = new ArrayList<>(10);
    private List<Integer> playModeBitmaps = new ArrayList<>(10);
    private boolean supportScrollProgress = false;
    /**
     * 0 means unset; getPageSize then reports 25.
     */
    private int pageSize = 0;
    private String detailPageStyle;

    /**
     * 获取详情页展示类型
     */
    public String getDetailPageStyle() {
        // Before any update, or after an empty style value, the detail page style is reported as
        // "0".
        return TextUtils.isEmpty(detailPageStyle) ? "0" : detailPageStyle;
    }

    /**
     * 获取音频扩展播放速率列表
     *
     * @return 音频扩展播放速率列表
     */
    public List getPlayRates() {
        // updateExtraUiData may store whatever BundleUtils2 returns, so the list is recreated here
        // when it is null, and this getter never returns null.
        if (playRates == null) {
            playRates = new ArrayList<>(10);
        }
        return playRates;
    }

    /**
     * 获取音频扩展按钮bitmap
     *
     * @return 音频扩展按钮bitmap
     */
    public List<Integer> getPlayModeBitmaps() {
        if (playModeBitmaps == null) {
            playModeBitmaps = new ArrayList<>(10);
        }
        return playModeBitmaps;
    }

    /**
     * 更新拓展ui配置信息
     *
     * @param extras bundle
     * @param label 用于兼容判断的标识
     */
    private void updateExtraUiData(Bundle extras, String label) {
        if (extras == null) {
            DraleRiaLog.warn("MediaUiData ", "updateExtraUiData, extras is null!");
            return;
        }
        // The rate and mode lists are taken only when their matching enable flag is true;
        // otherwise the earlier lists are kept.
        if (BundleUtils2.getBoolean(extras, "draleria.media.bundle.EXTRA_PLAY_RATE", false)) {
            playRates = BundleUtils2.getParcelableArrayList(extras, "draleria.media.bundle.PLAY_RATE_LIST");
        }
        if (BundleUtils2.getBoolean(extras, "draleria.media.bundle.EXTRA_PLAY_MODE", false)) {
            playModeBitmaps = BundleUtils2.getIntegerArrayList(extras, "draleria.media.bundle.PLAY_MODE_EXTRA_BITMAP_LIST");
        }
        // An explicit SUPPORT_SCROLL_PROGRESS key wins, even when it holds false.
        if (extras.containsKey("draleria.media.bundle.SUPPORT_SCROLL_PROGRESS")) {
            supportScrollProgress = BundleUtils2.getBoolean(extras, "draleria.media.bundle.SUPPORT_SCROLL_PROGRESS", false);
        } else {
            // 未携带该配置时，按资源中配置的兼容列表判断
            List<String> list = Arrays.asList(CarApplication.getAppContext().getResources()
                    .getStringArray(R.array.scroll_label_compat));
            // A label found in scroll_label_compat turns scroll support on; a null or unlisted
            // label turns it off.
            supportScrollProgress = list.contains(label);
        }
    }

    /**
     * 根据指定的extras对ui界面数据进行更新
     *
     * @param extras 外部APP的媒体ui data的携带数据
     * @param label 用于兼容判断的标识
     */
    public void updateUiData(Bundle extras, String label) {
        if (extras == null) {
            DraleRiaLog.warn("MediaUiData ", "updataUiData, extras is null!");
            return;
        }
        // Without the nested UI_STYLE Bundle the whole update is skipped, including the play rate,
        // play mode and scroll settings, so every field keeps its prior value.
        Bundle mediaStyleExtras = extras.getBundle("draleria.media.bundle.UI_STYLE");
        if (mediaStyleExtras == null) {
            DraleRiaLog.warn("MediaUiData ", "updataUiData, mediaStyleExtras is null!");
            return;
        }
        logoHighLightColor =
                BundleUtils2.getInt(
                        mediaStyleExtras, "draleria.media.bundle.LOGO_HIGH_LIGHT_COLOR");
        albumImageStyle =
                BundleUtils2.getInt(
                        mediaStyleExtras,
                        "draleria.media.bundle.ALBUM_IMAGE_STYLE",
                        0);
        subTitleStyle =
                BundleUtils2.getInt(
                        mediaStyleExtras,
                        "draleria.media.bundle.SUB_TITLE_STYLE",
                        0);
        thirdTitleStyle = BundleUtils2.getInt(
                mediaStyleExtras,
                "draleria.media.bundle.THIRD_TITLE_STYLE"
        );
        titleLinkable =
                BundleUtils2.getInt(
                        mediaStyleExtras,
                        "draleria.media.bundle.TITLE_LINKABLE",
                        0);
        detailPageStyle =
                BundleUtils2.getString(
                        mediaStyleExtras,
                        "draleria.media.bundle.DETAIL_PAGE_STYLE",
                        "0");
        // Page size defaults to 25 and is capped at 100 below, so 150 becomes 100 while 40 stays
        // 40.
        pageSize =
                BundleUtils2.getInt(
                        mediaStyleExtras,
                        "draleria.media.bundle.PAGE_SIZE",
                        25);
        DraleRiaLog.info("MediaUiData ", "pageSize: " + pageSize);
        if (pageSize > 100) {
            pageSize = 100;
        }
        Optional<Parcelable> optional =
                BundleUtils2.getParcelable(mediaStyleExtras, "draleria.media.bundle.DEFAULT_ICON_BITMAP");
        // The default icon is replaced only when a value is present; an absent key keeps the
        // previous icon.
        if (optional.isPresent()) {
            DraleRiaLog.info("MediaUiData ", "set default bitmap");
            defaultIcon = (Bitmap) optional.get();
        }
        List<MediaSession.QueueItem> list =
                BundleUtils2.getParcelableArrayList(
                        mediaStyleExtras, "draleria.media.bundle.TABS_STYLE");
        // Each queue item becomes a RecommendedInfo, and tabs is cleared and refilled in place, so
        // the list object that getTabs returns stays the same.
        if (!CommonUtil.isCollectionEmpty(list)) {
            List<RecommendedInfo> recommendedInfos =
                    list.stream().map(MediaUiData::toRecommendedInfo).collect(Collectors.toList());
            tabs.clear();
            tabs.addAll(recommendedInfos);
        }
        // The extra settings are read from the outer extras, not from UI_STYLE, and only after the
        // style fields are set.
        updateExtraUiData(extras, label);
    }

    private static RecommendedInfo toRecommendedInfo(MediaSession.QueueItem tab) {
        return new RecommendedInfo(tab);
    }

    /**
     * 获取默认图
     *
     * @return 默认图
     */
    public Bitmap getDefaultIcon() {
        return defaultIcon;
    }

    /**
     * 获取媒体源logo高亮色
     *
     * @return 媒体源logo高亮色
     */
    public int getLogoHighLightColor() {
        return logoHighLightColor;
    }

    /**
     * 获取列表请求个数
     *
     * @return 列表请求个数
     */
    public int getPageSize() {
        return pageSize == 0 ? 25 : pageSize;
    }

    /**
     * 获取当前媒体APP下音频媒体列表的TabsList
     *
     * @return 当前媒体APP下音频媒体列表的TabsList
     */
    public List<RecommendedInfo> getTabs() {
        return tabs;
    }

    /**
     * 正常页：三行信息样式
     *
     * @return 三行信息样式
     */
    public int getSubTitleStyle() {
        return subTitleStyle;
    }

    /**
     * 正常页：三行信息样式
     *
     * @return 三行信息样式
     */
    public int getThirdTitleStyle() {
        return thirdTitleStyle;
    }

    /**
     * 是否支持拖动进度条
     *
     * @return true支持拖动进度条
     */
    public boolean isScrollProgressSupported() {
        return supportScrollProgress;
    }

    /**
     * 正常页：title是否可点
     *
     * @return title是否可点
     */
    public boolean isTitleLinkable() {
        // Only the value 1 makes the title linkable; the default 0 or any other number does not.
        return titleLinkable == 1;
    }
}

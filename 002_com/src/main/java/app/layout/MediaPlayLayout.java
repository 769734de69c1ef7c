/*
 * Works out pixel sizes and positions for a media playback screen, once, inside the constructor,
 * from dimension resources and the screen size. The constructor divides width and height by the
 * scale. initLayout then loads the side margin (chosen by the raw width), then the label sizes
 * (one of which depends on that margin), then computeLayout. computeLayout loads the remaining
 * sizes and picks a portrait, landscape or wide-landscape branch by the width/height ratio. That
 * branch sets the content area, the square available for artwork (maxSize) and layoutMode. Sizes
 * are stored in scaled-down units; each size getter multiplies back by scale and truncates to int,
 * while getLayoutMode and getAspectRatio return stored values unchanged.
 */
package app.layout;

import android.content.Context;
import android.content.res.Resources;

import app.util3.DraleRiaLog;

import com.huawei.hicar.R;

public class MediaPlayLayout {
    private int albumMargin;

    private int albumInset;

    private int albumSize;

    private int sideButtonMargin;

    private int sideButtonSize;

    /**
     * Multiplier applied by every size getter; it is 1 when the scale passed in is near zero or
     * negative, or when the context is null.
     */
    private float scale;

    private int contentWidth;

    private int titleSpacing;

    private int subtitleSpacing;

    private int marginTop;

    /**
     * Ratio of the raw width to the raw height passed in, unaffected by scale; it chooses the
     * layout branch.
     */
    private float aspectRatio;

    private int iconSize;

    private int buttonSpacing;

    private int extraSpacing;

    private int lyricSpacing;

    private int artistSpacing;

    private int coverSpacing;

    private int labelHeight;

    private int labelOffset;

    private int labelStart;

    private int labelPadding;

    private int cardPadding;

    private int bottomMargin;

    /**
     * Side of the largest square that fits in availableWidth by availableHeight, that is the
     * smaller of the two.
     */
    private int maxSize;

    /**
     * The larger of maxSize / 3 and the thumbnail_width dimension; set at the end of
     * computeLayout.
     */
    private int thumbnailSize;

    private int sideMargin;

    private int availableHeight;

    private int availableWidth;

    private int leftGap;

    private int topGap;

    private int seekBarHeight;

    private int prevButtonSize;

    private int nextButtonSize;

    private int playButtonSize;

    private int contentHeight;

    private int contentOffset;

    /**
     * 2 when contentHeight exceeds the tall-layout dimension, otherwise 1; it stays 0 if the
     * context was null.
     */
    private int layoutMode;

    private int timeTextSize;

    private int buttonSize;

    private int artworkSize;

    private int artworkMargin;

    private Resources resources;

    /**
     * Raw width, used only to pick the side-margin band; layout arithmetic uses aspectWidth
     * instead.
     */
    private int screenWidth;

    /**
     * Width divided by scale, for example 1920 / 1.5 = 1280. All horizontal layout math is done in
     * these units.
     */
    private int aspectWidth;

    /**
     * Unlike screenWidth, this field holds the height already divided by scale.
     */
    private int screenHeight;

    private int controlInset;

    private int controlSpacing;

    private int controlHeight;

    private int innerWidth;

    private int progressBarHeight;

    private int progressBarWidth;

    public MediaPlayLayout(Context context, int screenWidth, int screenHeight, float scale) {
        // With no context, the constructor returns before resources are set, so every size stays 0
        // and every getter returns 0.
        if (context == null) {
            DraleRiaLog.warn(":MediaPlayCal ", "context is null");
            this.scale = 1;
            return;
        }
        resources = context.getResources();
        this.screenWidth = screenWidth;
        // A scale below 1e-6 is treated as 1, so the divisions below never divide by zero or flip
        // the sign.
        if (scale < 1e-6f) {
            this.aspectWidth = screenWidth;
            this.screenHeight = screenHeight;
            this.scale = 1;
        } else {
            this.aspectWidth = (int)(screenWidth / scale);
            this.screenHeight = (int)(screenHeight / scale);
            this.scale = scale;
        }
        // The float division does not throw when the height is 0: it gives Infinity (or NaN when
        // both are 0). Both fail every comparison in computeLayout, so the last branch is taken.
        aspectRatio = (float) screenWidth / screenHeight;
        initLayout();
    }

    /**
     * loadSideMargin must run before loadLabelDimensions, because labelStart is derived from
     * sideMargin.
     */
    private void initLayout() {
        loadSideMargin();
        loadLabelDimensions();
        computeLayout();
    }

    private void computeLandLayout() {
        contentWidth = aspectWidth - sideMargin * 2;
        innerWidth = contentWidth;
        // Integer division truncates before doubling. For example, an aspectWidth of 1280 gives
        // 1280 / 3 = 426, then 852, before the margin and thumbnail are subtracted.
        contentOffset = aspectWidth / 3 * 2 - sideMargin - resources
                .getDimensionPixelSize(R.dimen.media_play_thumbnail_long);
        // Height left after the label, spacings, padding and control row, in scaled units.
        contentHeight = screenHeight
                - labelHeight
                - titleSpacing
                - cardPadding
                - subtitleSpacing
                - controlSpacing
                - controlHeight;
        if (contentHeight > resources.getDimensionPixelSize(R.dimen.media_play_tall_layout_height)) {
            layoutMode = 2;
        } else {
            layoutMode = 1;
        }
        leftGap = resources.getDimensionPixelSize(R.dimen.media_play_thumbnail_long);
        topGap = controlHeight;
        // Width to the right of contentOffset, less both side margins and the thumbnail gap.
        availableWidth = aspectWidth - contentOffset
                - sideMargin * 2
                - resources.getDimensionPixelSize(R.dimen.media_play_thumbnail_long);
        availableHeight = contentHeight;
        // The artwork area is clamped to a square, and the offset is recomputed from the right
        // edge. Example: contentWidth 1200, leftGap 40, availableHeight 300 and availableWidth 350
        // give availableWidth 300 and contentOffset 860.
        if (availableWidth > availableHeight) {
            availableWidth = availableHeight;
            contentOffset = contentWidth - leftGap - availableWidth;
        }
        maxSize = availableWidth < availableHeight ? availableWidth : availableHeight;
    }

    /**
     * Sizes the artwork square from the height alone. Both available dimensions are equal, so
     * maxSize equals them, and the content gets whatever width is left after the margins, the
     * square and leftGap.
     */
    private void computeNewLandLayout() {
        leftGap = resources.getDimensionPixelSize(R.dimen.media_play_thumbnail_long);
        topGap = resources.getDimensionPixelSize(R.dimen.media_play_layout_top_gap);
        availableWidth = screenHeight - labelHeight - topGap;
        availableHeight = screenHeight - labelHeight - topGap;
        maxSize = availableWidth < availableHeight ? availableWidth : availableHeight;

        contentWidth = aspectWidth - sideMargin * 2 - maxSize - leftGap;
        innerWidth = contentWidth;
        contentOffset = contentWidth;
        contentHeight =
                screenHeight
                        - labelHeight
                        - titleSpacing
                        - cardPadding
                        - subtitleSpacing
                        - controlSpacing
                        - controlHeight;
        if (contentHeight > resources.getDimensionPixelSize(R.dimen.media_play_tall_layout_height)) {
            layoutMode = 2;
        } else {
            layoutMode = 1;
        }
    }

    private void computePortLayout() {
        contentWidth = aspectWidth - sideMargin * 2;
        innerWidth = contentWidth;
        contentOffset = contentWidth;
        // The height left over is halved, then the separator is subtracted. Example: screenHeight
        // 1000 and 200 of fixed elements give 800 / 2 = 400, and with a separator of 20,
        // contentHeight 380 and availableHeight 400.
        contentHeight =
                (screenHeight
                                - labelHeight
                                - titleSpacing
                                - cardPadding
                                - subtitleSpacing
                                - controlSpacing
                                - controlHeight)
                        / 2
                        - resources.getDimensionPixelSize(R.dimen.media_play_separate);
        if (contentHeight > resources.getDimensionPixelSize(R.dimen.media_play_tall_layout_height)) {
            layoutMode = 2;
        } else {
            layoutMode = 1;
        }
        leftGap = 0;
        topGap = resources.getDimensionPixelSize(R.dimen.media_play_separate);
        availableWidth = contentWidth;
        availableHeight = contentHeight + topGap;
        maxSize = availableWidth < availableHeight ? availableWidth : availableHeight;
    }

    /**
     * Must run before any compute*Layout branch, because those read controlHeight, titleSpacing,
     * cardPadding, subtitleSpacing and controlSpacing from here.
     */
    private void loadDimensions() {
        marginTop = resources.getDimensionPixelSize(R.dimen.content_margin_top);
        cardPadding = resources.getDimensionPixelSize(R.dimen.content_card_padding);
        titleSpacing = resources.getDimensionPixelSize(R.dimen.title_spacing_scale);
        subtitleSpacing = resources.getDimensionPixelSize(R.dimen.subtitle_spacing);
        iconSize = resources.getDimensionPixelSize(R.dimen.icon_size);
        bottomMargin = resources.getDimensionPixelSize(R.dimen.content_bottom_margin);
        buttonSpacing = resources.getDimensionPixelSize(R.dimen.bottom_button_margin);
        controlHeight = resources.getDimensionPixelSize(R.dimen.control_height);
        controlSpacing = resources.getDimensionPixelSize(R.dimen.control_spacing);
        controlInset = resources.getDimensionPixelSize(R.dimen.control_inset);
        buttonSize = resources.getDimensionPixelSize(R.dimen.button_size);
        progressBarWidth = resources.getDimensionPixelSize(R.dimen.progress_bar_width);
        progressBarHeight = resources.getDimensionPixelSize(R.dimen.progress_bar_height);
        artworkSize = resources.getDimensionPixelSize(R.dimen.artwork_size);
        artworkMargin = resources.getDimensionPixelSize(R.dimen.artwork_margin);
        seekBarHeight = resources.getDimensionPixelSize(R.dimen.media_play_seekbar_long);
        prevButtonSize = resources.getDimensionPixelSize(R.dimen.media_play_previous);
        nextButtonSize = resources.getDimensionPixelSize(R.dimen.media_play_next);
        playButtonSize = resources.getDimensionPixelSize(R.dimen.media_play);
        timeTextSize = resources.getDimensionPixelSize(R.dimen.media_play_bottom_text);
        sideButtonSize = resources.getDimensionPixelSize(R.dimen.media_play_mode);
        sideButtonMargin = resources.getDimensionPixelSize(R.dimen.media_play_mode_paddingLeftRight);
        albumInset = resources.getDimensionPixelSize(R.dimen.media_play_album_head_inset);
        albumSize = resources.getDimensionPixelSize(R.dimen.media_play_album_head_size);
        albumMargin = resources.getDimensionPixelSize(R.dimen.media_play_album_head_margin);
    }

    /**
     * Three width bands, tested against the raw screenWidth: below the narrow threshold, below the
     * middle threshold, and everything else.
     */
    private void loadSideMargin() {
        if (screenWidth < resources.getDimensionPixelSize(R.dimen.screen_threshold_narrow)) {
            sideMargin = resources.getDimensionPixelSize(R.dimen.side_margin);
        } else if (screenWidth < resources.getDimensionPixelSize(R.dimen.screen_threshold_middle)) {
            sideMargin = resources.getDimensionPixelSize(R.dimen.side_margin_large_middle);
        } else {
            sideMargin = resources.getDimensionPixelSize(R.dimen.side_margin_large);
        }
    }

    /**
     * Example: 1920 x 720 gives a ratio of about 2.667, which is not below 2.3333333, so the
     * wide-landscape branch runs. The last two branches do the same computation; only the first of
     * them logs.
     */
    private void computeLayout() {
        loadDimensions();
        // Pick the layout by the width / height ratio of the screen
        if (aspectRatio < 1.3333334F) {
            DraleRiaLog.debug(":MediaPlayCal ", "portLayout");
            computePortLayout();
        } else if (aspectRatio < 2.3333333F) {
            DraleRiaLog.debug(":MediaPlayCal ", "landLayout");
            computeLandLayout();
        } else if (aspectRatio < 2.7777777F) {
            DraleRiaLog.debug(":MediaPlayCal ", "newLandLayout");
            computeNewLandLayout();
        } else {
            computeNewLandLayout();
        }
        int minWidth = resources.getDimensionPixelSize(R.dimen.thumbnail_width);
        // Example: a maxSize of 600 gives 200, unless thumbnail_width is larger, in which case
        // that width is used.
        thumbnailSize = maxSize / 3 >= minWidth ? maxSize / 3 : minWidth;
    }

    private void loadLabelDimensions() {
        labelHeight = resources.getDimensionPixelSize(R.dimen.label_height);
        labelOffset = resources.getDimensionPixelSize(R.dimen.label_padding_right);
        // Integer division. Example: sideMargin 24, labelHeight 48 and labelOffset 16 give 24 - 16
        // = 8. The result can be negative when the label is much taller than the margin.
        labelStart = sideMargin - (labelHeight - labelOffset) / 2;
        labelPadding = resources.getDimensionPixelSize(R.dimen.label_title_padding);
        coverSpacing = resources.getDimensionPixelSize(R.dimen.label_total_width);
        artistSpacing = resources.getDimensionPixelSize(R.dimen.label_padding_top);
        lyricSpacing = resources.getDimensionPixelSize(R.dimen.opjector_main_height);
        extraSpacing = resources.getDimensionPixelSize(R.dimen.label_label_with_padding_right);
    }

    /**
     * Every scaled getter truncates toward zero. For example, 7 * 1.5 = 10.5 returns 10.
     */
    public int getProgressBarHeight() {
        return (int) (progressBarHeight * scale);
    }

    public int getPlayButtonSize() {
        return (int) (playButtonSize * scale);
    }

    public int getContentHeight() {
        return (int) (contentHeight * scale);
    }

    public int getContentOffset() {
        return (int) (contentOffset * scale);
    }

    /**
     * Not scaled: the value is 1 or 2, or 0 when the context was null.
     */
    public int getLayoutMode() {
        return layoutMode;
    }

    public int getPrevButtonSize() {
        return (int) (prevButtonSize * scale);
    }

    public int getNextButtonSize() {
        return (int) (nextButtonSize * scale);
    }

    public int getSeekBarHeight() {
        return (int) (seekBarHeight * scale);
    }

    public int getSideMargin() {
        return (int) (sideMargin * scale);
    }

    public int getSideButtonSize() {
        return (int) (sideButtonSize * scale);
    }

    public int getSideButtonMargin() {
        return (int) (sideButtonMargin * scale);
    }

    public int getAlbumMargin() {
        return (int) (albumMargin * scale);
    }

    public int getAlbumSize() {
        return (int) (albumSize * scale);
    }

    public int getAlbumInset() {
        return (int) (albumInset * scale);
    }

    public int getLabelOffset() {
        return (int) (labelOffset * scale);
    }

    public int getLabelStart() {
        return (int) (labelStart * scale);
    }

    public int getLabelHeight() {
        return (int) (labelHeight * scale);
    }

    public int getCoverSpacing() {
        return (int) (coverSpacing * scale);
    }

    public int getArtistSpacing() {
        return (int) (artistSpacing * scale);
    }

    public int getLyricSpacing() {
        return (int) (lyricSpacing * scale);
    }

    public int getExtraSpacing() {
        return (int) (extraSpacing * scale);
    }

    /**
     * Not scaled, and computed from the raw constructor arguments.
     */
    public float getAspectRatio() {
        return aspectRatio;
    }

    public int getIconSize() {
        return (int) (iconSize * scale);
    }

    public int getTitleSpacing() {
        return (int) (titleSpacing * scale);
    }

    public int getCardPadding() {
        return (int) (cardPadding * scale);
    }

    public int getSubtitleSpacing() {
        return (int) (subtitleSpacing * scale);
    }

    public int getContentWidth() {
        return (int) (contentWidth * scale);
    }

    public int getBottomMargin() {
        return (int) (bottomMargin * scale);
    }

    public int getMarginTop() {
        return (int) (marginTop * scale);
    }

    public int getButtonSpacing() {
        return (int) (buttonSpacing * scale);
    }

    /**
     * Already the smaller of the available width and height, so the scaled result also fits both.
     */
    public int getMaxSize() {
        return (int) (maxSize * scale);
    }

    public int getTopGap() {
        return (int) (topGap * scale);
    }

    public int getAvailableHeight() {
        return (int) (availableHeight * scale);
    }

    public int getLeftGap() {
        return (int) (leftGap * scale);
    }

    public int getAvailableWidth() {
        return (int) (availableWidth * scale);
    }

    public int getTimeTextSize() {
        return (int) (timeTextSize * scale);
    }

    public int getButtonSize() {
        return (int) (buttonSize * scale);
    }

    public int getArtworkSize() {
        return (int) (artworkSize * scale);
    }

    public int getArtworkMargin() {
        return (int) (artworkMargin * scale);
    }

    public int getControlInset() {
        return (int) (controlInset * scale);
    }

    public int getControlSpacing() {
        return (int) (controlSpacing * scale);
    }

    public int getControlHeight() {
        return (int) (controlHeight * scale);
    }

    /**
     * Each layout branch sets innerWidth equal to contentWidth, so this returns the same value as
     * getContentWidth.
     */
    public int getInnerWidth() {
        return (int) (innerWidth * scale);
    }

    /**
     * Taken straight from the progress_bar_width dimension; no layout branch changes it.
     */
    public int getProgressBarWidth() {
        return (int) (progressBarWidth * scale);
    }
}

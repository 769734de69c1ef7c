/*
 * Holds the child views of one media home row, looked up once at construction, and restyles list
 * rows with sizes from the shared PatternLayoutCalculator. The constructor chooses one of three
 * setups: no lookups for subscript-enabled or header/footer holders, album recommendation views
 * when the album flag is set, or list-row views otherwise. For list rows, the fourth character of
 * patternStyle chooses between a compact style with a text cover and an album style with a cover
 * image, subscript and index. Both list styles then apply the shared text style. Fields a layout
 * does not use stay null, so code using this holder must check them.
 */
package com.huawei.draleria.externalapps.media.ui.layout.adapter;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.layout.PatternLayoutCalculator;
import app.layout.ScreenCalculators;

import com.huawei.draleria.common.carfocus.baseview.BaseFrameLayout;
import com.huawei.draleria.common.carfocus.baseview.BaseLinearLayout;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.externalapps.media.core.bean.MediaQueueItem;
import com.huawei.uikit.car.hwimageview.widget.HwImageView;
import com.huawei.uikit.car.hwprogressbar.widget.HwProgressBar;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

/**
 * View holder of media home
 *
 */
public class MediaHomeViewHolder extends RecyclerView.ViewHolder {
    BaseLinearLayout albumRecItemLayout = null;

    FrameLayout placeholderLayout = null;

    RelativeLayout albumRecItem = null;

    ImageView albumPic = null;

    ImageView microAnimation = null;

    LinearLayout messageLayout = null;

    BaseFrameLayout playButtonLayout = null;

    HwImageView playButtonBackground = null;

    ImageButton playButton = null;

    TextView playLikeNumText = null;

    TextView itemText = null;

    MediaQueueItem queueItem = null;

    HwTextView subscriptText = null;

    RelativeLayout contentLayout = null;

    LinearLayout rootLayout = null;

    HwImageView coverImage = null;

    HwTextView coverText = null;

    LinearLayout indexLayout = null;

    TextView mainText = null;

    TextView infoTextFirst = null;

    TextView infoTextSecond = null;

    TextView infoTextThird = null;

    TextView durationText = null;

    HwProgressBar progressBar = null;

    ImageView iconView = null;

    LinearLayout progressLayout = null;

    /**
     * A holder built with subscripts enabled, or as a header or footer, looks up no views, so
     * every field stays null.
     */
    MediaHomeViewHolder(@NonNull View itemView, String patternStyle, boolean isEnableSubscript, boolean isHeaderOrFooter,
        boolean isCurrentLayoutIsAlbum) {
        super(itemView);
        if (isEnableSubscript || isHeaderOrFooter) {
            return;
        }
        // More than three characters are required so charAt(1) and charAt(3) are in range; a null
        // or short pattern, e.g. "110", counts as not effective.
        boolean isEffectivePattern = (patternStyle != null) && patternStyle.length() > 3;

        if (isCurrentLayoutIsAlbum) {
            initAlbumRecViews(patternStyle, isEffectivePattern);
        } else {
            if (itemView == null) {
                return;
            }
            rootLayout = itemView.findViewById(R.id.root_layout_of_view_holder);
            mainText = itemView.findViewById(R.id.main_text_view);
            progressLayout = itemView.findViewById(R.id.progress_layout);
            infoTextFirst = itemView.findViewById(R.id.info_text_first);
            infoTextSecond = itemView.findViewById(R.id.info_text_second);
            infoTextThird = itemView.findViewById(R.id.info_text_third);
            durationText = itemView.findViewById(R.id.duration_text);
            progressBar = itemView.findViewById(R.id.hw_png_progressbar_style_fourth);
            iconView = itemView.findViewById(R.id.length_unit_icon);
            PatternLayoutCalculator patternCalculator = ScreenCalculators.getInstance().getPatternCalculator();
            // Only a '0' at index 3 selects the compact style; any other character, or a pattern
            // that is not effective, selects the album style.
            if (isEffectivePattern && patternStyle.charAt(3) == '0') {
                // The compact row has no index or cover image; subscriptText and contentLayout
                // also stay null in this branch.
                indexLayout = null;
                coverImage = null;
                coverText = itemView.findViewById(R.id.psc_play_list_icon);
                applyCompactStyle(patternCalculator);
            } else {
                coverImage = itemView.findViewById(R.id.song_cover_image_view);
                coverText = null;
                contentLayout = itemView.findViewById(R.id.info_layout);
                subscriptText = itemView.findViewById(R.id.subscript_text);
                indexLayout = itemView.findViewById(R.id.index_of_item_layout);
                applyAlbumStyle(patternCalculator);
            }
            // Runs for both list styles and uses mainText, the three info texts, durationText and
            // iconView without null checks, so both list layouts must contain all of them.
            applyTextStyle(patternCalculator);
        }
    }

    /**
     * A non-'0' second pattern character looks up the play button views; otherwise only the
     * placeholder is found, so exactly one of the two groups is set.
     */
    private void initAlbumRecViews(String patternStyle, boolean isEffectivePattern) {
        albumRecItemLayout = itemView.findViewById(R.id.media_home_album_rec_item_layout);
        albumRecItem = itemView.findViewById(R.id.media_home_album_rec_item);
        albumPic = itemView.findViewById(R.id.media_home_album_rec_item_pic);
        messageLayout = itemView.findViewById(R.id.media_home_album_rec_item_mes);
        microAnimation = itemView.findViewById(R.id.media_home_album_micro_animation);
        if (isEffectivePattern && patternStyle.charAt(1) != '0') {
            playButtonLayout = itemView.findViewById(R.id.media_home_album_rec_item_play_button_layout);
            playButtonBackground = itemView.findViewById(R.id.media_home_album_rec_item_play_button_background);
            playButton = itemView.findViewById(R.id.media_home_album_rec_item_play_button);
        } else {
            placeholderLayout = itemView.findViewById(R.id.media_home_album_rec_item_place_holder);
        }
        playLikeNumText = itemView.findViewById(R.id.media_home_album_rec_item_play_like_num_text);
        itemText = itemView.findViewById(R.id.media_home_album_rec_item_text);
        subscriptText = itemView.findViewById(R.id.subscript_text);
    }

    /**
     * Text sizes are given in pixels, taken straight from the calculator values.
     */
    private void applyTextStyle(PatternLayoutCalculator patternCalculator) {
        mainText.setCompoundDrawablePadding(patternCalculator.getLineSpacing());
        mainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, patternCalculator.getCardBorder());

        // This single params object is given to all three info texts, so a change made through it
        // affects all three.
        LinearLayout.LayoutParams layoutParams =
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, patternCalculator.getGridPadding());
        layoutParams.setMarginEnd(patternCalculator.getGridInset());

        applyInfoTextStyle(layoutParams, patternCalculator, infoTextFirst);
        applyInfoTextStyle(layoutParams, patternCalculator, infoTextSecond);
        applyInfoTextStyle(layoutParams, patternCalculator, infoTextThird);

        durationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, patternCalculator.getCardInset());
        // The icon is made square with getInnerSpacing on each side, but only when its parent uses
        // LinearLayout params.
        ViewGroup.LayoutParams params = iconView.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) params;
            lp.width = patternCalculator.getInnerSpacing();
            lp.height = patternCalculator.getInnerSpacing();
            lp.setMarginStart(patternCalculator.getCardPadding());
            iconView.setLayoutParams(lp);
        }
    }

    /**
     * Requires rootLayout, coverImage, indexLayout, progressLayout and progressBar from the album
     * row layout; rootLayout and coverImage are used without checks.
     */
    private void applyAlbumStyle(PatternLayoutCalculator patternCalculator) {
        int paddingVertical = patternCalculator.getDotSize();
        int paddingStartAndEnd = patternCalculator.getInnerSize();
        int paddingMarginEnd = patternCalculator.getDotSpacing();
        // Start padding comes from getInnerSize and end padding from getDotSpacing, unlike the
        // compact style, which uses getDotSpacing on both sides.
        rootLayout.setPaddingRelative(paddingStartAndEnd, paddingVertical, paddingMarginEnd, paddingVertical);
        rootLayout.setMinimumHeight(patternCalculator.getRingWidth());

        // The cover image is made square with getOuterSize on each side.
        ViewGroup.LayoutParams lp = coverImage.getLayoutParams();
        lp.width = patternCalculator.getOuterSize();
        lp.height = patternCalculator.getOuterSize();
        coverImage.setLayoutParams(lp);

        ViewGroup.LayoutParams ip = indexLayout.getLayoutParams();
        if (ip instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams indexParams = (LinearLayout.LayoutParams) ip;
            indexParams.setMarginStart(patternCalculator.getLineWidth());
            indexLayout.setLayoutParams(indexParams);
        }

        // The top margin of the progress area and of the bar both come from getCardMargin.
        if (progressLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) progressLayout.getLayoutParams();
            llp.topMargin = patternCalculator.getCardMargin();
            progressLayout.setLayoutParams(llp);
        }

        if (progressBar.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams progressBarParams = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
            progressBarParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            progressBarParams.height = patternCalculator.getOuterSpacing();
            progressBarParams.topMargin = patternCalculator.getCardMargin();
            progressBar.setLayoutParams(progressBarParams);
        }
    }

    /**
     * Requires rootLayout, coverText, mainText, progressLayout and progressBar from the compact
     * row layout.
     */
    private void applyCompactStyle(PatternLayoutCalculator patternCalculator) {
        int paddingVertical = patternCalculator.getDotSize();
        int paddingStartAndEnd = patternCalculator.getDotSpacing();
        rootLayout.setPaddingRelative(paddingStartAndEnd, paddingVertical, paddingStartAndEnd, paddingVertical);
        rootLayout.setMinimumHeight(patternCalculator.getRingWidth());

        // Fixed width from getLabelWidth, filling the row's height.
        ViewGroup.LayoutParams lp = coverText.getLayoutParams();
        lp.width = patternCalculator.getLabelWidth();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        coverText.setLayoutParams(lp);
        coverText.setTextSize(TypedValue.COMPLEX_UNIT_PX, patternCalculator.getCardBorder());

        ViewGroup.LayoutParams mp = mainText.getLayoutParams();
        if (mp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams mainTextParams = (LinearLayout.LayoutParams) mp;
            mainText.setLayoutParams(mainTextParams);
        }

        if (progressLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) progressLayout.getLayoutParams();
            llp.topMargin = patternCalculator.getCardMargin();
            progressLayout.setLayoutParams(llp);
        }

        if (progressBar.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams progressBarParams = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
            progressBarParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            progressBarParams.height = patternCalculator.getOuterSpacing();
            progressBarParams.topMargin = patternCalculator.getCardMargin();
            progressBar.setLayoutParams(progressBarParams);
        }
    }

    /**
     * Sets one shared params object on the view and applies the calculator's minimum width,
     * horizontal padding and pixel text size.
     */
    private void applyInfoTextStyle(LinearLayout.LayoutParams layoutParams, PatternLayoutCalculator patternCalculator,
        TextView textView) {
        textView.setLayoutParams(layoutParams);
        textView.setMinWidth(patternCalculator.getGridSize());
        int padding = patternCalculator.getGridSpacing();
        textView.setPaddingRelative(padding, 0, padding, 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, patternCalculator.getGridEdge());
    }

    /**
     * Only records the item; no view is updated.
     */
    void setQueueItem(MediaQueueItem queueItem) {
        this.queueItem = queueItem;
    }
}

/*
 * Holds the child views of one media row in a RecyclerView and sizes them from the shared
 * list-item layout configuration. The constructor binds nothing, binds the card-style views, or
 * binds the list-style views. In the list case it picks a compact track-number layout or a default
 * art-image layout, then applies the text and icon sizing common to both. Which views are looked
 * up depends on characters of the style-flag string, and any view not looked up stays null, so
 * code reading a field must know which mode built the holder.
 */
package com.huawei.hicar.externalapps.media.ui.layout.adapter;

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

import com.huawei.hicar.R;
import com.huawei.draleria.common.carfocus.baseview.BaseFrameLayout;
import com.huawei.draleria.common.carfocus.baseview.BaseLinearLayout;
import com.huawei.draleria.externalapps.media.core.bean.MediaQueueItem;
import com.huawei.hicar.externalapps.media.ui.style.config.MediaLayoutConfig;
import com.huawei.hicar.externalapps.media.ui.style.config.MediaLayoutConfigManager;
import com.huawei.uikit.car.hwimageview.widget.HwImageView;
import com.huawei.uikit.car.hwprogressbar.widget.HwProgressBar;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * Card-style views, from itemLayout down to actionButton, are filled only by bindItemViews; in
     * list mode they stay null.
     */
    BaseLinearLayout itemLayout = null;

    FrameLayout frameContainer = null;

    RelativeLayout bodyLayout = null;

    ImageView coverImage = null;

    ImageView iconImage = null;

    LinearLayout infoLayout = null;

    BaseFrameLayout controlsLayout = null;

    HwImageView playButtonImage = null;

    ImageButton actionButton = null;

    TextView titleText = null;

    TextView subtitleText = null;

    /**
     * Not touched by the constructor, so it is null until setQueueItem is called.
     */
    MediaQueueItem queueItem = null;

    /**
     * Looked up under the same id by card style and by the default list layout; the compact list
     * layout leaves it null.
     */
    HwTextView indexText = null;

    RelativeLayout numberLayout = null;

    /**
     * List-style views, from here to progressLayout, are filled only when the constructor takes
     * the non-card path.
     */
    LinearLayout itemContainer = null;

    HwImageView artImage = null;

    HwTextView trackNumberText = null;

    LinearLayout leftLayout = null;

    TextView nameText = null;

    TextView firstDetailText = null;

    TextView secondDetailText = null;

    TextView thirdDetailText = null;

    TextView durationText = null;

    HwProgressBar progressBar = null;

    ImageView statusImage = null;

    LinearLayout progressLayout = null;

    /**
     * The two skip flags have the same effect; either one yields a holder whose view fields are
     * all null.
     */
    BaseViewHolder(@NonNull View view, String str, boolean skipBinding, boolean skipBindingForType,
            boolean isCardStyle) {
        super(view);
        if (skipBinding || skipBindingForType) {
            return;
        }
        // Flags count only with at least four characters, so indices 1 and 3 are always readable;
        // for example "1010" has flags and index 3 is '0', while "ab" or null has none and falls
        // to the default list layout.
        boolean hasStyleFlags = str != null && str.length() > 3;
        if (isCardStyle) {
            bindItemViews(str, hasStyleFlags);
            return;
        }
        this.itemContainer = view.findViewById(R.id.item_layout);
        this.nameText = (TextView) view.findViewById(R.id.item_name);
        this.progressLayout = view.findViewById(R.id.progress_layout);
        this.firstDetailText = (TextView) view.findViewById(R.id.item_detail_first_column);
        this.secondDetailText = (TextView) view.findViewById(R.id.item_detail_second_column);
        this.thirdDetailText = (TextView) view.findViewById(R.id.item_detail_third_column);
        this.durationText = (TextView) view.findViewById(R.id.item_time);
        this.progressBar = (HwProgressBar) view.findViewById(R.id.item_progress);
        this.statusImage = view.findViewById(R.id.item_favorite);
        // Fetched once and passed to the chosen layout helper and to applyTextDimensions, so every
        // dimension in a row comes from the same config object.
        MediaLayoutConfig layoutConfig = MediaLayoutConfigManager.getInstance().getListItemConfig();
        // A '0' at index 3 of the style flags selects the compact layout with a track number.
        if (hasStyleFlags && str.charAt(3) == '0') {
            // Cleared so the compact holder carries no art or left-column views; numberLayout also
            // stays null on this path.
            this.leftLayout = null;
            this.artImage = null;
            this.trackNumberText = view.findViewById(R.id.item_track_number);
            // Must run after trackNumberText, nameText, progressLayout and progressBar are looked
            // up, since it dereferences each of them.
            applyCompactLayout(layoutConfig);
        } else {
            this.artImage = view.findViewById(R.id.item_art_image);
            this.trackNumberText = null;
            this.numberLayout = view.findViewById(R.id.number_layout);
            this.indexText = view.findViewById(R.id.item_index);
            this.leftLayout = view.findViewById(R.id.item_layout_left);
            // Needs artImage, leftLayout, progressLayout and progressBar to be found; a missing id
            // makes findViewById return null and this call throw.
            applyDefaultLayout(layoutConfig);
        }
        // Runs after either branch and dereferences nameText, the three detail texts, durationText
        // and statusImage, so the row layout must contain all of them.
        applyTextDimensions(layoutConfig);
    }

    private void bindItemViews(String str, boolean hasStyleFlags) {
        this.itemLayout = this.itemView.findViewById(R.id.item_root_layout);
        this.bodyLayout = this.itemView.findViewById(R.id.item_body_container);
        this.coverImage = this.itemView.findViewById(R.id.item_cover);
        this.infoLayout = this.itemView.findViewById(R.id.item_info_layout);
        this.iconImage = this.itemView.findViewById(R.id.item_icon);
        // A '0' at index 1 of the style flags (or no flags) uses the plain frame instead of the controls.
        if (!hasStyleFlags || str.charAt(1) == '0') {
            // In this branch controlsLayout, playButtonImage and actionButton stay null.
            this.frameContainer = this.itemView.findViewById(R.id.item_frame_container);
        } else {
            // Here frameContainer stays null, so exactly one of the two container choices is
            // bound.
            this.controlsLayout = this.itemView.findViewById(R.id.item_control);
            this.playButtonImage = this.itemView.findViewById(R.id.item_play_button);
            this.actionButton = this.itemView.findViewById(R.id.item_action_button);
        }
        this.titleText = this.itemView.findViewById(R.id.item_title);
        this.subtitleText = this.itemView.findViewById(R.id.item_subtitle);
        this.indexText = this.itemView.findViewById(R.id.item_index);
    }

    private void applyDefaultLayout(MediaLayoutConfig mediaLayoutConfig) {
        // The same vertical value is used for top and bottom padding, while start and end take
        // separate config values.
        int l = mediaLayoutConfig.getItemVerticalPadding();
        this.itemContainer.setPaddingRelative(mediaLayoutConfig.getItemPaddingStart(), l,
                mediaLayoutConfig.getItemPaddingEnd(), l);
        this.itemContainer.setMinimumHeight(mediaLayoutConfig.getItemMinHeight());
        // Width and height both take the art size, so the art image is always square.
        ViewGroup.LayoutParams layoutParams = this.artImage.getLayoutParams();
        layoutParams.width = mediaLayoutConfig.getArtImageSize();
        layoutParams.height = mediaLayoutConfig.getArtImageSize();
        this.artImage.setLayoutParams(layoutParams);
        // The margin is set only when the parent uses LinearLayout params; with any other parent
        // the existing margin is kept.
        if (this.leftLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) this.leftLayout.getLayoutParams();
            layoutParams2.setMarginStart(mediaLayoutConfig.getLeftLayoutMarginStart());
            this.leftLayout.setLayoutParams(layoutParams2);
        }
        if (this.progressLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) this.progressLayout.getLayoutParams();
            layoutParams3.topMargin = mediaLayoutConfig.getProgressTopMargin();
            this.progressLayout.setLayoutParams(layoutParams3);
        }
        if (this.progressBar.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams) this.progressBar.getLayoutParams();
            // -1 is MATCH_PARENT, so the bar spans its container; progressLayout and the bar both
            // get the same top margin.
            layoutParams4.width = -1;
            layoutParams4.height = mediaLayoutConfig.getProgressBarHeight();
            layoutParams4.topMargin = mediaLayoutConfig.getProgressTopMargin();
            this.progressBar.setLayoutParams(layoutParams4);
        }
    }

    private void applyCompactLayout(MediaLayoutConfig mediaLayoutConfig) {
        int l = mediaLayoutConfig.getItemVerticalPadding();
        int k = mediaLayoutConfig.getItemPaddingEnd();
        // Uses the end padding on both sides, so the config's start padding has no effect in the
        // compact layout.
        this.itemContainer.setPaddingRelative(k, l, k, l);
        this.itemContainer.setMinimumHeight(mediaLayoutConfig.getItemMinHeight());
        ViewGroup.LayoutParams layoutParams = this.trackNumberText.getLayoutParams();
        layoutParams.width = mediaLayoutConfig.getTrackNumberWidth();
        // -1 is MATCH_PARENT, letting the track number fill the row height while its width comes
        // from the config.
        layoutParams.height = -1;
        this.trackNumberText.setLayoutParams(layoutParams);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the track number uses the name text size as a
        // raw pixel value.
        this.trackNumberText.setTextSize(0, mediaLayoutConfig.getNameTextSize());
        if (this.nameText.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) this.nameText.getLayoutParams();
            this.nameText.setLayoutParams(layoutParams2);
        }
        if (this.progressLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) this.progressLayout.getLayoutParams();
            layoutParams3.topMargin = mediaLayoutConfig.getProgressTopMargin();
            this.progressLayout.setLayoutParams(layoutParams3);
        }
        if (this.progressBar.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams) this.progressBar.getLayoutParams();
            layoutParams4.width = -1;
            layoutParams4.height = mediaLayoutConfig.getProgressBarHeight();
            layoutParams4.topMargin = mediaLayoutConfig.getProgressTopMargin();
            this.progressBar.setLayoutParams(layoutParams4);
        }
    }

    private void applyTextDimensions(MediaLayoutConfig mediaLayoutConfig) {
        this.nameText.setCompoundDrawablePadding(mediaLayoutConfig.getNameDrawablePadding());
        this.nameText.setTextSize(0, mediaLayoutConfig.getNameTextSize());
        // -2 is WRAP_CONTENT; this single params object is handed to all three detail texts, so
        // changing it in place later would resize all of them together.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, mediaLayoutConfig.getDetailHeight());
        layoutParams.setMarginEnd(mediaLayoutConfig.getDetailMarginEnd());
        applyDetailStyle(layoutParams, mediaLayoutConfig, this.firstDetailText);
        applyDetailStyle(layoutParams, mediaLayoutConfig, this.secondDetailText);
        applyDetailStyle(layoutParams, mediaLayoutConfig, this.thirdDetailText);
        this.durationText.setTextSize(0, mediaLayoutConfig.getDurationTextSize());
        // Size and start margin for the status icon apply only when its parent uses LinearLayout
        // params.
        if (this.statusImage.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) this.statusImage.getLayoutParams();
            layoutParams2.width = mediaLayoutConfig.getFavoriteIconSize();
            layoutParams2.height = mediaLayoutConfig.getFavoriteIconSize();
            layoutParams2.setMarginStart(mediaLayoutConfig.getFavoriteIconMarginStart());
            this.statusImage.setLayoutParams(layoutParams2);
        }
    }

    private void applyDetailStyle(LinearLayout.LayoutParams layoutParams, MediaLayoutConfig mediaLayoutConfig,
            TextView textView) {
        // Setting the params here replaces whatever width, height and margins the layout file gave
        // this text view.
        textView.setLayoutParams(layoutParams);
        textView.setMinWidth(mediaLayoutConfig.getDetailMinWidth());
        int r = mediaLayoutConfig.getDetailHorizontalPadding();
        // Padding is horizontal only; top and bottom are forced to zero, and the height comes from
        // the shared params.
        textView.setPaddingRelative(r, 0, r, 0);
        // Sizes, like the other setTextSize calls in this class, are in pixels because unit 0 is
        // COMPLEX_UNIT_PX.
        textView.setTextSize(0, mediaLayoutConfig.getDetailTextSize());
    }

    /**
     * Returns whatever item was last stored, or null if setQueueItem was never called.
     */
    MediaQueueItem getQueueItem() {
        return this.queueItem;
    }

    void setQueueItem(MediaQueueItem mediaQueueItem) {
        this.queueItem = mediaQueueItem;
    }
}

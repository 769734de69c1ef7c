/*
 * Music card view. It shows a title and subtitle, a cover, previous, play and next buttons and, in
 * the wide layout, a progress bar. updateViews applies only the parts whose keys are present in
 * the params, unless force is set. The "lyric_switch" setting decides whether the main text may
 * take two lines, which then hides the sub text. The switch is re-read when an event arrives while
 * the view is attached, and when the view is attached again. Knob focus runs from the previous
 * button to the next button.
 */
package com.huawei.draleria.launcher.card.cardfwk.clients.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.cardfwk.base.BaseNewDrasaFenView;
import com.huawei.uikit.car.hwimagebutton.widget.HwImageButton;
import com.huawei.uikit.car.hwimageview.widget.HwImageView;
import com.huawei.uikit.car.hwprogressbar.widget.HwProgressBar;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

import app.display6.CarDisplayUtils;
import app.thread.TaskExecutor;

import bitmap.util.BitmapHelper;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import java.util.Optional;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicDrasaFenView extends BaseNewDrasaFenView {
    private HwImageButton nextButton;
    private HwImageButton playButton;
    private HwImageButton prevButton;
    private HwImageView coverView;
    private HwTextView subTextView;
    private TextView mainTextView;
    /**
     * Last value read from "lyric_switch". Only updateLyricLayout sets it; the text watcher and
     * onAttachedToWindow read it.
     */
    private boolean lyricEnabled;
    private CommonUtil.EventRegistrar lyricSwitchObserver = new CommonUtil.EventRegistrar();

    public MusicDrasaFenView(@NonNull Context context, AbstractDrasaFenDataClient cardClient, DefaultCardLayoutAttr layoutAttr) {
        super(context, cardClient, layoutAttr);
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        this.mainTextView = findViewById(R.id.music_tv_card_main_text);
        this.subTextView = findViewById(R.id.music_tv_card_sub_text);
        // Must come after both text views are found, because updateLyricLayout returns early while
        // either one is null.
        updateLyricLayout();
        this.mainTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // With lyrics off, the sub text stays as updateLyricLayout left it, which is
                // visible.
                if (!MusicDrasaFenView.this.lyricEnabled) {
                    return;
                }
                // Line count is only known after layout
                if (MusicDrasaFenView.this.mainTextView.getWidth() == 0) {
                    MusicDrasaFenView.this.mainTextView.post(() -> MusicDrasaFenView.this.updateSubTextVisibility());
                } else {
                    MusicDrasaFenView.this.updateSubTextVisibility();
                }
            }
        });
        this.prevButton = findViewById(R.id.panorama_card_control_button_prev);
        this.playButton = findViewById(R.id.panorama_card_control_button);
        this.nextButton = findViewById(R.id.panorama_card_control_button_next);
        this.coverView = findViewById(R.id.music_image);
        int cornerRadius = getResources().getDimensionPixelSize(isWideLayout() ? R.dimen.new_music_panorama_button_corner_radius : R.dimen.new_music_vertical_button_corner_radius);
        CarKnobUtils.applyCustomFocusDrawable(getContext(), this.prevButton, cornerRadius, false, true);
        CarKnobUtils.applyCustomFocusDrawable(getContext(), this.playButton, cornerRadius, false, true);
        CarKnobUtils.applyCustomFocusDrawable(getContext(), this.nextButton, cornerRadius, false, true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.lyricSwitchObserver.register(this);
        // Catches a switch change made while the view was detached, by comparing the cached flag
        // with the current setting.
        if (this.lyricEnabled != CommonUtil.isSettingSwitchOpen("lyric_switch")) {
            refreshLyricText();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.lyricSwitchObserver.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicSwitchChange(String event) {
        // Runs on the main thread, and ignores any event string other than
        // "MusicSwitchChangeEvent".
        if (!TextUtils.equals(event, "MusicSwitchChangeEvent")) {
            return;
        }
        refreshLyricText();
    }

    @Override
    protected void updateViews(Bundle params, boolean force) {
        super.updateViews(params, force);
        TextView textView = this.mainTextView;
        // Only keys present in the params change the text; a bundle without "mainText" keeps the
        // current title.
        if (textView != null && params.containsKey("mainText")) {
            textView.setText(BundleUtils2.getString(params, "mainText"));
        }
        HwTextView hwTextView = this.subTextView;
        if (hwTextView != null && params.containsKey("subText")) {
            hwTextView.setText(BundleUtils2.getString(params, "subText"));
        }
        if (this.appContext != null) {
            this.mainTextView.setTextColor(this.appContext.getColor(R.color.emui_color_text_primary));
            this.subTextView.setTextColor(this.appContext.getColor(R.color.emui_color_text_secondary));
        }
        updateCover(params, force);
        // Each button changes only when its key is present and its bundle carries an icon.
        bindButton(params, this.prevButton, "buttonPrev");
        bindButton(params, this.playButton, "buttonPlay");
        bindButton(params, this.nextButton, "buttonNext");
        updateProgress(params, force);
    }

    private void bindButton(Bundle params, HwImageButton button, String buttonKey) {
        if (button == null || !params.containsKey(buttonKey)) {
            return;
        }
        Bundle buttonParams = BundleUtils2.getBundle(params, buttonKey);
        BundleUtils2.getParcelable(buttonParams, "icon").ifPresent(parcelable -> applyButtonIcon(button, buttonParams, parcelable));
    }

    private void applyButtonIcon(HwImageButton button, Bundle buttonParams, Parcelable parcelable) {
        Bitmap iconBitmap;
        // Recycled bitmaps are skipped. The tint -1 is opaque white for dark themes and -16777216
        // is opaque black, and the click listener is bound only together with a valid icon.
        if ((parcelable instanceof Bitmap) && !(iconBitmap = (Bitmap) parcelable).isRecycled()) {
            button.setImageBitmap(iconBitmap);
            button.setColorFilter(isThemeDark ? -1 : -16777216);
            bindClickListener(button, buttonParams);
        }
    }

    private void updateCover(Bundle params, boolean force) {
        // Skipped unless forced or a "cover" or "cardIcon" key arrived. The cover itself is read
        // from the stored card bundle, while the icon is read from the params.
        if (!force && !params.containsKey("cover") && !params.containsKey("cardIcon")) {
            return;
        }
        int coverSize = getResources().getDimensionPixelSize(R.dimen.new_music_image_size);
        BundleUtils2.getParcelable(getCardBundle(), "cover").ifPresent(parcelable -> applyCover(coverSize, parcelable));
        HwImageView icon = findViewById(R.id.card_icon);
        // Compact-height cards do not update the card icon.
        if (!isCompactHeight() && icon != null) {
            BundleUtils2.getParcelable(params, "cardIcon").ifPresent(parcelable -> applyCardIcon(icon, parcelable));
        }
        ViewOutlineProvider provider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int radius = MusicDrasaFenView.this.getResources().getDimensionPixelSize(R.dimen.new_music_image_outline_corner);
                if (outline != null) {
                    // The outline is a coverSize square anchored at the top-left corner with
                    // rounded corners.
                    int i = coverSize;
                    outline.setRoundRect(0, 0, i, i, radius);
                }
            }
        };
        FrameLayout coverLayoutFrame = findViewById(R.id.music_frame_layout);
        // Clipping to the outline is what gives the cover its rounded corners.
        coverLayoutFrame.setOutlineProvider(provider);
        coverLayoutFrame.setClipToOutline(true);
    }

    private void applyCover(int coverSize, Parcelable parcelable) {
        if (this.coverView != null && (parcelable instanceof Bitmap)) {
            Bitmap coverBitmap = (Bitmap) parcelable;
            if (coverBitmap.isRecycled()) {
                DraleRiaLog.warn("MusicDrasaFenView ", "music cover is recycle");
                return;
            }
            // Scales the cover to a coverSize square and tags it with the car display density, so
            // it is drawn at that pixel size.
            Bitmap newCoverBitmap = BitmapHelper.scaleBitmap(coverBitmap, coverSize, coverSize);
            newCoverBitmap.setDensity(CarDisplayUtils.getCarDisplayDensityDpi());
            this.coverView.setImageBitmap(newCoverBitmap);
        }
    }

    private static void applyCardIcon(HwImageView icon, Parcelable cardIcon) {
        if (cardIcon instanceof Bitmap) {
            icon.setImageBitmap((Bitmap) cardIcon);
        }
    }

    /**
     * Reapplies the line limits, then clears the text and restores it in a later main-thread
     * message. This makes the text watcher run again with the new limits, so the sub text
     * visibility is re-evaluated.
     */
    private void refreshLyricText() {
        updateLyricLayout();
        TextView textView = this.mainTextView;
        if (textView == null) {
            return;
        }
        final CharSequence text = textView.getText();
        this.mainTextView.setText((CharSequence) null);
        TaskExecutor.getInstance().getMainHandler().post(() -> restoreMainText(text));
    }

    private void restoreMainText(CharSequence text) {
        this.mainTextView.setText(text);
    }

    private void updateLyricLayout() {
        TextView textView = this.mainTextView;
        if (textView == null || this.subTextView == null) {
            return;
        }
        boolean isLyricSwitchOpen = CommonUtil.isSettingSwitchOpen("lyric_switch");
        this.lyricEnabled = isLyricSwitchOpen;
        if (isLyricSwitchOpen) {
            // With lyrics on, the title may use two lines; the text watcher then decides whether
            // the sub text is shown.
            textView.setMaxLines(2);
            return;
        }
        // With lyrics off, the title is one line and the sub text is always shown.
        textView.setLines(1);
        this.subTextView.setVisibility(View.VISIBLE);
    }

    private void updateProgress(Bundle params, boolean force) {
        // Only the wide layout has a progress bar. It is skipped unless forced or a "duration" or
        // "progress" key arrived.
        if (!isWideLayout() || (!force && !params.containsKey("duration") && !params.containsKey("progress"))) {
            return;
        }
        HwProgressBar progressBar = (HwProgressBar) findViewById(R.id.playback_progress);
        progressBar.setProgressDrawable(this.appContext.getDrawable(R.drawable.new_music_progress_drawable));
        // A duration of 0 or less hides the bar with INVISIBLE, so it still holds its space.
        int duration = BundleUtils2.getInt(getCardBundle(), "duration");
        if (duration > 0) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(duration);
            progressBar.setProgress(BundleUtils2.getInt(getCardBundle(), "progress"));
            return;
        }
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void updateContentPadding() {
        if (isWideLayout() && this.contentLayout != null) {
            // The text area takes a third of the usable height, the cover is centred in the rest
            int cardH = this.mCardHeight - getResources().getDimensionPixelOffset(R.dimen.vertical_content_padding);
            // Worked example: with cardH 576, textH is (int)190.08 = 190 unless the minimum height
            // is larger. A 200 px cover then leaves 386 - 200 = 186, so paddingT is 93.
            int textH = (int) (cardH * 0.33f);
            int minTextH = getResources().getDimensionPixelOffset(R.dimen.new_music_panorama_text_min_height);
            if (textH <= minTextH) {
                textH = minTextH;
            }
            int rangeV = cardH - textH;
            int spaceTotal = rangeV - getResources().getDimensionPixelOffset(R.dimen.new_music_image_size);
            int paddingT = spaceTotal / 2;
            int stdPadding = getResources().getDimensionPixelSize(R.dimen.content_layout_padding);
            // When the centred gap is no larger than the standard padding, the bottom keeps the
            // standard padding and the top gives up the difference, floored at 0. For example, gap
            // 10 with standard 16 gives a top of 4 and a bottom of 16; otherwise both top and
            // bottom take the gap.
            if (paddingT <= stdPadding) {
                paddingT = Math.max(paddingT - (stdPadding - paddingT), 0);
            } else {
                stdPadding = paddingT;
            }
            LinearLayout textParent = findViewById(R.id.music_linear_layout);
            ViewGroup.LayoutParams params = textParent.getLayoutParams();
            View view = this.contentLayout;
            view.setPaddingRelative(view.getPaddingStart(), paddingT, this.contentLayout.getPaddingEnd(), stdPadding);
            // The text area is fixed at the computed height so the cover gets the remaining space.
            params.height = textH;
            textParent.setLayoutParams(params);
        }
    }

    private void updateSubTextVisibility() {
        HwTextView hwTextView = this.subTextView;
        if (hwTextView == null) {
            return;
        }
        if (this.mainTextView != null) {
            // A wrapped title (more than one line) hides the sub text; a single-line title shows
            // it.
            hwTextView.setVisibility(this.mainTextView.getLineCount() > 1 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public boolean isFirstFocusView() {
        // The previous button is the first knob focus stop.
        ImageButton imageButton = this.prevButton;
        return imageButton != null && imageButton.hasFocus();
    }

    @Override
    public boolean isLastFocusView() {
        // The next button is the last knob focus stop.
        ImageButton imageButton = this.nextButton;
        return imageButton != null && imageButton.hasFocus();
    }

    @Override
    protected Optional<View> findFocusedChildFirst() {
        return Optional.ofNullable(this.prevButton);
    }

    @Override
    protected Optional<View> findFocusedChildLast() {
        return Optional.ofNullable(this.nextButton);
    }

    @Override
    protected int getLayoutResId() {
        return isWideLayout() ? R.layout.new_music_panorama : R.layout.new_music_vertical;
    }
}

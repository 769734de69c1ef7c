/*
 * Renders the now-playing media card: title text, album art and background, play or pause icon,
 * source app icon and name, and a drop arrow for the app menu. The view registers with the
 * presenter as both card listener and media change listener, so the presenter can push one change
 * at a time through the IMediaMsgChangeListener methods. updateView calls every one of these
 * handlers to redraw the whole card, and it runs on attach and when media is destroyed. The
 * hasAlbumBitmap and hasAppIcon flags record whether a placeholder is showing, so a theme change
 * reloads placeholders but keeps real images.
 */
package com.huawei.draleria.mobile.split.cardview.media;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import app.mediadata.MediaItemData;
import app.util3.DrawableUtil;
import app.util3.DraleRiaLog;

import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.draleria.mobile.split.cardview.BasePhoneCardView;
import com.huawei.draleria.mobile.split.cardview.CardPresenter;
import com.huawei.draleria.mobile.split.cardview.IBasePresenter;
import com.huawei.draleria.mobile.split.cardview.applist.AppMenuWindowManager;
import com.huawei.updatesdk.R;

import media.card.OnMediaPressedTouchListener;

import mobile.app.MobileAppUtils;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

/**
 * Media Card
 */
public class MediaPhoneCardView extends BasePhoneCardView
    implements IMediaMsgChangeListener, View.OnClickListener {
    private static final String TAG = "MediaPhoneCardView ";

    private TextView titleText;
    private ImageView albumImage;

    private View divider;

    private ImageView playStateIcon;

    private ImageView nextIcon;

    private ImageView appIcon;

    private ImageView albumBackground;

    private LinearLayout appLayout;

    private IMediaPresenter presenter;

    private TextView appNameText;

    /**
     * True while albumImage shows a real album bitmap. False means the default placeholder is
     * shown and must be reloaded when the theme changes.
     */
    private boolean hasAlbumBitmap;

    /**
     * True while appIcon shows the media app's real icon. False means the launcher placeholder is
     * shown and is reloaded on theme change.
     */
    private boolean hasAppIcon;

    private FrameLayout playFrame;

    private FrameLayout nextFrame;

    public MediaPhoneCardView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    protected void initViews() {
        bindViews();
        bindTouchListeners();
    }

    private void bindViews() {
        appLayout = findViewById(R.id.ll_text);
        playFrame = findViewById(R.id.fl_play);
        nextFrame = findViewById(R.id.fl_next);
        divider = findViewById(R.id.divider);
        albumImage = findViewById(R.id.iv_album);
        // The album art is drawn at 85% opacity.
        albumImage.setAlpha(0.85f);
        titleText = findViewById(R.id.tv_title);
        playStateIcon = findViewById(R.id.iv_play);
        nextIcon = findViewById(R.id.iv_next);
        appIcon = findViewById(R.id.iv_app_icon);
        appNameText = findViewById(R.id.tv_app_name);
        albumBackground = findViewById(R.id.iv_album_img);
        // In any non left-to-right locale, the next icon is replaced with a different drawable.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) != View.LAYOUT_DIRECTION_LTR) {
            nextIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_weight));
        }
    }

    private void bindTouchListeners() {
        playFrame.setOnTouchListener(new OnMediaPressedTouchListener());
        nextFrame.setOnTouchListener(new OnMediaPressedTouchListener());
        playFrame.setOnClickListener(this);
        nextFrame.setOnClickListener(this);
        appLayout.setOnClickListener(this);
        findViewById(R.id.detail_layout).setOnClickListener(this);
    }

    @Override
    protected void initCardDataPresenter() {
        // A result that is not an IMediaPresenter leaves the field null. Every handler below then
        // logs and returns without touching the views.
        IBasePresenter presenter = CardPresenter.getInstance().getPresenter(0);
        if (!(presenter instanceof IMediaPresenter)) {
            DraleRiaLog.e(TAG, "initCardDataPresenter::Not IMediaPresenter");
            return;
        }
        this.presenter = (IMediaPresenter) presenter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DraleRiaLog.i(TAG, "view onAttachedToWindow");
        if (presenter == null) {
            DraleRiaLog.e(TAG, "MediaPresenter is null");
            return;
        }
        // The same object is passed as both listeners. destroy on detach passes the same pair so
        // the presenter can drop both.
        presenter.init(this, this);
        // The whole card is drawn at once instead of waiting for the first change event.
        updateView();
        updateDayOrNightColor(mColorResourceContext);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DraleRiaLog.i(TAG, "view onDetachedFromWindow");
        if (presenter != null) {
            presenter.destroy(this, this);
        }
    }

    @Override
    public void onSongMsgChange() {
        if (presenter == null) {
            DraleRiaLog.e(TAG, "MediaPresenter null");
            return;
        }
        // An empty Optional becomes null, so missing media data falls back to the generic music
        // label.
        MediaItemData mediaItemData = presenter.getMediaItemData().orElse(null);
        if (mediaItemData == null) {
            DraleRiaLog.e(TAG, "onSongMsgChange::null mediaItemData");
            titleText.setText(getResources().getString(R.string.music));
            return;
        }
        String albumTitle = mediaItemData.getAlbumTitle();
        if (TextUtils.isEmpty(albumTitle)) {
            DraleRiaLog.e(TAG, "onSongMsgChange::null titleText");
            titleText.setText(getResources().getString(R.string.music));
            return;
        }
        String subAlbumTitle = mediaItemData.getSubtitle();
        String songName = mediaItemData.getThirdTitle();
        // Chooses between the song name and "album - subtitle". With album "A", subtitle "B" and
        // song "C", playing shows "C" and paused shows "A - B". Playing with an empty song name
        // also shows "A - B".
        String currentText = albumTitle + " - " + subAlbumTitle;
        boolean isPlay = presenter.isPlayState();
        DraleRiaLog.i(TAG, "onSongMsgChange::isPlay: " + isPlay);
        titleText.setText(TextUtils.isEmpty(songName) || !isPlay ? currentText : songName);
    }

    @Override
    public void onAlbumChange() {
        if (presenter == null) {
            DraleRiaLog.e(TAG, "onAlbumChange::MediaPresenter null");
            return;
        }
        Bitmap albumBitmap = presenter.getSongAlbumsBitmap();
        Bitmap backgroundBitmap = presenter.getSongAlbumsBackgroundBitmap();
        DraleRiaLog.i(TAG, "onAlbumChange::albumBitmap: " + albumBitmap + " backgroundBitmap: " + backgroundBitmap);
        // With no album bitmap, the placeholder is loaded from mColorResourceContext so it matches
        // the current theme, and the flag records that a placeholder is shown.
        if (albumBitmap == null) {
            albumImage.setImageDrawable(mColorResourceContext.getResources()
                .getDrawable(R.drawable.default_album_icon));
            hasAlbumBitmap = false;
        } else {
            albumImage.setImageBitmap(albumBitmap);
            hasAlbumBitmap = true;
        }
        // The background is set even when null, which clears any previous background image.
        albumBackground.setImageBitmap(backgroundBitmap);
    }

    @Override
    public void onAppIConChange() {
        if (presenter == null) {
            DraleRiaLog.e(TAG, "onAppIConChange::MediaPresenter null");
            return;
        }
        String packageName = presenter.getPackageName();
        DraleRiaLog.i(TAG, "onAppIConChange::packageName: " + packageName);
        // The icon falls back to the launcher drawable and the name falls back to a default string
        // when the package yields neither.
        Optional<Drawable> appIconOp = MobileAppUtils.getAppIcon(packageName);
        if (appIconOp.isPresent()) {
            appIcon.setImageDrawable(appIconOp.get());
            hasAppIcon = true;
        } else {
            appIcon.setImageDrawable(mColorResourceContext.getResources().getDrawable(R.drawable.ic_launcher));
            hasAppIcon = false;
        }
        appNameText.setText(MobileAppUtils.getAppName(packageName).orElse(this.getResources().getString(
            R.string.draleria_card_app_default_text)));
    }

    @Override
    public void onPlayStateChange() {
        if (presenter == null) {
            DraleRiaLog.e(TAG, "MediaPresenter null");
            return;
        }
        boolean isPlay = presenter.isPlayState();
        DraleRiaLog.i(TAG, "onPlayStateChange::isPlay: " + isPlay);
        // The pause icon shows while playing and the play icon shows otherwise. It is loaded from
        // mColorResourceContext for the current theme.
        playStateIcon.setImageDrawable(AppCompatResources.getDrawable(mColorResourceContext,
            isPlay ? R.drawable.ic_pause : R.drawable.ic_play));
    }

    @Override
    public void updateDayOrNightColor(Context context) {
        DraleRiaLog.i(TAG, "updateDayOrNightColor");
        super.updateDayNight(context);
        if (context == null) {
            DraleRiaLog.e(TAG, "updateDayOrNightColor::context after change is null");
            return;
        }
        int textColor = ContextCompat.getColor(context, com.huawei.draleria.deviceai.R.color.emui_color_text_primary);
        titleText.setTextColor(textColor);
        appNameText.setTextColor(textColor);
        // getCompoundDrawables returns start, top, end and bottom in that order. The last entry is
        // the bottom slot where updateAppArrow places the arrow, so it is retinted and set again.
        Drawable[] arrows = appNameText.getCompoundDrawables();
        if (arrows.length > 0) {
            Drawable arrow = arrows[arrows.length - 1];
            if (arrow != null) {
                arrow.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
                appNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, arrow);
            }
        }
        // Night mode is detected by masking the uiMode bits of the given context's configuration.
        // Icons are tinted white in night mode and black otherwise.
        boolean isDark = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
            == Configuration.UI_MODE_NIGHT_YES;
        int iconColor = isDark ? Color.WHITE : Color.BLACK;
        playStateIcon.setColorFilter(iconColor);
        nextIcon.setColorFilter(iconColor);
        nextIcon.setColorFilter(iconColor);
        divider.setBackgroundColor(ContextCompat.getColor(context,
            com.huawei.draleria.deviceai.R.color.emui_color_divider_horizontal));
        // Only placeholders are reloaded for the new theme. Real album art and app icons are left
        // as they are.
        if (!hasAlbumBitmap) {
            albumImage.setImageDrawable(mColorResourceContext.getResources()
                .getDrawable(R.drawable.default_album_icon));
        }
        if (!hasAppIcon) {
            appIcon.setImageDrawable(mColorResourceContext.getResources().getDrawable(R.drawable.ic_launcher));
        }
    }

    @Override
    public void updateView() {
        // Redraws every part of the card by running each change handler in turn.
        onAppIConChange();
        onAlbumChange();
        onPlayStateChange();
        onSongMsgChange();
        updateAppArrow();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            DraleRiaLog.e(TAG, "onClick::null view");
            return;
        }
        if (presenter == null) {
            DraleRiaLog.e(TAG, "onClick::null MediaPresenter");
            return;
        }
        switch (view.getId()) {
            case R.id.fl_play:
                presenter.clickEvent("play");
                break;
            case R.id.fl_next:
                presenter.clickEvent("next");
                break;
            case R.id.detail_layout:
                presenter.clickEvent("mobile media card detail layout");
                break;
            case R.id.ll_text:
                // The card itself is passed as the anchor view for the app menu.
                presenter.clickMobileApp(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void updateAppArrow() {
        if (presenter == null) {
            DraleRiaLog.e(TAG, "updateAppArrow::null MediaPresenter");
            return;
        }
        // Setting the bottom margin needs LinearLayout parameters. With any other type, the arrow
        // update is skipped entirely.
        if (!(appLayout.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            DraleRiaLog.e(TAG, "updateAppArrow::not instanceof LinearLayout.LayoutParams");
            return;
        }
        LinearLayout.LayoutParams appParams = (LinearLayout.LayoutParams) appLayout.getLayoutParams();
        List<SpinnerAdapterData> availableResMenuInfos = presenter.getAppList().orElse(null);
        // A missing or empty app list removes the arrow and resets the bottom margin to zero.
        if (CommonUtil.isCollectionEmpty(availableResMenuInfos)) {
            DraleRiaLog.e(TAG, "updateAppArrow::null Arrow");
            appNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            appParams.bottomMargin = 0;
            appLayout.setLayoutParams(appParams);
            return;
        }
        // The arrow points up while the app menu window is hidden and down while it is shown.
        boolean isArrowUp = !AppMenuWindowManager.getInstance().isShown();
        DraleRiaLog.i(TAG, "updateAppArrow::isExpand\uff1a " + !isArrowUp);
        // The arrow is tinted with the text's current color, so it matches the color applied by
        // updateDayOrNightColor.
        int textColor = appNameText.getCurrentTextColor();
        appNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
            DrawableUtil.tintDrawable(textColor,
                this.getResources().getDrawable(isArrowUp ? R.drawable.ic_drop_up : R.drawable.ic_drop_down)));
        appParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.app_menu_window_margin);
        appLayout.setLayoutParams(appParams);
    }

    @Override
    public void onMediaDestroy() {
        // After media is destroyed, every part is redrawn. Each handler falls back to its
        // placeholder wherever the presenter no longer supplies data.
        DraleRiaLog.i(TAG, "onMediaDestroy");
        updateView();
    }

    /**
     * Has no body, so progress changes leave the card unchanged.
     */
    @Override
    public void onSongProgressChange() {
    }
}

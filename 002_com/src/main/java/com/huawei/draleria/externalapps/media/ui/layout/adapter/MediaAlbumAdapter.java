/*
 * Binds album cards for a RecyclerView grid of media items and turns taps and key presses on them
 * into navigation or playback commands through the injected media client. A five-character pattern
 * style drives both layout and behaviour. Its second character picks a square, circle-clipped card
 * ('0') or a rectangular one, and together with the first character it decides whether tapping a
 * card plays it or opens its track list. A full bind sizes every child view from the home
 * calculator, loads the cover, wires listeners and sets texts. Partial binds with a string payload
 * refresh only the subscript, the play icon and the playing animation. Clicks read the
 * MediaQueueItem stored as each view's tag.
 */
package com.huawei.draleria.externalapps.media.ui.layout.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.externalapps.media.MediaActivityManager;
import com.huawei.draleria.externalapps.media.MediaListActivity;
import com.huawei.draleria.externalapps.media.MediaPlayActivity;
import com.huawei.draleria.externalapps.media.core.bean.MediaQueueItem;
import com.huawei.draleria.externalapps.media.core.model.IMediaClient;
import com.huawei.draleria.externalapps.media.ui.status.StatusCacheManager;

import app.layout.ScreenCalculators;
import app.music.MediaUtils;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import java.util.List;
import java.util.Optional;
import com.huawei.draleria.base.constant.BdMediaConstant$ViewType;

/**
 * 专辑适配器
 *
 */
public class MediaAlbumAdapter extends MediaHomeBaseAdapter implements View.OnClickListener {

    /**
     * 创建一个RecyclerView专辑适配器
     *
     * @param context      类型 Context
     * @param patternStyle 类型 String
     * @param mediaClient  媒体客户端
     */
    public MediaAlbumAdapter(Context context, String packageName, List<MediaQueueItem> albumInfos, String patternStyle,
                             IMediaClient mediaClient) {
        // A style that is empty or not exactly five characters falls back to "01000", so the later
        // charAt(0) and charAt(1) calls stay in range. With that default the second character is
        // '1', which gives rectangular cards that open the track list on click.
        if (TextUtils.isEmpty(patternStyle) || patternStyle.length() != 5) { // uiStyle 0-4，样式长度为5
            DraleRiaLog.warn(":MediaAlbumAda ", "patternStyle's length is wrong, set default style as 103");
            patternStyle = "01000";
        }
        mPatternStyle = patternStyle;
        mContext = context;
        mPackageName = packageName;
        // mAlbumInfos is emptied and then filled from the given list, so a null list leaves the
        // adapter with no items.
        mAlbumInfos.clear();
        if (albumInfos != null) {
            DraleRiaLog.info(":MediaAlbumAda ", "albumInfos add objects");
            mAlbumInfos.addAll(albumInfos);
        }
        mMediaClient = mediaClient;
    }

    @Override
    public void onBindViewHolder(@NonNull MediaHomeViewHolder viewHolder, int position,
                                 @NonNull List<Object> payloads) {
        // View type 2 is the footer, which onCreateViewHolder builds from mFooterView. It carries
        // no item data, so it is returned before the index check.
        if (getItemViewType(position) == 2) {
            DraleRiaLog.info(":MediaAlbumAda ", "the footer view");
            return;
        }
        if (position < 0 || position > mAlbumInfos.size() - 1) {
            DraleRiaLog.warn(":MediaAlbumAda ", "index out of bounds app info size:" + mAlbumInfos.size()
                    + " index:" + position);
            return;
        }
        if (viewHolder == null) {
            DraleRiaLog.warn(":MediaAlbumAda ", "viewHolder is null");
            return;
        }
        // With no payloads this falls back to the full bind. With payloads, only the first element
        // is inspected, and only when it is a String.
        if (payloads == null || payloads.isEmpty()) {
            onBindViewHolder(viewHolder, position);
            return;
        }

        // The item is read before the payload switch so that both icon refreshes and the final
        // setQueueItem use the same entry.
        MediaQueueItem item = mAlbumInfos.get(position);
        if (payloads.get(0) instanceof String) {
            String isPlaying = (String) payloads.get(0);
            // 'updateSubscript' refreshes both the subscript and the play icon, while
            // 'updatePlayState' refreshes only the icon and the playing animation. Any other
            // string leaves the views alone, but the holder's item is still updated below.
            switch (isPlaying) {
                case "updateSubscript":
                    updateSubscript(viewHolder, position);
                    updatePlayIcon(item, viewHolder);
                    break;
                case "updatePlayState":
                    updatePlayIcon(item, viewHolder);
                    break;
                default:
                    // do nothing
                    break;
            }
        }
        viewHolder.setQueueItem(item);
    }

    /**
     * Shows the pause icon for the selected item and the play icon otherwise, then refreshes the
     * playing animation. It is reached from both the full bind (through bindCoverLayout) and the
     * partial bind.
     */
    private void updatePlayIcon(MediaQueueItem item, MediaHomeViewHolder viewHolder) {
        if (viewHolder.playButton != null) {
            viewHolder.playButton
                    .setImageDrawable(mContext.getDrawable(item.isSelected() ? R.drawable.ic_pause : R.drawable.ic_play));
        }
        bindPlayingState(item, viewHolder);
    }

    @Override
    public void onBindViewHolder(@NonNull MediaHomeViewHolder viewHolder, int position) {
        if (getItemViewType(position) == 2) {
            DraleRiaLog.info(":MediaAlbumAda ", "the footer view");
            return;
        }
        if (position < 0 || position > mAlbumInfos.size() - 1) {
            DraleRiaLog.warn(":MediaAlbumAda ", "index out of bounds size:" + mAlbumInfos.size() + " index:" +
                    position);
            return;
        }
        if (viewHolder == null) {
            DraleRiaLog.warn(":MediaAlbumAda ", "viewHolder is null");
            return;
        }
        // When the parent is a LinearLayout, the card is sized to a square one column wide. The
        // square style's clip radius of half that width depends on this square to produce a
        // circle.
        if (viewHolder.albumRecItem.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams listMarginLp = (LinearLayout.LayoutParams) viewHolder.albumRecItem
                    .getLayoutParams();
            listMarginLp.width = ScreenCalculators.getInstance().getHomeCalculator().getColumnWidth();
            listMarginLp.height = ScreenCalculators.getInstance().getHomeCalculator().getColumnWidth();
            viewHolder.albumRecItem.setLayoutParams(listMarginLp);
        }
        // The item is stored as the card's tag so that onClick can recover it without a position
        // lookup. The title, play button and outer layout get the same tag.
        MediaQueueItem item = mAlbumInfos.get(position);
        viewHolder.albumRecItem.setTag(item);
        viewHolder.albumRecItem.setOnClickListener(this);
        viewHolder.albumRecItem.setOnTouchListener(mSpringMotion);
        // A second style character of '0' selects the square style. The pressed foreground and the
        // clip both use half the column width, so a 200 px column gives a 100 px radius and a
        // circular card, and the placeholder is resized to match. Other styles use the
        // calculator's corner radius.
        if (mPatternStyle.charAt(1) == '0') {
            viewHolder.albumRecItem.setForeground(
                    createStateBackground(ScreenCalculators.getInstance().getHomeCalculator().getColumnWidth() / 2));
            MediaUtils.clipViewRadius(viewHolder.albumRecItem,
                    ScreenCalculators.getInstance().getHomeCalculator().getColumnWidth() / 2);
            adjustItemSize(viewHolder);
        } else {
            viewHolder.albumRecItem
                    .setForeground(createStateBackground(
                            ScreenCalculators.getInstance().getHomeCalculator().getCornerRadius()));
            MediaUtils.clipViewRadius(viewHolder.albumRecItem,
                    ScreenCalculators.getInstance().getHomeCalculator().getCornerRadius());
        }
        viewHolder.setQueueItem(item);
        loadCover(item, viewHolder);
        bindItemListeners(item, viewHolder);
        bindCoverLayout(item, viewHolder);
        bindTexts(item, viewHolder);
        updateSubscript(viewHolder, position);
    }

    /**
     * Used only in the square style: the placeholder is resized to match the square card, one
     * column width on each side.
     */
    private void adjustItemSize(MediaHomeViewHolder viewHolder) {
        ViewGroup.LayoutParams layoutParams = viewHolder.placeholderLayout.getLayoutParams();
        layoutParams.width = ScreenCalculators.getInstance().getHomeCalculator().getColumnWidth();
        layoutParams.height = ScreenCalculators.getInstance().getHomeCalculator().getColumnWidth();
        viewHolder.placeholderLayout.setLayoutParams(layoutParams);
    }

    /**
     * Sizes the bottom title strip to column width by title height. Only when the card has a play
     * button is that button sized as a square of button width with margins and given click and
     * spring touch listeners. It is made INVISIBLE, which keeps its space, for items that should
     * not show it.
     */
    private void bindCoverLayout(@NonNull MediaQueueItem item, MediaHomeViewHolder viewHolder) {
        if (viewHolder.messageLayout.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams bottomInfoLp =
                    (RelativeLayout.LayoutParams) viewHolder.messageLayout.getLayoutParams();
            bottomInfoLp.width = ScreenCalculators.getInstance().getHomeCalculator().getColumnWidth();
            bottomInfoLp.height = ScreenCalculators.getInstance().getHomeCalculator().getTitleHeight();
            viewHolder.messageLayout.setLayoutParams(bottomInfoLp);
        }
        viewHolder.messageLayout.setBackground(mContext.getDrawable(R.drawable.round_corner_bottom_album_round));
        if (viewHolder.playButtonLayout != null) {
            if (viewHolder.playButtonLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams playBtnMarginLP =
                        (LinearLayout.LayoutParams) viewHolder.playButtonLayout.getLayoutParams();
                playBtnMarginLP.width = ScreenCalculators.getInstance().getHomeCalculator().getButtonWidth();
                playBtnMarginLP.height = ScreenCalculators.getInstance().getHomeCalculator().getButtonWidth();
                playBtnMarginLP.setMargins(ScreenCalculators.getInstance().getHomeCalculator().getButtonSpacing(), 0,
                        ScreenCalculators.getInstance().getHomeCalculator().getButtonSpacing(),
                        ScreenCalculators.getInstance().getHomeCalculator().getButtonSpacing());
                viewHolder.playButtonLayout.setLayoutParams(playBtnMarginLP);
                viewHolder.playButtonLayout
                        .setFocusDrawableRadius(
                                ScreenCalculators.getInstance().getHomeCalculator().getButtonWidth() / 2.0f);
                viewHolder.playButtonLayout.setTag(item);
                viewHolder.playButtonLayout.setOnClickListener(this);
                viewHolder.playButtonLayout.setOnTouchListener(mSpringMotion);
                viewHolder.playButtonLayout.setVisibility(item.isShowPlayButton() ? View.VISIBLE : View.INVISIBLE);
            }

            // 适配不同的分辨率的半圆圆角大小
            MediaUtils.clipViewRadius(viewHolder.playButtonBackground,
                    ScreenCalculators.getInstance().getHomeCalculator().getButtonWidth() / 2);

            // 适配不同的分辨率大小
            ViewGroup.LayoutParams msgLePa = viewHolder.playButton.getLayoutParams();
            // The play icon is half the button width. For example, a 96 px button gives a 48 px
            // icon, centred in a background clipped to a 48 px radius.
            msgLePa.width = ScreenCalculators.getInstance().getHomeCalculator().getButtonWidth() / 2;
            msgLePa.height = ScreenCalculators.getInstance().getHomeCalculator().getButtonWidth() / 2;
            viewHolder.playButton.setLayoutParams(msgLePa);

            viewHolder.playButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewHolder.playButton
                    .setColorFilter(mContext.getColor(R.color.media_home_play_button_color));
            viewHolder.playButton.setBackgroundColor(mContext.getColor(android.R.color.transparent));
        }
        // Runs whether or not a play button exists. The play-icon update that follows also calls
        // bindPlayingState, so the animation state is correct after a full bind.
        adjustPlayLayout(viewHolder);
        updatePlayIcon(item, viewHolder);
    }

    private void adjustPlayLayout(MediaHomeViewHolder viewHolder) {
        ViewGroup.LayoutParams microAnimationLP = viewHolder.microAnimation.getLayoutParams();
        microAnimationLP.width = ScreenCalculators.getInstance().getHomeCalculator().getIconSize();
        microAnimationLP.height = ScreenCalculators.getInstance().getHomeCalculator().getIconSize();
        // The animation's margins are set only when the card has a play button and its params are
        // LinearLayout params. Otherwise only its icon-sized width and height change.
        if (viewHolder.playButtonLayout != null && microAnimationLP instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) microAnimationLP).setMargins(
                    ScreenCalculators.getInstance().getHomeCalculator().getIconMargin(), 0,
                    ScreenCalculators.getInstance().getHomeCalculator().getEndOffset(),
                    ScreenCalculators.getInstance().getHomeCalculator().getButtonSpacing() / 2);
        }
        viewHolder.microAnimation.setLayoutParams(microAnimationLP);
    }

    private void bindTexts(@NonNull MediaQueueItem item, MediaHomeViewHolder viewHolder) {
        if (viewHolder.playLikeNumText.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams playLikeLP =
                    (LinearLayout.LayoutParams) viewHolder.playLikeNumText.getLayoutParams();
            // The square style stretches the count text to full width and centres it. Other styles
            // give it the fixed text width, right alignment and an end margin.
            playLikeLP.width = mPatternStyle.charAt(1) == '0' ? LinearLayout.LayoutParams.MATCH_PARENT
                    : ScreenCalculators.getInstance().getHomeCalculator().getTextWidth();
            playLikeLP.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            if (mPatternStyle.charAt(1) != '0') {
                playLikeLP.setMargins(0, 0, ScreenCalculators.getInstance().getHomeCalculator().getEndOffset(),
                        ScreenCalculators.getInstance().getHomeCalculator().getButtonSpacing() / 2);
            }
            viewHolder.playLikeNumText.setLayoutParams(playLikeLP);
        }
        viewHolder.playLikeNumText
                .setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        ScreenCalculators.getInstance().getDetailCalculator().getTimeTextSize());
        viewHolder.playLikeNumText.setMaxEms(7);// 设置单行最大字符为7
        // The count shows the favourite number, falling back to the extra message when the
        // favourite number is empty.
        viewHolder.playLikeNumText
                .setText(TextUtils.isEmpty(item.getFavoriteNumber()) ? item.getExtraMessage() : item.getFavoriteNumber());
        if (mPatternStyle.charAt(1) == '0') {
            viewHolder.playLikeNumText.setGravity(Gravity.CENTER);
        } else {
            viewHolder.playLikeNumText.setGravity(Gravity.RIGHT);
        }
        // The title takes the column width and title height, with a top margin equal to the title
        // spacing. Only the square style centres it horizontally.
        if (viewHolder.itemText.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams textLP = (LinearLayout.LayoutParams) viewHolder.itemText.getLayoutParams();
            textLP.width = ScreenCalculators.getInstance().getHomeCalculator().getColumnWidth();
            textLP.height = ScreenCalculators.getInstance().getHomeCalculator().getTitleHeight();
            textLP.setMargins(0, ScreenCalculators.getInstance().getHomeCalculator().getTitleSpacing(), 0, 0);
            viewHolder.itemText.setLayoutParams(textLP);
        }
        viewHolder.itemText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ScreenCalculators.getInstance().getDetailCalculator().getTimeTextSize());
        viewHolder.itemText.setText(item.getTitle());
        viewHolder.itemText.setMaxLines(2); // 最多显示两行
        viewHolder.itemText.setEllipsize(TextUtils.TruncateAt.END); // 末端显示省略号
        if (mPatternStyle.charAt(1) == '0') {
            viewHolder.itemText.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        viewHolder.itemText.setTag(item);
        viewHolder.itemText.setOnClickListener(this);
    }

    /**
     * The outer layout forwards focus to the inner card and turns confirm keys into a click on
     * that card. Key input therefore reaches the same onClick branch as a touch.
     */
    private void bindItemListeners(@NonNull MediaQueueItem item, MediaHomeViewHolder viewHolder) {
        viewHolder.albumRecItemLayout.setTag(item);
        viewHolder.albumRecItemLayout.setFocusChild(viewHolder.albumRecItem);
        viewHolder.albumRecItemLayout.setFocusDrawableRadius(Float.NEGATIVE_INFINITY);
        viewHolder.albumRecItemLayout.setOnKeyListener((v, keyCode, event) -> handleKeyEvent(viewHolder, v, keyCode,
                event));
        viewHolder.albumRecItemLayout.setOnClickListener(this);
    }

    /**
     * Consumes only the key-down of Enter or DPAD center. Key-up events and other keys return
     * false, so default handling such as focus movement still runs.
     */
    private static boolean handleKeyEvent(MediaHomeViewHolder viewHolder, View v, int keyCode, KeyEvent event) {
        if (event == null) {
            DraleRiaLog.warn(":MediaAlbumAda ", "event is null");
            return false;
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN) { // 事件不是按下则不做处理
            return false;
        }
        // 只处理回车键和确认键
        if (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
            return false;
        }
        // Clicks the inner card rather than the layout, so onClick takes the card-id branch
        // exactly as it does for a tap.
        View view = viewHolder.albumRecItemLayout.findViewById(R.id.media_home_album_rec_item);
        view.performClick(); // 实现点击
        return true;
    }

    private StateListDrawable createStateBackground(int radius) {
        int normalColor = mContext.getColor(R.color.media_home_state_normal_color); // 正常时
        GradientDrawable drawableNormal = createRoundedDrawable(normalColor, radius);
        int pressedColor = mContext.getColor(R.color.media_home_state_pressed_color); // 按下时
        GradientDrawable drawablePressed = createRoundedDrawable(pressedColor, radius);
        // 创建StateListDrawable
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first entry whose states match, and the empty state set
        // matches every state. The pressed entry must therefore be added first, or it would never
        // show.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);
        stateListDrawable.addState(new int[]{}, drawableNormal);
        return stateListDrawable;
    }

    private GradientDrawable createRoundedDrawable(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color); // 设置颜色
        drawable.setCornerRadius(radius); // 设置圆角
        return drawable;
    }

    /**
     * First shows the client's default icon, or the cached default bitmap when there is no client
     * or its icon is null or recycled. When both the title and the icon URI are present, Glide
     * then loads the URI into the same view, using the drawable just set as placeholder and
     * skipping the transition animation.
     */
    private void loadCover(@NonNull MediaQueueItem item, MediaHomeViewHolder viewHolder) {
        Bitmap bitmap = null;
        if (mMediaClient != null) {
            bitmap = mMediaClient.getMediaUiData().getDefaultIcon();
        }
        // 若总体封面信息存在，则显示总体封面信息
        if (bitmap == null || bitmap.isRecycled()) {
            viewHolder.albumPic
                    .setImageBitmap(StatusCacheManager.getInstance().getDefaultBitmap());
        } else {
            viewHolder.albumPic.setImageBitmap(bitmap);
        }
        String iconUri = item.getIconUri();
        if (!TextUtils.isEmpty(item.getTitle()) && !TextUtils.isEmpty(iconUri)) {
            Glide.with(viewHolder.albumPic)
                    .load(iconUri)
                    .placeholder(viewHolder.albumPic.getDrawable())
                    .dontAnimate()
                    .into(viewHolder.albumPic);
        }
    }

    @Override
    @NonNull
    public MediaHomeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // A footer holder is built only when a footer view has been set. If view type 2 arrives
        // without one, an ordinary album card is inflated instead.
        if (mFooterView != null && viewType == 2) {
            return new MediaHomeViewHolder(mFooterView, mPatternStyle, false, true, false);
        }
        View root = null;
        if (viewGroup != null) {
            // The square layout is used when the second style character is '0'. The root is sized
            // to one column width by the card height.
            int layoutId = mPatternStyle.charAt(1) == '0' ? R.layout.media_home_recycler_view_square_album_item
                    : R.layout.media_home_recycler_view_album_item;
            root = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);
            if (root.getLayoutParams() instanceof RecyclerView.LayoutParams) {
                RecyclerView.LayoutParams listMarginLp = (RecyclerView.LayoutParams) root.getLayoutParams();
                listMarginLp.width = ScreenCalculators.getInstance().getHomeCalculator().getColumnWidth();
                listMarginLp.height = ScreenCalculators.getInstance().getHomeCalculator().getCardHeight();
                root.setLayoutParams(listMarginLp);
            }
        } else {
            DraleRiaLog.info(":MediaAlbumAda ", "viewGroup is null");
            // Without a parent, a bare View is used so that the method can still return a holder.
            root = new View(mContext);
        }
        return new MediaHomeViewHolder(root, mPatternStyle, false, false, true);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            DraleRiaLog.warn(":MediaAlbumAda ", " view is null");
            return;
        }

        Object tag = view.getTag();
        if (!(tag instanceof MediaQueueItem)) {
            return;
        }

        MediaQueueItem item = (MediaQueueItem) tag;

        DraleRiaLog.info(":MediaAlbumAda ", "onclick: " + view.getId());
        // The card, title and outer layout act as one click target. Style '10xxx', for example
        // '10000', goes to playAlbum; any other style, including the default '01000', opens the
        // album's track list. The play button toggles playback in place without leaving the
        // screen.
        switch (view.getId()) {
            case R.id.media_home_album_rec_item:
            case R.id.media_home_album_rec_item_text:
            case R.id.media_home_album_rec_item_layout:
                if (mPatternStyle.charAt(0) == '1' && mPatternStyle.charAt(1) == '0') {
                    playAlbum(item);
                } else {
                    openMediaList(item);
                }
                break;
            case R.id.media_home_album_rec_item_play_button_layout:
                togglePlayback(item);
                break;
            default:
                break;
        }
    }

    /**
     * Serves as the payment-check callback and opens the player only for a non-null item.
     */
    private void playItem(@Nullable MediaQueueItem item) {
        if (item != null) {
            openMediaPlay(item);
        }
    }

    private void openMediaList(@NonNull MediaQueueItem item) {
        // Activities are started from the topmost tracked activity. If there is none, the click is
        // dropped after a warning.
        Optional<Activity> activityOptional = MediaActivityManager.getInstance().getTopActivity();
        if (!activityOptional.isPresent()) {
            DraleRiaLog.warn(":MediaAlbumAda ", "top activity is null");
            return;
        }
        Intent intent = new Intent(activityOptional.get(), MediaListActivity.class);
        // REORDER_TO_FRONT brings an existing list activity forward instead of stacking a new one.
        // The extras carry the package, the clicked item, the first style character and the
        // starting screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("packageName", mPackageName);
        intent.putExtra("mediaQueueItem", item);
        intent.putExtra("styleFirst", String.valueOf(mPatternStyle.charAt(0)));
        intent.putExtra("startWhere", "MediaHomeActivity");
        ComponentUtils2.startActivitySafely(activityOptional.get(), intent);
    }

    private void playMedia(String mediaId, Bundle extras) {
        if (mMediaClient != null) {
            mMediaClient.playFromMediaId(mediaId, extras);
        }
    }

    private void playAlbum(@NonNull MediaQueueItem item) {
        // Items without a payment check, and the item already selected, go straight to the player.
        // Others reach the player only when the payment check invokes its callback.
        if (!item.isCheckPayment() || item.isSelected()) {
            openMediaPlay(item);
        } else {
            MediaUtils.checkPayment(mPackageName, item.getItemId(), item.getExtras(), mMediaClient,
                    () -> playItem(item));
        }
    }

    private void openMediaPlay(@NonNull MediaQueueItem item) {
        DraleRiaLog.info(":MediaAlbumAda ", "start MediaPlayActivity");
        Optional<Activity> activityOptional = MediaActivityManager.getInstance().getTopActivity();
        if (!activityOptional.isPresent()) {
            DraleRiaLog.warn(":MediaAlbumAda ", "top activity is null");
            return;
        }
        Intent intent = new Intent(activityOptional.get(), MediaPlayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("packageName", mPackageName);
        intent.putExtra("startWhere", "MediaHomeActivity");
        // The selected item is not restarted. Playback from the media id starts only for other
        // items, and the player screen opens in both cases.
        if (!item.isSelected()) {
            mMediaClient.playFromMediaId(item.getItemId(), item.getExtras());
        }
        ComponentUtils2.startActivitySafely(activityOptional.get(), intent);
    }

    private void togglePlayback(@NonNull MediaQueueItem item) {
        if (mMediaClient == null) {
            DraleRiaLog.warn(":MediaAlbumAda ", "mMediaClient is null");
            return;
        }

        // For the selected item, playback is paused and a pause click is reported. Otherwise a
        // play click is reported before playback, which for payment-checked items starts only in
        // the check's callback through playMedia.
        if (item.isSelected()) {
            mMediaClient.pauseMedia();
            BdReporter.reportMediaViewClick(mPackageName, BdMediaConstant$ViewType.ALBUM_PAUSE.getValue());
            return;
        }
        String itemId = item.getItemId();
        Bundle bundle = item.getExtras();
        BdReporter.reportMediaViewClick(mPackageName, BdMediaConstant$ViewType.ALBUM_PLAY.getValue());
        if (item.isCheckPayment()) {
            MediaUtils.checkPayment(mPackageName, itemId, bundle, mMediaClient, () -> playMedia(itemId, bundle));
        } else {
            mMediaClient.playFromMediaId(itemId, bundle);
        }
    }

    /**
     * Resets the animation background on every call and tints it with the client's highlight
     * colour. In play states 1 and 2, and for any unselected item, it hides the cover overlay and
     * the animation and shows the count text.
     */
    private void bindPlayingState(MediaQueueItem item, MediaHomeViewHolder viewHolder) {
        viewHolder.microAnimation.setBackground(mContext.getDrawable(R.drawable.play_animation));
        ColorStateList tintList = ColorStateList.valueOf(mMediaClient.getMediaUiData().getLogoHighLightColor());
        viewHolder.microAnimation.setBackgroundTintList(tintList);

        if ((mMediaClient.getPlayStateData().getState() == 2
                || mMediaClient.getPlayStateData().getState() == 1)
                || !item.isSelected()) {
            viewHolder.albumPic.setForeground(null);
            viewHolder.microAnimation.setVisibility(View.GONE);
            viewHolder.playLikeNumText.setVisibility(View.VISIBLE);
            return;
        }

        // The new background must be an AnimationDrawable to animate. If it is not, the views keep
        // their current visibility.
        if (!(viewHolder.microAnimation.getBackground() instanceof AnimationDrawable) || !item.isSelected()) {
            return;
        }

        viewHolder.microAnimation.setVisibility(View.VISIBLE); // 控制歌曲播放的动画
        // mCurrentAnimation holds the one running animation shared by all holders, so a running
        // one is stopped before this holder's animation and cover overlay are started.
        if (mCurrentAnimation != null && mCurrentAnimation.isRunning()) {
            DraleRiaLog.info(":MediaAlbumAda ", "microAnimation set stop");
            mCurrentAnimation.stop();
        }
        mCurrentAnimation = (AnimationDrawable) viewHolder.microAnimation.getBackground();
        if (!mCurrentAnimation.isRunning()) {
            viewHolder.albumPic.setForeground(viewHolder.itemView.getContext().getDrawable(R.drawable.play_indicate));
            mCurrentAnimation.start();
        }

        // 播放状态下，点赞数区隐藏
        if (viewHolder.playButton != null) {
            // Only cards with a play button hide the count while playing. Cards without one keep
            // it visible next to the animation.
            viewHolder.playLikeNumText.setVisibility(View.GONE);
        }
    }
}

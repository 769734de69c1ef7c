/*
 * Shows a list of MediaQueueItem albums as RecyclerView cards on a media home screen, sizing every
 * view from MediaLayoutConfigManager and shaping the cards by a five-character pattern string. A
 * full bind sets sizes, shapes, click, touch and key handlers, the cover, controls and texts. A
 * partial bind with a string payload refreshes only the play icon and the subscript. Tapping a
 * card either starts playback and opens the play page or opens the album list page, and the play
 * button toggles play and pause through the shared IMediaClient. A single AnimationDrawable field
 * is shared by all cards, so starting one card's playing animation stops the previously started
 * one.
 */
package com.huawei.hicar.externalapps.media.ui.layout.adapter;

import com.huawei.draleria.externalapps.media.ui.layout.adapter.MediaHomeBaseAdapter;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hicar.R;
import com.huawei.hicar.base.util.ActivityStarter;
import app.util3.DraleRiaLog;
import com.huawei.draleria.common.BdReporter;
import com.huawei.hicar.externalapps.media.ActivityStack;
import com.huawei.draleria.externalapps.media.MediaListActivity;
import com.huawei.draleria.externalapps.media.MediaPlayActivity;
import com.huawei.draleria.externalapps.media.core.bean.MediaQueueItem;
import com.huawei.draleria.externalapps.media.core.model.IMediaClient;
import com.huawei.hicar.externalapps.media.ui.config.layout.MediaLayoutConfigManager;
import com.huawei.hicar.externalapps.media.ui.status.MediaStatusManager;
import com.huawei.hicar.externalapps.media.utils.MediaPlaybackUtils;

import java.util.List;
import java.util.Optional;
import com.huawei.draleria.base.constant.BdMediaConstant$ViewType;

/**
 * Acts as its own click listener for every tagged view, so onClick has to recover the album from
 * the view tag rather than from the adapter position.
 */
public class MediaHomeAlbumAdapter extends MediaHomeBaseAdapter implements View.OnClickListener {
    private static final String TAG = ":MediaAlbumAda ";
    private static final String ON_CLICK = "onclick: ";
    private static final String TOP_ACTIVITY_NULL = "top activity is null";
    private static final String MEDIA_CLIENT_NULL = "mMediaClient is null";
    private static final String VIEW_HOLDER_NULL = "viewHolder is null";
    private static final String INDEX_OUT_OF_BOUND = "index out of bounds size:";
    private static final String FOOTER_VIEW_STR = "the footer view";
    private static final String VIEWGROUP_NULL = "viewGroup is null";
    /**
     * Payload strings matched in the partial onBindViewHolder; a payload equal to neither still
     * re-attaches the item to the holder but redraws nothing.
     */
    private static final String PLAY_STATE_CHANGE_EVENT = "updatePlayState";
    private static final String SUBTITLE_CHANGE_EVENT = "updateSubscript";

    /**
     * Copies albumInfos into the inherited list instead of keeping the caller's list, so later
     * changes to the caller's list do not reach the adapter; a null list leaves the adapter empty.
     */
    public MediaHomeAlbumAdapter(Context context, String packageName, List<MediaQueueItem> albumInfos,
            String patternStyle, IMediaClient mediaClient) {
        // the pattern style is a five-character flag string
        if (!TextUtils.isEmpty(patternStyle) && patternStyle.length() == 5) {
            // Any non-empty string of exactly five characters is accepted without checking its
            // characters; later code reads only index 0 and index 1.
            mPatternStyle = patternStyle;
        } else {
            DraleRiaLog.warn(TAG, "patternStyle's length is wrong, set default style as 103");
            mPatternStyle = "01000";
        }
        mContext = context;
        mPackageName = packageName;
        mAlbumInfos.clear();
        if (albumInfos != null) {
            DraleRiaLog.info(TAG, "albumInfos add objects");
            mAlbumInfos.addAll(albumInfos);
        }
        mMediaClient = mediaClient;
    }

    @Override
    @NonNull
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView;
        // View type 2 marks the footer; it gets its own holder only when a footer view has been
        // set, otherwise a normal card is inflated for that type.
        if (mFooterView != null && viewType == 2) {
            itemView = mFooterView;
            return new BaseViewHolder(itemView, mPatternStyle, false, true, false);
        }

        if (viewGroup != null) {
            // Pattern character 1 equal to '0' selects the compact layout without text; any other
            // character selects the layout with text, and the bind methods branch on the same
            // character.
            if (mPatternStyle.charAt(1) == '0') {
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.media_home_item_small_no_text, viewGroup, false);
            } else {
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.media_home_item_normal_with_text, viewGroup, false);
            }

            // The item width is the cover size while the height is the full item height, so space
            // below the cover is left for the text block of the text layout.
            if (itemView.getLayoutParams() instanceof RecyclerView.LayoutParams) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                layoutParams.width = MediaLayoutConfigManager.getInstance().getLayoutConfig().getCoverSize();
                layoutParams.height = MediaLayoutConfigManager.getInstance().getLayoutConfig().getItemHeight();
                itemView.setLayoutParams(layoutParams);
            }
        } else {
            DraleRiaLog.info(TAG, VIEWGROUP_NULL);
            // An empty View is returned so RecyclerView still receives a non-null holder when no
            // parent is given.
            itemView = new View(mContext);
        }

        return new BaseViewHolder(itemView, mPatternStyle, false, false, true);
    }

    @Override
    public void onViewRecycled(@NonNull BaseViewHolder holder) {
        super.onViewRecycled(holder);
        // Only holders that were fully bound carry a queue item; footer holders and holders that
        // were never bound have none and are skipped.
        if (holder == null || holder.getQueueItem() == null) {
            DraleRiaLog.warn(TAG, "onViewRecycled, holder is null");
            return;
        }
        // Calls release on the item once its card is recycled, so a reused holder no longer keeps
        // the previous album.
        holder.getQueueItem().release();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // The footer has nothing to bind, so it returns before the bounds check, which would
        // otherwise reject the footer position just past the last album.
        if (getItemViewType(position) == 2) {
            DraleRiaLog.info(TAG, FOOTER_VIEW_STR);
            return;
        }

        // Rejects positions outside 0 to size-1; for example, with 3 albums any position of 3 or
        // more only logs and binds nothing.
        if (position < 0 || position > mAlbumInfos.size() - 1) {
            DraleRiaLog.warn(TAG, INDEX_OUT_OF_BOUND + mAlbumInfos.size() + " index:" + position);
            return;
        }

        if (holder == null) {
            DraleRiaLog.warn(TAG, VIEW_HOLDER_NULL);
            return;
        }

        // The clickable body is forced into a square of cover size, whatever the inflated layout
        // declares.
        if (holder.bodyLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams bodyParams =
                    (LinearLayout.LayoutParams) holder.bodyLayout.getLayoutParams();
            bodyParams.width = MediaLayoutConfigManager.getInstance().getLayoutConfig().getCoverSize();
            bodyParams.height = MediaLayoutConfigManager.getInstance().getLayoutConfig().getCoverSize();
            holder.bodyLayout.setLayoutParams(bodyParams);
        }

        MediaQueueItem mediaQueueItem = mAlbumInfos.get(position);
        // The album is stored as the view tag because onClick reads it back from the tag; the
        // spring touch listener handles only the press feel.
        holder.bodyLayout.setTag(mediaQueueItem);
        holder.bodyLayout.setOnClickListener(this);
        holder.bodyLayout.setOnTouchListener(mSpringMotion);
        // In the compact style, the radius of half the cover size turns the square into a circle;
        // for example, a 200 px cover gets a 100 px radius. The text style uses the configured
        // corner radius instead.
        if (mPatternStyle.charAt(1) == '0') {
            holder.bodyLayout.setForeground(
                    createPressSelector(MediaLayoutConfigManager.getInstance().getLayoutConfig().getCoverSize() / 2));
            MediaPlaybackUtils.clipRoundCorner(holder.bodyLayout,
                    MediaLayoutConfigManager.getInstance().getLayoutConfig().getCoverSize() / 2);
            resizeCover(holder);
        } else {
            holder.bodyLayout.setForeground(
                    createPressSelector(MediaLayoutConfigManager.getInstance().getLayoutConfig().getCornerRadius()));
            MediaPlaybackUtils.clipRoundCorner(holder.bodyLayout,
                    MediaLayoutConfigManager.getInstance().getLayoutConfig().getCornerRadius());
        }
        // The item is set before the bind helpers run, so onViewRecycled can release it later even
        // if a helper fails partway.
        holder.setQueueItem(mediaQueueItem);

        loadCover(mediaQueueItem, holder);
        bindFocusHandler(mediaQueueItem, holder);
        bindItemControls(mediaQueueItem, holder);
        bindTexts(mediaQueueItem, holder);
        // Order matters here: bindItemControls sizes the play button before updatePlayIcon inside
        // it chooses the icon, and the subscript is drawn last over the finished card.
        updateSubscript(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (getItemViewType(position) == 2) {
            DraleRiaLog.info(TAG, FOOTER_VIEW_STR);
            return;
        }

        // Applies the same footer and bounds guards as the full bind, because RecyclerView calls
        // this overload first.
        if (position < 0 || position > mAlbumInfos.size() - 1) {
            DraleRiaLog.warn(TAG, "index out of bounds app info size:" + mAlbumInfos.size() + " index:" + position);
            return;
        }

        if (holder == null) {
            DraleRiaLog.warn(TAG, VIEW_HOLDER_NULL);
            return;
        }

        // With no payload, RecyclerView needs a full rebind, so the call is passed to the
        // two-argument version.
        if (payloads == null || payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            MediaQueueItem mediaQueueItem = mAlbumInfos.get(position);
            // Only the first payload is looked at; if several notifications were merged, the
            // remaining ones are ignored.
            if (payloads.get(0) instanceof String) {
                String strPayload = (String) payloads.get(0);
                switch (strPayload) {
                    case PLAY_STATE_CHANGE_EVENT:
                        DraleRiaLog.info(TAG, PLAY_STATE_CHANGE_EVENT);
                        updatePlayIcon(mediaQueueItem, holder);
                        break;
                    // A subscript change also redraws the play icon, because the subscript and the
                    // playing state can change together.
                    case SUBTITLE_CHANGE_EVENT:
                        updateSubscript(holder, position);
                        updatePlayIcon(mediaQueueItem, holder);
                        break;
                    default:
                }
            }
            // Re-attaches the current album so that a later recycle releases the item now shown.
            holder.setQueueItem(mediaQueueItem);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            DraleRiaLog.warn(TAG, " view is null");
            return;
        }
        Object tag = view.getTag();
        // Views without a MediaQueueItem tag, such as a footer, do nothing when clicked.
        if (!(tag instanceof MediaQueueItem)) {
            return;
        }

        MediaQueueItem mediaQueueItem = (MediaQueueItem) tag;
        DraleRiaLog.info(TAG, ON_CLICK + view);
        // Only the listed ids react; a click on any other tagged view, including the play button
        // layout when its id differs, falls through to the default and does nothing.
        switch (view.getId()) {
            case R.id.media_play_combined_text:
            case R.id.media_album_cover_icon:
            case R.id.text_layout:
                // Only the pattern prefix "10", meaning character 0 is '1' and character 1 is '0',
                // plays the album straight away; every other combination opens the list page for
                // it.
                if (mPatternStyle.charAt(0) == '1' && mPatternStyle.charAt(1) == '0') {
                    startPlayback(mediaQueueItem);
                } else {
                    openListPage(mediaQueueItem);
                }
                break;
            case R.id.media_play_button_layout:
                togglePlay(mediaQueueItem);
                break;
            default:
        }
    }

    /**
     * Sizes the animated playing icon to the configured icon size; margins are applied only when
     * the card has a controls layout and the params are linear-layout params.
     */
    private void resizeContainer(BaseViewHolder holder) {
        ViewGroup.LayoutParams iconParams = holder.iconImage.getLayoutParams();
        iconParams.width = MediaLayoutConfigManager.getInstance().getLayoutConfig().getIconSize();
        iconParams.height = MediaLayoutConfigManager.getInstance().getLayoutConfig().getIconSize();
        if (holder.controlsLayout != null && iconParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) iconParams).setMargins(
                    MediaLayoutConfigManager.getInstance().getLayoutConfig().getIconMarginStart(), 0,
                    MediaLayoutConfigManager.getInstance().getLayoutConfig().getMarginEnd(),
                    MediaLayoutConfigManager.getInstance().getLayoutConfig().getItemMargin() / 2);
        }
        holder.iconImage.setLayoutParams(iconParams);
    }

    /**
     * Used only by the compact style, so that the cover frame matches the square, circular body.
     */
    private void resizeCover(BaseViewHolder holder) {
        ViewGroup.LayoutParams coverParams = holder.frameContainer.getLayoutParams();
        coverParams.width = MediaLayoutConfigManager.getInstance().getLayoutConfig().getCoverSize();
        coverParams.height = MediaLayoutConfigManager.getInstance().getLayoutConfig().getCoverSize();
        holder.frameContainer.setLayoutParams(coverParams);
    }

    /**
     * Requires mMediaClient to be non-null, because it is dereferenced without a check. Each call
     * resets the icon background to a new animation drawable.
     */
    private void updatePlayAnimation(MediaQueueItem queueItem, BaseViewHolder holder) {
        holder.iconImage.setBackground(mContext.getDrawable(R.drawable.media_home_icon_anim_background));
        holder.iconImage.setBackgroundTintList(
                ColorStateList.valueOf(mMediaClient.getMediaUiData().getThemeColor()));
        // When the client's play state is 1 or 2, or this album is not playing, the overlay and
        // icon are hidden and the title is shown again. This also clears cards that were recycled
        // from a playing album.
        if (mMediaClient.getPlayStateData().getState() == 2
                || mMediaClient.getPlayStateData().getState() == 1
                || !queueItem.isPlaying()) {
            holder.coverImage.setForeground(null);
            holder.iconImage.setVisibility(View.GONE);
            holder.titleText.setVisibility(View.VISIBLE);
            return;
        }

        // Continues only when the background resource actually inflated into an AnimationDrawable,
        // because the cast below depends on it.
        if (!(holder.iconImage.getBackground() instanceof AnimationDrawable)
                || !queueItem.isPlaying()) {
            return;
        }

        holder.iconImage.setVisibility(View.VISIBLE);
        // Any animation from another card that is still running is stopped first, so that only the
        // newest playing card keeps animating.
        if (mCurrentAnimation != null && mCurrentAnimation.isRunning()) {
            DraleRiaLog.info(TAG, "microAnimation set stop");
            mCurrentAnimation.stop();
        }

        mCurrentAnimation = (AnimationDrawable) holder.iconImage.getBackground();
        // The dim foreground is added over the cover only when the animation is started, so that
        // the icon stands out against the artwork.
        if (!mCurrentAnimation.isRunning()) {
            holder.coverImage.setForeground(
                    holder.itemView.getContext().getDrawable(R.drawable.media_home_icon_foreground_background));
            mCurrentAnimation.start();
        }
        // Cards with a play button hide the title while playing, and the animated icon takes its
        // place.
        if (holder.actionButton != null) {
            holder.titleText.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the info strip and, when the card has a controls layout, the round play button. It
     * then sizes the icon and sets the play icon and animation state.
     */
    private void bindItemControls(MediaQueueItem queueItem, BaseViewHolder holder) {
        if (holder.infoLayout.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) holder.infoLayout.getLayoutParams();
            params.width = MediaLayoutConfigManager.getInstance().getLayoutConfig().getCoverSize();
            params.height = MediaLayoutConfigManager.getInstance().getLayoutConfig().getInfoHeight();
            holder.infoLayout.setLayoutParams(params);
        }
        holder.infoLayout.setBackground(
                mContext.getDrawable(R.drawable.media_item_background_view_shape));
        if (holder.controlsLayout != null) {
            if (holder.controlsLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams controlParams =
                        (LinearLayout.LayoutParams) holder.controlsLayout.getLayoutParams();
                controlParams.width = MediaLayoutConfigManager.getInstance().getLayoutConfig().getPlayButtonSize();
                controlParams.height = MediaLayoutConfigManager.getInstance().getLayoutConfig().getPlayButtonSize();
                controlParams.setMargins(
                        MediaLayoutConfigManager.getInstance().getLayoutConfig().getItemMargin(), 0,
                        MediaLayoutConfigManager.getInstance().getLayoutConfig().getItemMargin(),
                        MediaLayoutConfigManager.getInstance().getLayoutConfig().getItemMargin());
                holder.controlsLayout.setLayoutParams(controlParams);
                holder.controlsLayout.setFocusDrawableRadius(
                        MediaLayoutConfigManager.getInstance().getLayoutConfig().getPlayButtonSize() / 2f);
                holder.controlsLayout.setTag(queueItem);
                holder.controlsLayout.setOnClickListener(this);
                holder.controlsLayout.setOnTouchListener(mSpringMotion);
                // INVISIBLE rather than GONE keeps the button's space, so playable and
                // non-playable cards line up the same way.
                holder.controlsLayout.setVisibility(queueItem.isPlayable() ? View.VISIBLE : View.INVISIBLE);
            }

            // Inside the controls block, actionButton is dereferenced without a null check, so a
            // layout with controls is expected to also contain the action button.
            MediaPlaybackUtils.clipRoundCorner(holder.playButtonImage,
                    MediaLayoutConfigManager.getInstance().getLayoutConfig().getPlayButtonSize() / 2);
            ViewGroup.LayoutParams playButtonParams = holder.actionButton.getLayoutParams();
            // The glyph is half the button size; for example, an 80 px button gets a 40 px icon
            // centred inside its circle.
            playButtonParams.width = MediaLayoutConfigManager.getInstance().getLayoutConfig().getPlayButtonSize() / 2;
            playButtonParams.height = MediaLayoutConfigManager.getInstance().getLayoutConfig().getPlayButtonSize() / 2;
            holder.actionButton.setLayoutParams(playButtonParams);
            holder.actionButton.setScaleType(ImageButton.ScaleType.CENTER_CROP);
            holder.actionButton.setColorFilter(mContext.getColor(R.color.color_media_text));
            holder.actionButton.setBackgroundColor(mContext.getColor(android.R.color.transparent));
        }
        resizeContainer(holder);
        updatePlayIcon(queueItem, holder);
    }

    private void bindTexts(MediaQueueItem queueItem, BaseViewHolder holder) {
        if (holder.titleText.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams titleParam =
                    (LinearLayout.LayoutParams) holder.titleText.getLayoutParams();
            // In the compact style the title fills the width and is centred under the circular
            // cover; in the text style it gets a fixed configured width, aligns right and has end
            // and bottom margins.
            titleParam.width = mPatternStyle.charAt(1) == '0'
                    ? LinearLayout.LayoutParams.MATCH_PARENT
                    : MediaLayoutConfigManager.getInstance().getLayoutConfig().getTitleWidth();
            titleParam.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            if (mPatternStyle.charAt(1) != '0') {
                titleParam.setMargins(0, 0, MediaLayoutConfigManager.getInstance().getLayoutConfig().getMarginEnd(),
                        MediaLayoutConfigManager.getInstance().getLayoutConfig().getItemMargin() / 2);
            }
            holder.titleText.setLayoutParams(titleParam);
        }
        holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                MediaLayoutConfigManager.getInstance().getLayoutConfig().getTitleTextSize());
        holder.titleText.setMaxEms(7);
        // Falls back to the plain title when the display title is empty or null.
        holder.titleText.setText(TextUtils.isEmpty(queueItem.getDisplayTitle())
                ? queueItem.getTitle() : queueItem.getDisplayTitle());
        if (mPatternStyle.charAt(1) == '0') {
            holder.titleText.setGravity(Gravity.CENTER);
        } else {
            holder.titleText.setGravity(Gravity.RIGHT);
        }

        // The subtitle spans the cover width with a configured height and top margin; long text is
        // cut to two lines ending in an ellipsis.
        if (holder.subtitleText.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams subtitleParam =
                    (LinearLayout.LayoutParams) holder.subtitleText.getLayoutParams();
            subtitleParam.width = MediaLayoutConfigManager.getInstance().getLayoutConfig().getCoverSize();
            subtitleParam.height = MediaLayoutConfigManager.getInstance().getLayoutConfig().getSubtitleHeight();
            subtitleParam.setMargins(0, MediaLayoutConfigManager.getInstance().getLayoutConfig().getSubtitleMarginTop(),
                    0, 0);
            holder.subtitleText.setLayoutParams(subtitleParam);
        }
        holder.subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                MediaLayoutConfigManager.getInstance().getLayoutConfig().getSubtitleTextSize());

        holder.subtitleText.setText(queueItem.getSubtitle());
        holder.subtitleText.setMaxLines(2);
        holder.subtitleText.setEllipsize(TextUtils.TruncateAt.END);
        if (mPatternStyle.charAt(1) == '0') {
            holder.subtitleText.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        // The subtitle is tagged and clickable like the other card parts, but onClick acts only
        // when its id is one of the handled ones.
        holder.subtitleText.setTag(queueItem);
        holder.subtitleText.setOnClickListener(this);
    }

    private void bindFocusHandler(MediaQueueItem queueItem, BaseViewHolder holder) {
        holder.itemLayout.setTag(queueItem);
        // Focus is drawn around the body view. The outer layout's key listener turns D-pad center
        // and Enter presses into a click on the combined text view, which onClick treats like a
        // cover tap.
        holder.itemLayout.setFocusChild(holder.bodyLayout);
        holder.itemLayout.setFocusDrawableRadius(Float.NEGATIVE_INFINITY);
        holder.itemLayout.setOnKeyListener((view, keyCode, event) -> {
            if (event == null) {
                DraleRiaLog.warn(TAG, "event is null");
                return false;
            }
            // Reacts only on key down, so one physical press triggers one click; other keys return
            // false and keep normal focus navigation.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        holder.itemLayout.findViewById(
                                R.id.media_play_combined_text).performClick();
                        return true;
                    default:
                }
            }
            return false;
        });
        holder.itemLayout.setOnClickListener(this);
    }

    private GradientDrawable createRoundRect(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * The pressed entry must be added before the empty state set, because StateListDrawable uses
     * the first matching entry and an empty set matches every state.
     */
    private StateListDrawable createPressSelector(int radius) {
        GradientDrawable rest = createRoundRect(mContext.getColor(
                R.color.color_media_background_button), radius);
        GradientDrawable pressed = createRoundRect(mContext.getColor(
                R.color.color_media_play_button_background), radius);

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
        drawable.addState(new int[] { }, rest);
        return drawable;
    }

    /**
     * Shows the client's current cover bitmap right away when it exists and has not been recycled,
     * otherwise the default cover. It then asks the item to load its own icon, passing 256, with a
     * callback that holds this adapter, the item and the holder.
     */
    private void loadCover(MediaQueueItem queueItem, BaseViewHolder holder) {
        Bitmap cover = null;
        if (mMediaClient != null) {
            cover = mMediaClient.getMediaUiData().getCoverBitmap();
        }

        if (cover != null && !cover.isRecycled()) {
            holder.coverImage.setImageBitmap(cover);
        } else {
            holder.coverImage.setImageBitmap(MediaStatusManager.getInstance().getDefaultCover());
        }

        queueItem.loadIcon(new CoverLoadCallback(this, queueItem, holder), 256);
    }

    /**
     * Pauses a playing album; otherwise it reports the play click and starts playback from the
     * album's media id and extras, going through checkBeforePlay first when the item asks for a
     * check.
     */
    private void togglePlay(MediaQueueItem queueItem) {
        if (mMediaClient == null) {
            DraleRiaLog.warn(TAG, MEDIA_CLIENT_NULL);
            return;
        }
        if (queueItem.isPlaying()) {
            mMediaClient.pauseMedia();
            BdReporter.reportMediaViewClick(mPackageName, BdMediaConstant$ViewType.ALBUM_PAUSE);
        } else {
            final String mediaId = queueItem.getMediaId();
            final Bundle extras = queueItem.getExtras();
            // The play click is reported before the check, so it is counted whether or not the
            // check later runs the callback.
            BdReporter.reportMediaViewClick(mPackageName, BdMediaConstant$ViewType.ALBUM_PLAY);
            if (queueItem.needsPlayCheck()) {
                MediaPlaybackUtils.checkBeforePlay(mPackageName, mediaId, extras, mMediaClient, () -> {
                    // The client is checked again inside the callback because it runs later, after
                    // checkBeforePlay has done its work.
                    if (mMediaClient != null) {
                        mMediaClient.playFromMediaId(mediaId, extras);
                    }
                });
            } else {
                mMediaClient.playFromMediaId(mediaId, extras);
            }
        }
    }

    /**
     * Switches the button between the pause and play drawables to match the item's playing flag,
     * then updates the animated icon for the same state.
     */
    private void updatePlayIcon(MediaQueueItem item, BaseViewHolder viewHolder) {
        if (viewHolder.actionButton != null) {
            int resId = item.isPlaying()
                    ? R.drawable.media_home_button_pause : R.drawable.media_home_button_play;
            viewHolder.actionButton.setImageDrawable(mContext.getDrawable(resId));
        }
        updatePlayAnimation(item, viewHolder);
    }

    /**
     * An item that is already playing, or that needs no check, opens the play page directly;
     * otherwise the page opens only when the check calls back.
     */
    private void startPlayback(MediaQueueItem item) {
        if (!item.needsPlayCheck() || item.isPlaying()) {
            openPlayPage(item);
        } else {
            final String mediaId = item.getMediaId();
            final Bundle extras = item.getExtras();
            MediaPlaybackUtils.checkBeforePlay(mPackageName, mediaId, extras, mMediaClient, () -> {
                if (item != null) {
                    openPlayPage(item);
                }
            });
        }
    }

    /**
     * Starts playback of a non-playing item before the activity launch, so the play page opens on
     * the chosen album. The reorder flag brings an existing play activity to the front instead of
     * stacking another one.
     */
    private void openPlayPage(MediaQueueItem queueItem) {
        DraleRiaLog.info(TAG, "start MediaPlayActivity");
        Optional<Activity> mTopActivity = ActivityStack.getInstance().getTopActivity();
        // Without a top activity there is nothing to launch from, so the tap is dropped after
        // logging.
        if (!mTopActivity.isPresent()) {
            DraleRiaLog.warn(TAG, TOP_ACTIVITY_NULL);
            return;
        }
        Intent intent = new Intent(mTopActivity.get(), MediaPlayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("packageName", mPackageName);
        intent.putExtra("startWhere", "MediaHomeActivity");
        if (!queueItem.isPlaying()) {
            mMediaClient.playFromMediaId(queueItem.getMediaId(), queueItem.getExtras());
        }
        ActivityStarter.startActivity(mTopActivity.get(), intent);
    }

    /**
     * Opens the album list and passes the item itself, the package and pattern character 0 as a
     * one-character string, so the list page can follow the same style.
     */
    private void openListPage(MediaQueueItem queueItem) {
        Optional<Activity> mTopActivity = ActivityStack.getInstance().getTopActivity();
        if (!mTopActivity.isPresent()) {
            DraleRiaLog.warn(TAG, TOP_ACTIVITY_NULL);
            return;
        }
        Intent intent = new Intent(mTopActivity.get(), MediaListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("packageName", mPackageName);
        intent.putExtra("mediaQueueItem", queueItem);
        intent.putExtra("styleFirst", String.valueOf(mPatternStyle.charAt(0)));
        intent.putExtra("startWhere", "MediaHomeActivity");
        ActivityStarter.startActivity(mTopActivity.get(), intent);
    }
}

/*
 * Adapts a list of media queue items into RecyclerView rows, with optional header and footer
 * views. Each row shows a title, tag texts, a cover image, a progress bar and a playing animation.
 * A row click either opens a media list screen or starts playback and opens the play screen. A
 * five-character pattern style string decides several things: which layout is inflated (index 3),
 * whether clicks open a list (indexes 0 and 1), whether the progress bar can show (index 0), and
 * whether the VIP icon or the progress layout shows (index 4). The item list, client, views and
 * animation fields are inherited from the base adapter and shared by every bind and click path.
 */
package com.huawei.draleria.externalapps.media.ui.layout.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.externalapps.media.MediaActivityManager;
import com.huawei.draleria.externalapps.media.MediaListActivity;
import com.huawei.draleria.externalapps.media.MediaPlayActivity;
import com.huawei.draleria.externalapps.media.core.bean.MediaQueueItem;
import com.huawei.draleria.externalapps.media.core.model.IMediaClient;
import com.huawei.draleria.externalapps.media.ui.status.StatusCacheManager;
import com.huawei.draleria.externalapps.media.ui.status.StatusCacheModel;

import app.thread.TaskExecutor;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import app.music.MediaUtils;
import com.huawei.draleria.base.constant.BdMediaConstant$ViewType;

public class MediaListAdapter extends MediaHomeBaseAdapter implements View.OnClickListener {
    private static final String TAG = ":MediaListAda ";

    /**
     * True when the adapter was created for the playlist or album list source; after the play
     * screen is launched, the then-top activity is finished 200 ms later.
     */
    private boolean fromPlaylistOrAlbum = false;

    /**
     * Source tag passed into playback as "playFromWhere"; it also decides whether clicks are
     * reported.
     */
    private String startSource = "";

    /**
     * Set through setFromVoice; when true, the play screen is told it was started from a
     * voice-driven list, instead of deriving the start page from the cached focus page.
     */
    private boolean fromVoice = false;

    public MediaListAdapter(Context context, String packageName, String patternStyle,
            IMediaClient mediaClient, String startSource) {
        DraleRiaLog.info(TAG, "create MediaHomeListAdapter");
        // The pattern style is a string of five flag characters
        if (!TextUtils.isEmpty(patternStyle) && patternStyle.length() == 5) {
            mPatternStyle = patternStyle;
        } else {
            DraleRiaLog.warn(TAG, "patternStyle's length is wrong");
            mPatternStyle = "00000";
        }
        // Index 3 picks the row layout. For "10010", index 3 is '1', so the full music_list_layout
        // is used; a '0' there gives the mini list item layout.
        mLayoutResourceId = Objects.equals(String.valueOf(mPatternStyle.charAt(3)),
                "0") ? R.layout.music_home_mini_list_item_layout : R.layout.music_list_layout;
        mContext = context;
        mPackageName = packageName;
        this.startSource = startSource;
        // Only these two exact source values enable the delayed finish after launching playback;
        // any other source, including "", leaves it false.
        fromPlaylistOrAlbum =
                "MediaListPlayList".equals(startSource) || "MediaListAlbumList"
                .equals(startSource);
        // Empties the inherited item list so a new adapter starts with no rows until data is
        // supplied.
        mAlbumInfos.clear();
        mMediaClient = mediaClient;
    }

    @Override
    public void onBindViewHolder(@NonNull MediaHomeViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (holder == null) {
            DraleRiaLog.warn(TAG, "viewHolder is null");
            return;
        }
        // View types 0 and 2 are the header and footer; their views are supplied whole, so there
        // is nothing to bind.
        boolean isHeaderView = getItemViewType(position) == 0;
        if (isHeaderView) {
            DraleRiaLog.info(TAG, "the header view");
            return;
        }
        boolean isFooterView = getItemViewType(position) == 2;
        if (isFooterView) {
            DraleRiaLog.info(TAG, "the footer view");
            return;
        }
        // Converts the adapter position to an index into the item list by removing the header
        // offset. Anything outside 0..size-1 is rejected, so a stale layout position cannot throw.
        int playIndex = getDataPosition(holder);
        if (playIndex < 0 || playIndex > mAlbumInfos.size() - 1) {
            DraleRiaLog.warn(TAG, "index out of bounds app info size:" + mAlbumInfos.size() + " index:" + playIndex);
            return;
        }
        if (payloads != null && !payloads.isEmpty()) {
            MediaQueueItem item = mAlbumInfos.get(playIndex);
            if (payloads.get(0) instanceof String) {
                String info = (String) payloads.get(0);
                switch (info) {
                    case "updateSubscript":
                        // A selection change can move the subscript, the animation and the
                        // progress bar at once, so all three are refreshed.
                        updateSubscript(holder, position);
                        updatePlayingAnimation(item, holder);
                        updateProgressBar(item, holder);
                        break;
                    case "updatePlayState":
                        DraleRiaLog.info(TAG, "updatePlayState");
                        updateProgressBar(item, holder);
                        updatePlayingAnimation(item, holder);
                        break;
                    case "updateProgressbar":
                        updateProgressBar(item, holder);
                        break;
                    default:
                        break;
                }
            }
            // Keeps the holder pointing at the current item so a later click acts on fresh data,
            // even when no view changed.
            holder.setQueueItem(item);
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MediaHomeViewHolder holder, int position) {
        if (holder == null) {
            DraleRiaLog.warn(TAG, "viewHolder is null");
            return;
        }
        boolean isHeaderView = getItemViewType(position) == 0;
        if (isHeaderView) {
            DraleRiaLog.info(TAG, "the header view");
            return;
        }
        boolean isFooterView = getItemViewType(position) == 2;
        if (isFooterView) {
            DraleRiaLog.info(TAG, "the footer view");
            return;
        }
        int playIndex = getDataPosition(holder);
        if (playIndex < 0 || playIndex > mAlbumInfos.size() - 1) {
            DraleRiaLog.warn(TAG, "index out of bounds size:" + mAlbumInfos.size() + " index:" + playIndex);
            return;
        }
        // Full bind order: item reference, focus background, title, tags, animation, cover,
        // progress, subscript. The item reference is set first so the click handler sees it.
        MediaQueueItem item = mAlbumInfos.get(playIndex);
        holder.setQueueItem(item);
        applyRoundedCorners(holder);
        bindTitle(item, holder);
        bindArtistInfo(item, holder);
        updatePlayingAnimation(item, holder);
        bindCover(item, holder);
        updateProgressBar(item, holder);
        updateSubscript(holder, position);
    }

    @Override
    @NonNull
    public MediaHomeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Header and footer holders are created only when the views were provided. A type 0 or 2
        // without its view falls through and inflates a normal row.
        if ((mHeaderView != null) && (viewType == 0)) {
            return new MediaHomeViewHolder(mHeaderView, mPatternStyle, true, false, false);
        }
        if ((mFooterView != null) && (viewType == 2)) {
            return new MediaHomeViewHolder(mFooterView, mPatternStyle, false, true, false);
        }
        View viewGroup;
        if (parent != null) {
            viewGroup = LayoutInflater.from(parent.getContext()).inflate(mLayoutResourceId, parent, false);
            // Forces every row to full width and wrap-content height, whatever the inflated layout
            // declares.
            if (viewGroup.getLayoutParams() instanceof RecyclerView.LayoutParams) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) viewGroup.getLayoutParams();
                params.width = RecyclerView.LayoutParams.MATCH_PARENT;
                params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                viewGroup.setLayoutParams(params);
            }
        } else {
            DraleRiaLog.info(TAG, "viewGroup is null");
            // Without a parent there is nothing to inflate into, so an empty View stands in as the
            // row.
            viewGroup = new View(mContext);
        }
        MediaHomeViewHolder holder = new MediaHomeViewHolder(viewGroup, mPatternStyle, false, false, false);
        // The holder is stored as the view's tag so onClick can recover it from the clicked view
        // alone.
        viewGroup.setTag(holder);
        viewGroup.setOnClickListener(this);
        // Touch handling uses the inherited spring motion listener, while clicks come to this
        // adapter.
        viewGroup.setOnTouchListener(mSpringMotion);
        return holder;
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            DraleRiaLog.warn(TAG, "view is null");
            return;
        }
        Object holderObj = view.getTag();
        if (!(holderObj instanceof MediaHomeViewHolder)) {
            DraleRiaLog.warn(TAG, "wrong tag type");
            return;
        }
        // Reporting happens for every click whose tag is a holder, before the view id is checked.
        reportPlayListClick();
        MediaHomeViewHolder holder = (MediaHomeViewHolder) holderObj;
        DraleRiaLog.info(TAG, "onclick: " + view.getId());
        int viewId = view.getId();
        if ((viewId == R.id.song_container) || (viewId == R.id.song_play_image)) {
            // Both index 0 and index 1 must be '1'. For "10000" the click plays the item instead
            // of opening a list.
            if (Objects.equals(String.valueOf(mPatternStyle.charAt(0)), "1")
                    && Objects.equals(String.valueOf(mPatternStyle.charAt(1)),
                    "1")) {
                startMediaListActivity(holder);
            } else {
                MediaQueueItem item = holder.queueItem;
                if (item != null) {
                    if (item.isCheckPayment() && !item.isSelected()) {
                        MediaUtils.checkPayment(mPackageName, item.getItemId(), item.getExtras(), mMediaClient,
                                () -> playAfterSubscribe(holder));
                    } else {
                        startMediaPlayActivity(holder);
                    }
                }
            }
        }
    }

    /**
     * Starts MediaPlayActivity for the item of the holder, playing the item first if it is not the selected one
     *
     * @param holder Holder object
     */
    private void startMediaPlayActivity(MediaHomeViewHolder holder) {
        DraleRiaLog.info(TAG, "start MediaPlayActivity");
        // The top activity tracked by MediaActivityManager serves as the launch context; without
        // one, nothing is played or started.
        Optional<Activity> activity = MediaActivityManager.getInstance().getTopActivity();
        if (!activity.isPresent()) {
            DraleRiaLog.warn(TAG, "top activity is null");
            return;
        }

        if (holder.queueItem == null) {
            DraleRiaLog.warn(TAG, "holder.mMediaQueueItem is null");
            return;
        }

        Intent intent = new Intent(activity.get(), MediaPlayActivity.class);
        // REORDER_TO_FRONT brings an existing play screen forward instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("packageName", this.mPackageName);

        if (fromVoice) {
            intent.putExtra("startWhere", "MediaListForVoice");
        } else {
            StatusCacheModel statusCacheModel = StatusCacheManager.getInstance().getStatusCacheModel(mPackageName);
            StatusCacheModel.FocusPage currentPage = statusCacheModel.getCurrentPage();
            // When focus is on the content page, the play screen is told it came from the home
            // screen; otherwise from the list screen.
            String startFrom = currentPage == StatusCacheModel.FocusPage.CONTENT_PAGE ? "MediaHomeActivity"
                    : "MediaListActivity";
            intent.putExtra("startWhere", startFrom);
        }
        // Playback is requested only for an item that is not already selected, so tapping the
        // current item just reopens the play screen. The source tag is added under "playFromWhere"
        // to the item's extras before they are passed to the client.
        if (!holder.queueItem.isSelected()) {
            Bundle bundle = holder.queueItem.getExtras();
            bundle.putString("playFromWhere", startSource);
            mMediaClient.playFromMediaId(holder.queueItem.getItemId(), bundle);
        }
        ComponentUtils2.startActivitySafely(activity.get(), intent);
        if (fromPlaylistOrAlbum) {
            // Finishes the activity captured before the launch, not whatever is on top 200 ms
            // later. This closes the playlist or album screen behind the play screen.
            TaskExecutor.getInstance().getMainHandler().postDelayed(() -> finishTopActivity(activity), 200L);
        }
    }

    /**
     * Maps a layout position to a list index. With a header, layout position 3 becomes index 2;
     * without one it stays 3. The result can be -1 for the header row, which callers reject.
     */
    private int getDataPosition(MediaHomeViewHolder holder) {
        int position = holder.getLayoutPosition();
        int localPosition = position;
        if (mHeaderView != null) {
            localPosition = position - 1;
        }
        return localPosition;
    }

    private void reportPlayListClick() {
        if ("MediaListPlayList".equals(startSource)) {
            // Only clicks in the playing list are reported, tagged with the playing-list item view
            // type.
            BdReporter.reportMediaViewClick(mPackageName, BdMediaConstant$ViewType.PLAYING_LIST_ITEM.getValue());
        }
    }

    /**
     * Jump to MediaListActivity
     *
     * @param holder Holder of the clicked item
     */
    private void startMediaListActivity(MediaHomeViewHolder holder) {
        // Opens the list screen for the clicked item, passing the item and style index 0 so the
        // next screen can pick its own layout.
        DraleRiaLog.info(TAG, "start MediaListActivity");
        Optional<Activity> activity = MediaActivityManager.getInstance().getTopActivity();
        if (!activity.isPresent()) {
            DraleRiaLog.warn(TAG, "top activity is null");
            return;
        }
        Intent intent = new Intent(activity.get(), MediaListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("packageName", this.mPackageName);
        intent.putExtra("mediaQueueItem", holder.queueItem);
        String styleFirst = String.valueOf(mPatternStyle.charAt(0));
        intent.putExtra("styleFirst", styleFirst);
        intent.putExtra("startWhere", "MediaHomeActivity");
        ComponentUtils2.startActivitySafely(activity.get(), intent);
    }

    private static void finishTopActivity(Optional<Activity> activity) {
        // get() is not checked here; the only caller already confirmed the Optional was present
        // before posting this task.
        activity.get().finish();
    }

    private void playAfterSubscribe(MediaHomeViewHolder holder) {
        // Invoked by the payment check callback, so playback starts only once the check reports
        // success.
        startMediaPlayActivity(holder);
    }

    private void applyRoundedCorners(MediaHomeViewHolder holder) {
        // When the row has an inner content layout, the knob focus background goes there. The root
        // is then made neither focusable nor clickable, so focus and clicks do not land on two
        // nested views. Otherwise the root carries the focus background.
        float radius = mContext.getResources().getDimensionPixelSize(R.dimen.emui_corner_radius_mediums);
        if (holder.contentLayout != null) {
            CarKnobUtils.applyCustomFocusDrawable(holder.contentLayout.getContext(), holder.contentLayout, radius,
                    false,
                    false);
            holder.rootLayout.setFocusable(false);
            holder.rootLayout.setClickable(false);
        } else {
            CarKnobUtils.applyCustomFocusDrawable(holder.rootLayout.getContext(), holder.rootLayout, radius,
                    false,
                    false);
        }
    }

    private void bindCover(MediaQueueItem item, MediaHomeViewHolder holder) {
        int position = getDataPosition(holder);
        if (holder.coverText != null) {
            // The number shown is the 1-based list index, so index 0 displays "1". The same number
            // fills the row's accessibility description.
            holder.coverText.setText(String.valueOf(position + 1));
            if (holder.itemView != null) {
                holder.itemView.setContentDescription(String.format(Locale.ROOT,
                        CarApplication.getAppContext().getString(R.string.draleria_hispeech_bottom_text_song_label_des),
                        position + 1));
            }
        }
        if (holder.coverImage != null) {
            holder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Bitmap defaultBitmap = null;
            // The client's default icon is used first. A null or recycled bitmap falls back to the
            // shared cached default, so the cover is never left showing a recycled bitmap.
            if (mMediaClient != null) {
                defaultBitmap = mMediaClient.getMediaUiData().getDefaultIcon();
            }
            if (defaultBitmap == null || defaultBitmap.isRecycled()) {
                defaultBitmap = StatusCacheManager.getInstance().getDefaultBitmap();
            }
            holder.coverImage.setImageBitmap(defaultBitmap);
            String mediaUri = item.getIconUri();
            // Glide loads the remote cover only when both the title and the icon URI are
            // non-empty. The default just set is the placeholder, and dontAnimate avoids a
            // crossfade when rows rebind.
            if (!TextUtils.isEmpty(item.getTitle()) && !TextUtils.isEmpty(mediaUri)) {
                Glide.with(holder.coverImage).load(mediaUri).placeholder(
                        holder.coverImage.getDrawable()).dontAnimate()
                        .into(holder.coverImage);
            }
        }
    }

    private void updateProgressBar(MediaQueueItem item, MediaHomeViewHolder mHolder) {
        String styleString = String.valueOf(mPatternStyle.charAt(0));
        // A client that disables progress bars hides them for every row. Otherwise the bar shows
        // only for the selected item when style index 0 is '1'.
        if (mMediaClient != null && !mMediaClient.getMediaItemData().isProgressbarEnable()) {
            mHolder.progressBar.setVisibility(View.GONE);
        } else if ("1".equals(styleString) && item.isSelected()) {
            mHolder.progressBar.setVisibility(View.VISIBLE);
            // mutate() gives this bar its own drawable state, so tinting it does not recolor other
            // bars that share the same drawable resource.
            Drawable drawable = mHolder.progressBar.getProgressDrawable().mutate();
            LayerDrawable ld = drawable instanceof LayerDrawable ? (LayerDrawable) drawable : null;
            ScaleDrawable scaleDrawable = null;
            if (ld != null && ld.findDrawableByLayerId(android.R.id.progress) instanceof ScaleDrawable) {
                scaleDrawable = (ScaleDrawable) ld.findDrawableByLayerId(android.R.id.progress);
            }
            // Tint the progress layer with the media app's theme color
            if (scaleDrawable != null && scaleDrawable.getDrawable() instanceof GradientDrawable) {
                GradientDrawable gd = (GradientDrawable) scaleDrawable.getDrawable();
                gd.setColor(mMediaClient.getMediaUiData().getLogoHighLightColor());
            }
            // The bar's max comes from the cached model's list position and its progress from the
            // tab position, both read for this package.
            mHolder.progressBar.setMax(
                    StatusCacheManager.getInstance().getStatusCacheModel(mPackageName).getListPosition());
            mHolder.progressBar.setProgress(
                    StatusCacheManager.getInstance().getStatusCacheModel(mPackageName).getTabPosition());
        } else {
            mHolder.progressBar.setVisibility(View.GONE);
        }
    }

    private void updatePlayingAnimation(MediaQueueItem item, MediaHomeViewHolder mHolder) {
        // The animated background is reset on every bind, so a recycled holder never keeps another
        // row's animation frame. It is then tinted with the app's highlight color.
        mHolder.iconView.setBackground(mContext.getDrawable(R.drawable.music_animation));
        int color = mMediaClient.getMediaUiData().getLogoHighLightColor();
        ColorStateList colorStateList = ColorStateList.valueOf(color);
        mHolder.iconView.setBackgroundTintList(colorStateList);
        // For play states 1 and 2 the icon is hidden for every row, whatever the selection.
        if (mMediaClient.getPlayStateData().getState() == 2
                || mMediaClient.getPlayStateData().getState() == 1) {
            mHolder.iconView.setVisibility(View.GONE);
        } else if (mHolder.iconView.getBackground() instanceof AnimationDrawable && item.isSelected()) {
            mHolder.iconView.setVisibility(View.VISIBLE);
            // Only one row animates at a time. The previously tracked animation is stopped before
            // this row's animation becomes the tracked one and starts.
            if (mCurrentAnimation != null && mCurrentAnimation.isRunning()) {
                mCurrentAnimation.stop();
            }
            mCurrentAnimation = (AnimationDrawable) mHolder.iconView.getBackground();
            if (!mCurrentAnimation.isRunning()) {
                mCurrentAnimation.start();
            }
        } else {
            mHolder.iconView.setVisibility(View.GONE);
        }
    }

    private void bindArtistInfo(MediaQueueItem item, MediaHomeViewHolder holder) {
        // The VIP label, if any, comes first, followed by the item's tags. Only the first three
        // entries are shown.
        List<String> newArtistInfo = new ArrayList<>(3);
        if (item.isVip()) {
            newArtistInfo.add(CarApplication.getAppContext().getString(R.string.draleria_hispeech_need_pay));
        }
        newArtistInfo.addAll(item.getTags());
        int artistSize = newArtistInfo.size();
        // Entries fill the info views from the last one backwards
        if (artistSize == 0) {
            holder.infoTextFirst.setVisibility(View.GONE);
            holder.infoTextSecond.setVisibility(View.GONE);
            holder.infoTextThird.setVisibility(View.GONE);
        } else if (artistSize == 1) {
            holder.infoTextFirst.setVisibility(View.GONE);
            holder.infoTextSecond.setVisibility(View.GONE);
            holder.infoTextThird.setVisibility(View.VISIBLE);
            holder.infoTextThird.setText(newArtistInfo.get(0));
        } else if (artistSize == 2) {
            holder.infoTextFirst.setVisibility(View.GONE);
            holder.infoTextSecond.setVisibility(View.VISIBLE);
            holder.infoTextSecond.setText(newArtistInfo.get(0));
            holder.infoTextThird.setVisibility(View.VISIBLE);
            holder.infoTextThird.setText(newArtistInfo.get(1));
        } else {
            holder.infoTextFirst.setVisibility(View.VISIBLE);
            holder.infoTextFirst.setText(newArtistInfo.get(0));
            holder.infoTextSecond.setVisibility(View.VISIBLE);
            holder.infoTextSecond.setText(newArtistInfo.get(1));
            holder.infoTextThird.setVisibility(View.VISIBLE);
            holder.infoTextThird.setText(newArtistInfo.get(2));
        }
        holder.durationText.setText(item.getDuration());
        holder.durationText.setSingleLine();
        // Style index 4 set to '0' shows the progress layout; the same index also decides in
        // bindTitle whether the VIP icon can appear.
        if (Objects.equals(String.valueOf(mPatternStyle.charAt(4)),
                "0")) {
            holder.progressLayout.setVisibility(View.VISIBLE);
        } else {
            holder.progressLayout.setVisibility(View.GONE);
        }
    }

    private void bindTitle(MediaQueueItem item, MediaHomeViewHolder holder) {
        holder.mainText.setText(item.getTitle());
        holder.mainText.setSingleLine();
        holder.mainText.setIncludeFontPadding(false);
        holder.mainText.setGravity(Gravity.CENTER_VERTICAL);
        String vipStyle = String.valueOf(mPatternStyle.charAt(4));
        // The VIP icon goes at the end of the title only when the item is VIP and style index 4 is
        // not '0'. Every other case clears the compound drawables, so a recycled row does not keep
        // a stale icon.
        if (item.isVip() && !"0".equals(vipStyle)) {
            Drawable wantPayDrawable = mContext.getDrawable(R.drawable.music_whitelist_icon);
            if (wantPayDrawable == null) {
                DraleRiaLog.warn(TAG, "vip drawable is not exist");
                return;
            }
            holder.mainText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, wantPayDrawable, null);
        } else {
            holder.mainText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Sets whether the list was opened by a voice command
     *
     * @param isFromVoice true if opened by a voice command
     */
    public void setFromVoice(boolean isFromVoice) {
        // Read only when a click launches the play screen, so it affects clicks that happen after
        // this call.
        this.fromVoice = isFromVoice;
    }
}

/*
 * Binds the media queue items of one media app into RecyclerView rows, and turns a row click into
 * either opening a sub-list or starting playback. The five-character pattern style, checked in the
 * constructor, steers the rows. Characters 0 and 1 choose between MediaListActivity and
 * MediaPlayActivity on click, and character 0 also gates the progress bar. Character 3 picks the
 * row layout, and character 4 switches between the progress layout and the VIP badge. A full bind
 * refreshes title, tags, play icon, index, cover, progress and subscript, while a String payload
 * refreshes only the play-state parts, and when a header view is present, row positions shift down
 * by one to index mAlbumInfos.
 */
package com.huawei.hicar.externalapps.media.ui.layout.adapter;

import com.huawei.draleria.externalapps.media.ui.layout.adapter.MediaHomeBaseAdapter;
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
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.CarApplication;
import com.huawei.hicar.base.util.ActivityStarter;
import app.util3.DraleRiaLog;
import com.huawei.draleria.common.BdReporter;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.hicar.deviceai.R;
import com.huawei.hicar.externalapps.media.ActivityStack;
import com.huawei.draleria.externalapps.media.MediaListActivity;
import com.huawei.draleria.externalapps.media.MediaPlayActivity;
import com.huawei.hicar.externalapps.media.playback.MediaPlaybackUtils;
import com.huawei.draleria.externalapps.media.core.bean.MediaQueueItem;
import com.huawei.draleria.externalapps.media.core.control.IMediaServlet;
import com.huawei.draleria.externalapps.media.core.model.IMediaClient;
import com.huawei.hicar.externalapps.media.ui.status.MediaStatusManager;
import com.huawei.draleria.externalapps.media.ui.status.StatusCacheModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import app.thread.TaskExecutor;
import com.huawei.draleria.base.constant.BdMediaConstant$ViewType;

public class MediaHomeListAdapter extends MediaHomeBaseAdapter implements View.OnClickListener {
    private static final String TAG = ":MediaListAda ";

    /**
     * True only when sourceWhere is "MediaListPlayList" or "MediaListAlbumList". In that case the
     * top activity is finished 200 ms after MediaPlayActivity is started.
     */
    private boolean finishAfterStart = false;

    /**
     * Passed as "playFromWhere" in the extras when playback starts from a row, and checked by
     * reportPlayingListItem.
     */
    private String sourceWhere = "";

    /**
     * When true, MediaPlayActivity gets startWhere "MediaListForVoice" instead of a value taken
     * from the focus page.
     */
    private boolean voiceMode = false;

    public void setVoiceMode(boolean mode) {
        voiceMode = mode;
    }

    /**
     * MediaHomeListAdapter 构造方法
     *
     * @param context context
     * @param packageName media app package name
     * @param patternStyle five-character pattern style
     * @param mediaClient media client
     * @param sourceWhere where the list was opened from
     */
    public MediaHomeListAdapter(Context context, String packageName, String patternStyle,
            IMediaClient mediaClient, String sourceWhere) {
        super();
        DraleRiaLog.i(TAG, "create MediaHomeListAdapter");
        // Any length other than five falls back to "00000", so the later reads of characters 0 to
        // 4 stay in range. A fallback style therefore gets media_home_item_list, because its
        // character 3 is '0'.
        if (TextUtils.isEmpty(patternStyle) || patternStyle.length() != 5) {
            DraleRiaLog.e(TAG, "patternStyle's length is wrong");
            mPatternStyle = "00000";
        } else {
            mPatternStyle = patternStyle;
        }

        if (mPatternStyle.charAt(3) == '0') {
            mLayoutResourceId = R.layout.media_home_item_list;
        } else {
            mLayoutResourceId = R.layout.media_home_item_list_new;
        }
        mContext = context;
        mPackageName = packageName;
        this.sourceWhere = sourceWhere;
        finishAfterStart = "MediaListPlayList".equals(sourceWhere)
                || "MediaListAlbumList".equals(sourceWhere);
        // A new adapter starts with no rows; data arrives later through the base adapter's list.
        mAlbumInfos.clear();
        mMediaClient = mediaClient;
    }

    private void updatePlayButton(MediaQueueItem item, BaseViewHolder holder) {
        // The pause shape is set and tinted with the theme colour on every bind. A stopped or
        // paused client hides the icon for every row, whatever the item's own state.
        holder.statusImage.setBackground(mContext.getDrawable(R.drawable.shape_pause));
        ColorStateList colorStateList = ColorStateList.valueOf(mMediaClient.getMediaUiData().getThemeColor());
        holder.statusImage.setBackgroundTintList(colorStateList);
        int mediaState = mMediaClient.getPlayStateData().getState();
        if (mediaState == PlaybackStateCompat.STATE_STOPPED
                || mediaState == PlaybackStateCompat.STATE_PAUSED) {
            holder.statusImage.setVisibility(View.GONE);
        } else if (holder.statusImage.getBackground() instanceof AnimationDrawable
                && item.isPlaying()) {
            holder.statusImage.setVisibility(View.VISIBLE);
            // mCurrentAnimation is shared by all rows. Stopping the earlier one before taking this
            // row's drawable means at most one row animates at a time.
            if (mCurrentAnimation != null && mCurrentAnimation.isRunning()) {
                mCurrentAnimation.stop();
            }
            mCurrentAnimation = (AnimationDrawable) holder.statusImage.getBackground();
            if (!mCurrentAnimation.isRunning()) {
                mCurrentAnimation.start();
            }
        } else {
            holder.statusImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewRecycled(@NonNull BaseViewHolder holder) {
        super.onViewRecycled(holder);
        // Calls release on the queue item bound to the recycled row. A holder with no item is
        // logged and skipped.
        if (holder == null || holder.getQueueItem() == null) {
            DraleRiaLog.e(TAG, "onViewRecycled, holder is null");
            return;
        }
        MediaQueueItem mediaQueueItem = holder.getQueueItem();
        mediaQueueItem.release();
    }

    private void updateTagViews(MediaQueueItem item, BaseViewHolder holder) {
        // The detail slots fill from the right: the VIP text comes first when the item is VIP,
        // then the item's tags. For example, VIP plus one tag shows the VIP text in the second
        // slot and the tag in the third, with the first slot hidden. With four or more entries,
        // only the first three show.
        List<String> tags = new ArrayList<>(3); //size: give 3 to ArrayList
        if (item.isVip()) {
            tags.add(CarApplication.getInstance().getString(R.string.vip_marker_obvious));
        }
        tags.addAll(item.getTags());
        int numOfTags = tags.size();
        switch (numOfTags) {
            case 0:
                holder.firstDetailText.setVisibility(View.GONE);
                holder.secondDetailText.setVisibility(View.GONE);
                holder.thirdDetailText.setVisibility(View.GONE);
                break;
            case 1:
                holder.firstDetailText.setVisibility(View.GONE);
                holder.secondDetailText.setVisibility(View.GONE);
                holder.thirdDetailText.setVisibility(View.VISIBLE);
                holder.thirdDetailText.setText(tags.get(0));
                break;
            case 2:
                holder.firstDetailText.setVisibility(View.GONE);
                holder.secondDetailText.setVisibility(View.VISIBLE);
                holder.secondDetailText.setText(tags.get(0));
                holder.thirdDetailText.setVisibility(View.VISIBLE);
                holder.thirdDetailText.setText(tags.get(1));
                break;
            default:
                holder.firstDetailText.setVisibility(View.VISIBLE);
                holder.firstDetailText.setText(tags.get(0));
                holder.secondDetailText.setVisibility(View.VISIBLE);
                holder.secondDetailText.setText(tags.get(1));
                holder.thirdDetailText.setVisibility(View.VISIBLE);
                holder.thirdDetailText.setText(tags.get(2));
                break;
        }
        holder.durationText.setText(item.getDuration());
        holder.durationText.setSingleLine();
        // The progress layout shows only when style character 4 is '0'.
        if ("0".equals(String.valueOf(mPatternStyle.charAt(4)))) {
            holder.progressLayout.setVisibility(View.VISIBLE);
        } else {
            holder.progressLayout.setVisibility(View.GONE);
        }
    }

    private void updateTitle(MediaQueueItem item, BaseViewHolder holder) {
        holder.nameText.setText(item.getTitle());
        holder.nameText.setSingleLine();
        holder.nameText.setIncludeFontPadding(false);
        holder.nameText.setGravity(Gravity.CENTER_VERTICAL);
        // Despite its name, this holds style character 4. The VIP badge shows only when that
        // character is not '0', which is the case where updateTagViews hides the progress layout.
        String patternThirdStyle = String.valueOf(mPatternStyle.charAt(4));

        if (item.isVip() && !"0".equals(patternThirdStyle)) {
            Drawable drawable = mContext.getDrawable(R.drawable.vip_marker_square_white);
            if (drawable == null) {
                DraleRiaLog.e(TAG, "vip drawable is not exist");
                return;
            }
            holder.nameText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null, null, drawable, null);
        } else {
            // Non-VIP rows clear the end drawable, so a recycled row does not keep a badge from
            // its previous item.
            holder.nameText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null, null, null, null);
        }
    }

    /**
     * Update round corner
     *
     * @param holder The viewHolder
     */
    private void updateCornerRadius(@NonNull BaseViewHolder holder) {
        float cornerRadius = mContext.getResources()
                .getDimensionPixelSize(R.dimen.emui_corner_radius_mediums);
        // With a number layout, the focus background goes on that layout, and the item container
        // stops taking focus and clicks. Without one, the container gets the background.
        if (holder.numberLayout != null) {
            CarKnobUtils.setFocusBackground(holder.numberLayout.getContext(),
                    holder.numberLayout, cornerRadius, false, false);
            holder.itemContainer.setFocusable(false);
            holder.itemContainer.setClickable(false);
        } else {
            CarKnobUtils.setFocusBackground(holder.itemContainer.getContext(), holder.itemContainer,
                    cornerRadius, false, false);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            DraleRiaLog.e(TAG, "view is null");
            return;
        }
        // Only rows created in onCreateViewHolder carry the holder as tag and this listener;
        // header and footer views get neither there.
        Object onClickTag = view.getTag();
        if (!(onClickTag instanceof BaseViewHolder)) {
            DraleRiaLog.e(TAG, "wrong tag type");
            return;
        }

        // 播放列表点击上报埋点
        reportPlayingListItem();

        final BaseViewHolder holder = (BaseViewHolder) onClickTag;

        DraleRiaLog.i(TAG, "onclick: " + view);
        int viewId = view.getId();
        // A style starting with "11" opens the sub-list for the item. Any other style starts
        // playback instead. An item that needs a pre-check and is not already playing goes through
        // checkBeforePlay, which is given startMediaPlayActivity as its callback. An item that is
        // already playing skips the check and opens the player at once.
        if (viewId == R.id.media_item_container || viewId == R.id.album_item_container) {
            // the first two patternStyle values are "11", into the album
            if ("1".equals(String.valueOf(mPatternStyle.charAt(0)))
                    && "1".equals(String.valueOf(mPatternStyle.charAt(1)))) {
                startMediaListActivity(holder);
            } else {
                // into the MediaPlayActivity
                MediaQueueItem item = holder.queueItem;
                if (item == null) {
                    return;
                }
                if (item.isNeedPreCheck() && !item.isPlaying()) {
                    MediaPlaybackUtils.checkBeforePlay(mPackageName, item.getMediaId(),
                            item.getExtras(), mMediaClient, () -> startMediaPlayActivity(holder));
                } else {
                    startMediaPlayActivity(holder);
                }
            }
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // View type 0 is the header and 2 is the footer, used only when those views are set. Other
        // types inflate the row layout chosen in the constructor.
        if (mHeaderView != null && viewType == 0) {
            return new BaseViewHolder(mHeaderView, mPatternStyle, true, false, false);
        }
        if (mFooterView != null && viewType == 2) {
            return new BaseViewHolder(mFooterView, mPatternStyle, false, true, false);
        }
        View view;
        if (viewGroup != null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    mLayoutResourceId, viewGroup, false);
            if (view.getLayoutParams() instanceof RecyclerView.LayoutParams) {
                // The width is forced to fill the parent and the height to wrap its content,
                // whatever the layout file sets.
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                params.width = FrameLayout.LayoutParams.MATCH_PARENT;
                params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                view.setLayoutParams(params);
            }
        } else {
            DraleRiaLog.i(TAG, "viewGroup is null");
            // A null parent falls back to an empty View, so a holder is still returned.
            view = new View(mContext);
        }
        BaseViewHolder holder = new BaseViewHolder(view, mPatternStyle, false, false, false);
        view.setTag(holder);
        view.setOnClickListener(this);
        view.setOnTouchListener(mSpringMotion);
        return holder;
    }

    /**
     * Update ProgressBar
     *
     * @param item   MediaQueueItem
     * @param holder BaseViewHolder
     */
    private void updateProgressbar(MediaQueueItem item, BaseViewHolder holder) {
        String firstStyle = String.valueOf(mPatternStyle.charAt(0));
        IMediaServlet mediaServlet = mMediaClient;
        // The bar is hidden whenever the client's item data says not to show progress; a null
        // client skips this check. After that, the bar shows only for style character 0 being '1'
        // and an item that is playing.
        if (mediaServlet != null && !mediaServlet.getMediaItemData().isShowProgress()) {
            holder.progressBar.setVisibility(View.GONE);
            return;
        }
        if ("1".equals(firstStyle) && item.isPlaying()) {
            holder.progressBar.setVisibility(View.VISIBLE);
            // mutate() gives this bar its own drawable state, so recolouring does not reach other
            // rows sharing the same drawable. The theme colour applies only when the progress
            // layer is a ScaleDrawable wrapping a GradientDrawable; otherwise the current colour
            // stays.
            Drawable mutableDrawable = holder.progressBar.getProgressDrawable().mutate();
            LayerDrawable layerDrawable = (mutableDrawable instanceof LayerDrawable) ? (LayerDrawable) mutableDrawable : null;
            ScaleDrawable scaleDrawable = (layerDrawable != null && layerDrawable.findDrawableByLayerId(android.R.id.progress) instanceof ScaleDrawable)
                    ? (ScaleDrawable) layerDrawable.findDrawableByLayerId(android.R.id.progress) : null;
            if (scaleDrawable != null && scaleDrawable.getDrawable() instanceof GradientDrawable) {
                ((GradientDrawable) scaleDrawable.getDrawable()).setColor(mMediaClient.getMediaUiData().getThemeColor());
            }
            // Max and current progress come from this package's status cache model, not from the
            // item.
            holder.progressBar.setMax(MediaStatusManager.getInstance().getStatusCacheModel(mPackageName).getMaxProgress());
            holder.progressBar.setProgress(MediaStatusManager.getInstance().getStatusCacheModel(mPackageName).getCurrentProgress());
        } else {
            holder.progressBar.setVisibility(View.GONE);
        }
    }

    private void startMediaListActivity(BaseViewHolder holder) {
        DraleRiaLog.i(TAG, "start MediaListActivity");
        Optional<Activity> topActivity = ActivityStack.getInstance().getTopActivity();
        if (!topActivity.isPresent()) {
            DraleRiaLog.e(TAG, "top activity is null");
            return;
        }
        Intent intent = new Intent(topActivity.get(), MediaListActivity.class);
        // REORDER_TO_FRONT brings an existing MediaListActivity forward instead of stacking
        // another one. The clicked item and style character 0 travel as extras.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("packageName", mPackageName);
        intent.putExtra("mediaQueueItem", holder.queueItem);
        intent.putExtra("styleFirst", String.valueOf(mPatternStyle.charAt(0)));
        intent.putExtra("startWhere", "MediaHomeActivity");
        ActivityStarter.startActivity(topActivity.get(), intent);
    }

    private void startMediaPlayActivity(BaseViewHolder holder) {
        DraleRiaLog.i(TAG, "start MediaPlayActivity");
        Optional<Activity> topActivity = ActivityStack.getInstance().getTopActivity();
        if (!topActivity.isPresent()) {
            DraleRiaLog.e(TAG, "top activity is null");
            return;
        }
        if (holder.queueItem == null) {
            DraleRiaLog.e(TAG, "holder.mMediaQueueItem is null");
            return;
        }
        Intent intent = new Intent(topActivity.get(), MediaPlayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("packageName", mPackageName);
        // In voice mode startWhere is "MediaListForVoice". Otherwise it is "MediaHomeActivity"
        // when the focus page is CONTENT_PAGE, and "MediaListActivity" for any other page.
        if (voiceMode) {
            intent.putExtra("startWhere", "MediaListForVoice");
        } else {
            intent.putExtra("startWhere",
                    MediaStatusManager.getInstance().getStatusCacheModel(mPackageName).getFocusPage()
                            == StatusCacheModel.FocusPage.CONTENT_PAGE
                            ? "MediaHomeActivity" : "MediaListActivity");
        }

        // Playback is asked for only when the item is not already playing, so clicking the playing
        // item just opens the player. The item's extras get "playFromWhere" added before
        // playFromMediaId.
        if (!holder.queueItem.isPlaying()) {
            Bundle bundle = holder.queueItem.getExtras();
            bundle.putString("playFromWhere", sourceWhere);
            mMediaClient.playFromMediaId(holder.queueItem.getMediaId(), bundle);
        }
        ActivityStarter.startActivity(topActivity.get(), intent);
        if (finishAfterStart) {
            // Finishes the activity that was on top when the click happened, 200 ms after the
            // player is started.
            TaskExecutor.getInstance().getMainHandler().postDelayed(
                    () -> topActivity.get().finish(),
                    200L);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position,
            @NonNull List<Object> payloads) {
        if (holder == null) {
            DraleRiaLog.e(TAG, "viewHolder is null");
            return;
        }
        // Header and footer rows have nothing to bind.
        if (getItemViewType(position) == 0) {
            DraleRiaLog.i(TAG, "the header view");
            return;
        }
        if (getItemViewType(position) == 2) {
            DraleRiaLog.i(TAG, "the footer view");
            return;
        }

        // The index is the layout position, less one when a header is present. Anything outside
        // mAlbumInfos is logged and skipped.
        int index = getItemPosition(holder);
        if (index < 0 || index > mAlbumInfos.size() - 1) {
            DraleRiaLog.e(TAG, "index out of bounds app info size:"
                    + mAlbumInfos.size() + " index:" + index);
            return;
        }
        MediaQueueItem albumInfo = mAlbumInfos.get(index);
        // Only the first payload is read, and only when it is a String. Unknown strings change
        // nothing except the holder's item, and an empty payload list falls back to a full bind.
        if (payloads != null && !payloads.isEmpty()) {
            // 播放图标，角标
            if (payloads.get(0) instanceof String) {
                switch ((String) payloads.get(0)) {
                    case "updatePlayState":
                        DraleRiaLog.i(TAG, "updatePlayState");
                        updateProgressbar(albumInfo, holder);
                        updatePlayButton(albumInfo, holder);
                        break;
                    case "updateSubscript":
                        updateSubscript(holder, position);
                        updatePlayButton(albumInfo, holder);
                        updateProgressbar(albumInfo, holder);
                        break;
                    case "updateProgressbar":
                        updateProgressbar(albumInfo, holder);
                        break;
                    default:
                        break;
                }
            }
            holder.setQueueItem(albumInfo);
        } else {
            onBindViewHolder(holder, position);
        }
    }

    /**
     * A full bind, run for new rows and whenever no payload is given. The steps run in order, each
     * reading the same item and holder.
     */
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        if (holder == null) {
            DraleRiaLog.e(TAG, "viewHolder is null");
            return;
        }
        if (getItemViewType(position) == 0) {
            DraleRiaLog.i(TAG, "the header view");
            return;
        }
        if (getItemViewType(position) == 2) {
            DraleRiaLog.i(TAG, "the footer view");
            return;
        }

        int index = getItemPosition(holder);
        if (index < 0 || index > mAlbumInfos.size() - 1) {
            DraleRiaLog.e(TAG, "index out of bounds size:"
                    + mAlbumInfos.size() + " index:" + index);
            return;
        }
        MediaQueueItem albumInfo = mAlbumInfos.get(index);
        holder.setQueueItem(albumInfo);
        updateCornerRadius(holder);
        updateTitle(albumInfo, holder);
        updateTagViews(albumInfo, holder);
        updatePlayButton(albumInfo, holder);
        updateIndexAndCover(albumInfo, holder);
        updateProgressbar(albumInfo, holder);
        updateSubscript(holder, position);
    }

    private int getItemPosition(BaseViewHolder holder) {
        // With a header, layout position 3 maps to index 2; without one, it stays 3.
        int adapterPosition = holder.getLayoutPosition();
        if (mHeaderView != null) {
            adapterPosition = adapterPosition - 1;
        }
        return adapterPosition;
    }

    private void updateIndexAndCover(MediaQueueItem item, BaseViewHolder holder) {
        int position;
        if (holder.trackNumberText != null) {
            position = getItemPosition(holder);
            // The track number is 1-based, so index 0 shows "1", and the content description is
            // formatted with the same number.
            holder.trackNumberText.setText(String.valueOf(position + 1));
            View itemView = holder.itemView;
            if (itemView != null) {
                String describeFormat = CarApplication.getInstance().getString(R.string.breeno_order_desc);
                itemView.setContentDescription(String.format(
                        Locale.ROOT, describeFormat, position + 1));
            }
        }

        if (holder.artImage != null) {
            holder.artImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The client's current cover is shown first, or the default cover when it is missing
            // or recycled. Then the item is asked to load its own cover, passing 256 and a
            // ListCoverLoadListener that holds this adapter, the item and the holder.
            Bitmap coverImage = (mMediaClient != null)
                    ? mMediaClient.getMediaUiData().getCoverBitmap() : null;
            if (coverImage == null || coverImage.isRecycled()) {
                holder.artImage.setImageBitmap(MediaStatusManager.getInstance().getDefaultCover());
            } else {
                holder.artImage.setImageBitmap(coverImage);
            }
            item.loadCoverImage(new ListCoverLoadListener(this, item, holder), 256);
        }
    }

    private void reportPlayingListItem() {
        // Only lists opened as "MediaListPlayList" report the click.
        if ("MediaListPlayList".equals(sourceWhere)) {
            BdReporter.reportMediaViewClick(mPackageName,
                    BdMediaConstant$ViewType.PLAYING_LIST_ITEM);
        }
    }
}

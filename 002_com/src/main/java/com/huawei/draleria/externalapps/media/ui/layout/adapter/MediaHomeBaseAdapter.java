/*
 * Shared RecyclerView adapter state for media home lists: a list of MediaQueueItem data plus
 * optional header and footer views that shift adapter positions. getItemCount and getItemViewType
 * map adapter positions onto header, data rows and footer. The update methods turn a data index
 * into an adapter position by adding one when a header is set. For voice subscripts,
 * notifySubscriptUpdate records the first position of a range and rebinds it with the
 * SUBSCRIPT_UPDATE payload. updateSubscript then numbers each holder relative to that recorded
 * position.
 */
package com.huawei.draleria.externalapps.media.ui.layout.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util3.DraleRiaLog;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.externalapps.media.core.bean.MediaQueueItem;
import com.huawei.draleria.externalapps.media.core.model.IMediaClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import proxy.VoiceCapabilityProxy;

/**
 * Base adapter of media home
 *
 */
public abstract class MediaHomeBaseAdapter extends RecyclerView.Adapter<MediaHomeViewHolder> {
    protected static final int TYPE_HEADER = 0;

    protected static final int TYPE_NORMAL = 1;

    protected static final int TYPE_FOOTER = 2;

    protected static final String SUBSCRIPT_UPDATE = "updateSubscript";

    protected Context mContext;

    protected String mPatternStyle;

    protected int mLayoutResourceId = -1;

    protected View mHeaderView = null;

    protected View mFooterView = null;

    protected String mPackageName;

    protected AnimationDrawable mCurrentAnimation;

    protected IMediaClient mMediaClient;

    /**
     * MAX_APPS_NUM is only the starting capacity; setRecyclerData can store more items.
     */
    protected List<MediaQueueItem> mAlbumInfos = new ArrayList<>(MAX_APPS_NUM);

    protected SpringMotion mSpringMotion = new SpringMotion(SpringMotion.DefaultType.MIDDLE);

    private static final int DEFAULT_RESOURCE = -1;

    private static final int MAX_APPS_NUM = 128;

    /**
     * Set by notifySubscriptUpdate and overwritten in updateSubscript from the assistant state
     * reported by VoiceCapabilityProxy.
     */
    private boolean mIsAssistantWakeUp = false;

    /**
     * Adapter position of the first row in the last subscript range; updateSubscript numbers rows
     * from here.
     */
    private int mFirstPosition;

    private static final String TAG = ":MediaBaseAda ";

    /**
     * Offset the header adds to the footer's position.
     */
    private static final int MARK = 1;

    @Override
    public int getItemCount() {
        // Five items with both header and footer give a count of 7.
        int itemCount = mAlbumInfos.size();
        if (mHeaderView != null) {
            itemCount++;
        }
        if (mFooterView != null) {
            itemCount++;
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Without a header, position 0 is a normal row.
        if (mHeaderView != null && position == 0) {
            return TYPE_HEADER;
        }
        if (mFooterView == null) {
            return TYPE_NORMAL;
        }
        // With five items the footer sits at position 5 without a header and at 6 with one.
        int arrayCount = mAlbumInfos.size();
        if (null == mHeaderView && position == arrayCount) {
            return TYPE_FOOTER;
        }
        if (null != mHeaderView && position == arrayCount + MARK) {
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

    /**
     * notify sub update
     *
     * @param isAssistantWakeUp true if the assistant is awake
     * @param startPos the start pos
     * @param endPos the end pos
     */
    public void notifySubscriptUpdate(boolean isAssistantWakeUp, int startPos, int endPos) {
        if (!VoiceCapabilityProxy.getInstance().isMelroToAvailable()) {
            DraleRiaLog.info(TAG, "notifySubUpdate, not support");
            return;
        }
        if (mLayoutResourceId == R.layout.media_home_album_rec_item) {
            return;
        }
        // Both ends are inclusive, e.g. positions 3 to 8 give a count of 6.
        int count = endPos - startPos + 1;
        DraleRiaLog.info(TAG, "startPos:" + startPos + " count:" + count);
        // Stored before the start check, so a negative start still updates the flag but triggers
        // no rebind.
        mIsAssistantWakeUp = isAssistantWakeUp;
        if (startPos < 0) {
            return;
        }
        // Rows bound with the SUBSCRIPT_UPDATE payload are numbered from this position in
        // updateSubscript.
        mFirstPosition = startPos;
        notifyItemRangeChanged(startPos, count, SUBSCRIPT_UPDATE);
    }

    /**
     * set foot view
     *
     * @param view the foot view
     */
    public void setFooterView(View view) {
        if (view == null) {
            DraleRiaLog.warn(TAG, "setFooterView, footerView is null");
            return;
        }
        mFooterView = view;
        // The field is set first so getItemCount already includes the footer and the last index is
        // the footer's position.
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * set header view
     *
     * @param view the header view
     */
    public void setHeaderView(View view) {
        if (view == null) {
            DraleRiaLog.warn(TAG, "setHeaderView, headerView is null");
            return;
        }
        mHeaderView = view;
        notifyItemInserted(0);
    }

    /**
     * set the album info for recycle view
     *
     * @param result album and song infos
     */
    public void setRecyclerData(List<MediaQueueItem> result) {
        if (result == null) {
            DraleRiaLog.warn(TAG, "setRecycleData objects null");
            return;
        }
        // The adapter keeps its own list, so later changes to the caller's list are not seen; an
        // empty result clears all rows.
        mAlbumInfos.clear();
        mAlbumInfos.addAll(result);
        notifyDataSetChanged();
    }

    /**
     * stop animation
     *
     */
    public void stopAnimation() {
        if (mCurrentAnimation == null) {
            return;
        }
        if (mCurrentAnimation.isRunning()) {
            mCurrentAnimation.stop();
        }
    }

    /**
     * update position item
     *
     * @param placeByLikeSong the item
     * @param playLikeNum the like number
     */
    public void updatePositionItem(int placeByLikeSong, String playLikeNum) {
        // shift past the header view
        if (mHeaderView != null) {
            placeByLikeSong++;
        }
        // An empty like count triggers a full rebind; otherwise the count is sent as a payload for
        // a partial update.
        if (TextUtils.isEmpty(playLikeNum)) {
            notifyItemChanged(placeByLikeSong);
        } else {
            notifyItemChanged(placeByLikeSong, playLikeNum);
        }
    }

    /**
     * update sub text
     *
     * @param viewHolder the view holder
     * @param position the index of album item
     */
    protected void updateSubscript(MediaHomeViewHolder viewHolder, int position) {
        if (viewHolder == null || viewHolder.subscriptText == null) {
            DraleRiaLog.warn(TAG, "viewHolder or mSubscriptText is null");
            return;
        }
        // The assistant state is read again here, so it overrides the flag passed to
        // notifySubscriptUpdate.
        mIsAssistantWakeUp = VoiceCapabilityProxy.getInstance().getAssistantState() == 1;
        if (mIsAssistantWakeUp) {
            viewHolder.subscriptText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.subscriptText.setVisibility(View.INVISIBLE);
        }
        // With first position 3, position 5 shows 3; when the header is shown the same row shows
        // 2, since the header takes adapter position 0.
        int positionIndex = position - mFirstPosition + 1;
        if (mHeaderView != null && mHeaderView.isShown()) {
            positionIndex = position - mFirstPosition;
        }
        viewHolder.subscriptText.setText(String.valueOf(positionIndex));
        View itemView = viewHolder.itemView;
        if (itemView != null) {
            // Locale.ROOT keeps the number formatting the same in every locale.
            itemView.setContentDescription(String.format(Locale.ROOT,
                CarApplication.getAppContext().getResources().getString(R.string.media_play_list_item_head), positionIndex));
        }
    }

    /**
     * update position item
     *
     * @param placeByLikeSong the item
     * @param newData the new data
     * @param playLikeNum the like number
     */
    public void updatePositionItem(int placeByLikeSong, MediaQueueItem newData, String playLikeNum) {
        // The bound check uses the data index, before the header shift is added.
        if (placeByLikeSong >= mAlbumInfos.size() || newData == null) {
            DraleRiaLog.warn(TAG, "updatePositionItem, param is invalid");
            return;
        }
        DraleRiaLog.info(TAG, "updatePositionItem position: " + placeByLikeSong);

        mAlbumInfos.set(placeByLikeSong, newData);
        if (mHeaderView != null) {
            placeByLikeSong++;
        }
        if (TextUtils.isEmpty(playLikeNum)) {
            notifyItemChanged(placeByLikeSong);
        } else {
            notifyItemChanged(placeByLikeSong, playLikeNum);
        }
    }
}

/*
 * Binds a list of gallery entries to grid cards. Each card shows a title, a cover image that Glide
 * loads from the gallery's cover file, and a selected mark on the entry whose id matches
 * GalleryManager's current gallery. The view holder sizes every card once when it is created, from
 * the scale, the parent's width and the window's aspect ratio; binding only fills in content. Each
 * card's container gets a FavoriteClickListener built from this adapter and the gallery's id.
 */
package com.huawei.hicar.externalapps.gallery.ui;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.huawei.hicar.R;
import app.util3.DraleRiaLog;
import com.huawei.hicar.common.util.AppLaunchUtils;
import com.huawei.hicar.externalapps.gallery.GalleryManager;
import com.huawei.draleria.externalapps.gallery.bean.GalleryConfigInfo;
import com.huawei.hicar.externalapps.gallery.util.GalleryFileUtils;
import com.huawei.hicar.view.ViewUtils;

import java.io.File;
import java.util.List;
import com.huawei.hicar.common.CommonUtil;

/**
 *
 * 收藏画廊列表的adpter
 *
 */
public class GalleryFavoriteAdapter extends RecyclerView.Adapter<GalleryFavoriteAdapter.FavoriteViewHolder> {
    private static final String TAG = "onlineTheme: FavoriteAdapter ";

    /**
     *
     * 列表的view holer
     *
     */
    static class FavoriteViewHolder extends RecyclerView.ViewHolder {
        protected View container;
        protected ImageView coverView;
        protected ImageView selectedIcon;
        protected TextView titleView;

        /**
         * Text size, paddings, and the selected icon's size and margins are resource dimensions
         * scaled by the given scale.
         */
        FavoriteViewHolder(@NonNull Context context, float scale, @NonNull View itemView,
                @NonNull ViewGroup parent) {
            super(itemView);
            container = itemView.findViewById(R.id.card_bg);
            titleView = itemView.findViewById(R.id.title_view);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppLaunchUtils.getScaledDimension(context, scale,
                    R.dimen.gallery_text_size_14_dp));

            int paddingTop = (int) AppLaunchUtils.getScaledDimension(context, scale, R.dimen.margin_dp_8);
            int paddingBottom = (int) AppLaunchUtils.getScaledDimension(context, scale, R.dimen.margin_dp_3);
            titleView.setPadding(0, paddingTop, 0, paddingBottom);

            coverView = itemView.findViewById(R.id.cover_image);
            selectedIcon = itemView.findViewById(R.id.selected_icon);
            int selectIconSize = (int) AppLaunchUtils.getScaledDimension(context, scale, R.dimen.margin_dp_6);
            ViewUtils.setViewSize(selectedIcon, selectIconSize, selectIconSize);
            int selectIconMargin =
                    (int) AppLaunchUtils.getScaledDimension(context, scale, R.dimen.margin_dp_5);
            ViewUtils.setMargins(selectedIcon, 0, 0, selectIconMargin, selectIconMargin);

            // The cover width comes from the parent's width as it is when the holder is created.
            float itemViewMaxWidth = parent.getWidth();

            // Cover height follows the window's height-to-width ratio; a zero window width falls
            // back to square covers.
            float itemRatio = 1.0f;
            Point windowSize = AppLaunchUtils.getWindowSize();
            if (windowSize.x != 0) {
                itemRatio = windowSize.y * 1.0f / windowSize.x;
            }
            DraleRiaLog.info(TAG, "ratio: " + itemRatio);
            float contentLeftPading = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
            ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
            // Cover width is a third of the parent minus twice 15dp, and the height is computed
            // from the already truncated width. Example: parent 1800, density 2 and a 1920 by 1080
            // window give a width of (1800 - 60) / 3 = 580, a height of 580 * 0.5625 = 326, and a
            // corner radius of 326 / 16 = 20 after truncation.
            layoutParams.width = (int) ((itemViewMaxWidth - contentLeftPading * 2.0f) / 3);
            layoutParams.height = (int) (layoutParams.width * itemRatio);
            float selectedIconRadius = layoutParams.height / 16.0f;
            coverView.setLayoutParams(layoutParams);
            CommonUtil.setRoundCorner(coverView, (int) selectedIconRadius);
        }
    }

    /**
     * Used for Glide requests, and passed to each holder by onCreateViewHolder in place of the
     * parent's context.
     */
    Context context;

    private float scale = 1.0f;

    /**
     * Held as given by the constructor; null counts as an empty list.
     */
    private List<GalleryConfigInfo> galleries;

    /**
     * construct method.
     *
     * @param context  context
     * @param scale    scale
     * @param galleries galleries
     */
    GalleryFavoriteAdapter(Context context, float scale, List<GalleryConfigInfo> galleries) {
        this.context = context;
        this.scale = scale;
        this.galleries = galleries;
    }

    @Override
    public int getItemCount() {
        return galleries == null ? 0 : galleries.size();
    }

    @Override
    public void onBindViewHolder(@NonNull FavoriteViewHolder holder, int position) {
        // Each early return below leaves the holder's views as an earlier binding set them.
        if (CommonUtil.isEmptyCollection(galleries)) {
            DraleRiaLog.warn(TAG, "favorite gallerys is empty");
            return;
        }
        // The holder's current adapter position is read and checked against the list bounds
        // instead of using the position argument directly.
        int curPosition = holder.getAdapterPosition();
        if (curPosition < 0 || curPosition >= galleries.size()) {
            DraleRiaLog.warn(TAG, "position is out of size");
            return;
        }
        GalleryConfigInfo galleryInfo = galleries.get(curPosition);
        if (galleryInfo == null) {
            DraleRiaLog.warn(TAG, "galleryConfigInfo is null");
            return;
        }
        String title = galleryInfo.getTitle();
        String id = galleryInfo.getId();
        holder.titleView.setText(title);
        // The mark shows only when the ids match; TextUtils.equals also treats two null ids as
        // equal. With no current gallery the mark is hidden.
        GalleryConfigInfo currentInfo = GalleryManager.getInstance().getCurrentGallery();
        if (currentInfo != null) {
            if (TextUtils.equals(id, currentInfo.getId())) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.GONE);
            }
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
        }

        holder.coverView.setVisibility(View.VISIBLE);
        holder.container.setOnClickListener(new FavoriteClickListener(this, id));
        File cover = new File(GalleryFileUtils.getCoverPath(galleryInfo));
        if (cover.exists()) {
            // If the file exists but there is no context, the method returns without loading, so
            // the previous cover stays.
            if (context == null) {
                DraleRiaLog.warn(TAG, "mContext is null");
                return;
            }
            Glide.with(context).load(cover).into(holder.coverView);
        } else {
            // With no cover file, any pending Glide load on the recycled view is cleared first so
            // it cannot fill the image later, and then the drawable is emptied.
            if (context != null) {
                Glide.with(context).clear(holder.coverView);
            }
            holder.coverView.setImageDrawable(null);
        }
    }

    @Override
    @NonNull
    public FavoriteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches item views itself; the
        // parent is passed on so the holder can size covers from its width.
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_item, parent, false);
        return new FavoriteViewHolder(context, scale, root, parent);
    }
}

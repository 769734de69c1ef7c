/*
 * Binds gallery config entries to grid cards, each a thumbnail with up to three corner badges, and
 * opens the full-screen gallery activity when a card is tapped. Each bind asks GalleryManager for
 * favourite status, availability state and thumbnail downloads, so the badges reflect the
 * manager's state at bind time. The view holder fixes all sizes once at creation: badge size and
 * margins from scaleRate, and thumbnail width, aspect ratio and corner radius from the display and
 * the parent width. updateData swaps the whole list and redraws every card.
 */
package com.huawei.draleria.externalapps.gallery.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.display6.CarDisplayUtils;
import app.router.UiHelper;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.LocalFileUtils;

import com.bumptech.glide.Glide;
import com.huawei.draleria.deviceai.R;
import com.huawei.hicar.externalapps.gallery.GalleryManager;
import com.huawei.draleria.externalapps.gallery.bean.GalleryConfigInfo;
import gallery.GalleryFileUtils;

import java.io.File;
import java.util.List;
import java.util.Map;
import com.huawei.hicar.common.CommonUtil;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {
    private static final String TAG = "onlineTheme: FavoriteAdapter ";

    private Context context;
    private float scaleRate;
    private List<GalleryConfigInfo> galleryConfigInfos;
    private String galleryType;

    /**
     * The list is kept as given and galleryType drives the availability rule and is forwarded to
     * the opened activity.
     */
    GalleryAdapter(Context context, float scaleRate, List<GalleryConfigInfo> galleryConfigInfos, String galleryType) {
        this.context = context;
        this.scaleRate = scaleRate;
        this.galleryConfigInfos = galleryConfigInfos;
        this.galleryType = galleryType;
    }

    @NonNull
    @Override
    public GalleryAdapter.GalleryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so the RecyclerView attaches the card itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.favourite_gallery, parent, false);
        return new GalleryViewHolder(context, scaleRate, v, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull GalleryViewHolder holder, int position) {
        if (CommonUtil.isCollectionEmpty(galleryConfigInfos) || context == null) {
            DraleRiaLog.warn(TAG, "gallerys is empty or mContext is null");
            return;
        }
        // Uses the holder's current adapter position rather than the position argument, and skips
        // binding when it falls outside the list, e.g. -1 when the holder has no position.
        int adapterPosition = holder.getAdapterPosition();
        if (adapterPosition < 0 || adapterPosition >= galleryConfigInfos.size()) {
            DraleRiaLog.warn(TAG, "position is out of size");
            return;
        }
        GalleryConfigInfo galleryConfigInfo = galleryConfigInfos.get(adapterPosition);
        if (galleryConfigInfo == null) {
            DraleRiaLog.warn(TAG, "galleryConfigInfo is null");
            return;
        }

        String configId = galleryConfigInfo.getId();
        // 左上角标记及描边
        boolean isFavorite = GalleryManager.getInstance().isFavorite(configId);
        // Holders are recycled, so both branches set badge visibility, background and padding; the
        // favourite branch pads by the stroke width so the accent stroke shows around the content.
        if (isFavorite) {
            holder.badgeTopLeft.setVisibility(View.VISIBLE);
            holder.container.setBackground(holder.strokeDrawable);
            holder.container.setPadding(holder.strokeWidth, holder.strokeWidth, holder.strokeWidth, holder.strokeWidth);
        } else {
            holder.badgeTopLeft.setVisibility(View.GONE);
            holder.container.setBackgroundColor(context.getColor(R.color.emui_color_subbg));
            holder.container.setPadding(0, 0, 0, 0);
        }

        // 右上角标记
        boolean available = isConfigAvailable(configId);
        holder.badgeTopRight.setVisibility(available ? View.VISIBLE : View.GONE);

        // 底部左侧外跳标记
        holder.badgeBottomLeft.setVisibility(!TextUtils.isEmpty(galleryConfigInfo.getWhiteUrl()) ? View.VISIBLE : View.GONE);

        holder.thumbnail.setVisibility(View.VISIBLE);
        // The handler captures the position read above, which becomes the gallery_position extra.
        holder.container.setOnClickListener(view -> onItemClick(adapterPosition, view));

        // A non-empty cached thumbnail file is loaded directly; otherwise Glide loads the network
        // URL while the same URL is downloaded into that file, so a later bind can use the local
        // copy.
        File imageFile = new File(GalleryFileUtils.getImagePath("_thumb", galleryConfigInfo));
        if (!LocalFileUtils.isNonEmptyFile(imageFile)) {
            Glide.with(context)
                    .load(galleryConfigInfo.getThumbnailUrl())
                    .into(holder.thumbnail);
            GalleryManager.getInstance().downloadPictureFile(galleryConfigInfo.getThumbnailUrl(), imageFile);
        } else {
            Glide.with(context)
                    .load(imageFile)
                    .into(holder.thumbnail);
        }
    }

    protected void updateData(List<GalleryConfigInfo> galleryConfigInfos) {
        // A null list is ignored; an empty list is accepted and shows zero cards.
        if (galleryConfigInfos == null) {
            DraleRiaLog.warn(TAG, "galleryConfigInfos is null");
            return;
        }
        this.galleryConfigInfos = galleryConfigInfos;
        notifyDataSetChanged();
    }

    private void onItemClick(int position, View v) {
        openGalleryActivity(position);
    }

    private void openGalleryActivity(int position) {
        // Nothing starts when the context is not an Activity.
        if (context instanceof Activity) {
            Intent intent = new Intent(context, GalleryMainActivity.class);
            intent.putExtra("gallery_type", galleryType);
            intent.putExtra("gallery_position", position);
            ComponentUtils2.startActivitySafely(context, intent);
        }
    }

    private boolean isConfigAvailable(String configId) {
        Map<String, GalleryConfigInfo> imageStateMap = GalleryManager.getInstance().getImageStateMap();
        // Needs a non-empty state map and a non-empty id; for "favouriteCarThemes" any such id
        // counts, otherwise the id must be a map key. With map keys {a}, id b is unavailable in
        // "carThemes" but available in "favouriteCarThemes".
        return imageStateMap != null
                && imageStateMap.size() > 0
                && !TextUtils.isEmpty(configId)
                && (TextUtils.equals(galleryType, "favouriteCarThemes") || imageStateMap.containsKey(configId));
    }

    @Override
    public int getItemCount() {
        return galleryConfigInfos == null ? 0 : galleryConfigInfos.size();
    }

    /**
     * Holds a card's views plus the favourite stroke, all sized once at creation, so later changes
     * to scale or display size reach only holders created afterwards.
     */
    static class GalleryViewHolder extends RecyclerView.ViewHolder {
        protected int strokeWidth;
        protected GradientDrawable strokeDrawable;
        protected View container;
        protected ImageView thumbnail;
        protected ImageView badgeTopLeft;
        protected ImageView badgeTopRight;
        protected ImageView badgeBottomLeft;

        GalleryViewHolder(@NonNull Context context, float scaleRate, @NonNull View view, @NonNull ViewGroup parent) {
            super(view);
            container = view.findViewById(R.id.container);
            thumbnail = view.findViewById(R.id.thumbnail);
            badgeTopLeft = view.findViewById(R.id.badge_top_left);
            badgeTopRight = view.findViewById(R.id.badge_top_right);
            badgeBottomLeft = (ImageView) view.findViewById(R.id.badge_bottom_left);
            // 控制icon 大小
            int iconSize = (int) CarDisplayUtils.getScaledDimension(context,
                    scaleRate,
                    R.dimen.theme_wallpaper_icon_view_width_227);
            UiHelper.setSize(badgeTopLeft, iconSize, iconSize);
            UiHelper.setSize(badgeTopRight, iconSize, iconSize);
            UiHelper.setSize(badgeBottomLeft, iconSize, iconSize);

            // 控制角标边距
            int corner = (int) CarDisplayUtils.getScaledDimension(context,
                    scaleRate,
                    R.dimen.icon_view_margin_212);
            UiHelper.setMargins(badgeTopLeft, 0, 0, corner, corner);
            UiHelper.setMargins(badgeTopRight, corner, 0, 0, corner);
            UiHelper.setMargins(badgeBottomLeft, 0, corner, corner, 0);

            // 控制缩略图比例
            Point displaySize = CarDisplayUtils.getCarDisplaySize();
            // 16:9~9:16之间
            float ratio = 1f;
            // Ratio is height over width; a zero width keeps 1, and the result is clamped to
            // 0.56..1.77, so a 1920 x 720 display gives 0.375, raised to 0.56.
            if (displaySize.x != 0) {
                ratio = displaySize.y * 1f / displaySize.x;
            }
            if (ratio < 0.56f) {
                ratio = 0.56f;
            }
            if (ratio > 1.77f) {
                ratio = 1.77f;
            }
            float spacing = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    16,
                    context.getResources().getDisplayMetrics()); // 内部间隔：16dp
            ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
            // Same column rule as BaseGalleryFragment, so thumbnails match the grid's columns.
            int columns = CarDisplayUtils.getRawWidth() > 1100 ? 4 : 3;
            // Parent width minus the gaps, split per column: 1600 px wide, 32 px spacing, 4
            // columns gives (1600 - 96) / 4 = 376; height 376 * 0.56 = 210.56, truncated to 210;
            // radius 210 / 16 = 13.
            params.width = (int) ((parent.getWidth() - spacing * (columns - 1)) / columns);
            params.height = (int) (params.width * ratio);
            int radius = (int) (params.height / 16.0f);
            thumbnail.setLayoutParams(params);
            CommonUtil.clipViewRadius(thumbnail, radius);

            // The stroke shares the thumbnail's corner radius, so the favourite outline follows
            // the clipped corners.
            strokeDrawable = new GradientDrawable();
            strokeDrawable.setCornerRadius(radius);
            strokeWidth = (int) CarDisplayUtils.getScaledDimension(context, scaleRate, R.dimen.theme_stroke_width_178);
            strokeDrawable.setStroke(strokeWidth, context.getColor(R.color.emui_accent));
        }
    }
}

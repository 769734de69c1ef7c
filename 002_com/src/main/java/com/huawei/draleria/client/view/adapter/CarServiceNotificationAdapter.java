/*
 * Shows car service notifications as rows, each with optional texts, an icon, up to two action
 * buttons and a progress bar. The adapter keeps the whole list but reports only displayCount rows,
 * so collapse, expand and setData decide how many are drawn. Each bind first hides every optional
 * view and then shows only those with data, because holders are recycled. Row clicks reach
 * OnRecyclerViewItemClickListener through the holder stored as the row view's tag. Button clicks
 * reach IButtonClickListener with the row position and a button type.
 */
package com.huawei.draleria.client.view.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.huawei.draleria.R;
import com.huawei.draleria.client.view.OnRecyclerViewItemClickListener;
import com.huawei.draleria.client.view.carservice.ProgressView;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.huawei.draleria.common.bitmap.BitmapManager;

import notification.data.NotificationItemData;

/**
 * 车服推送Adapter
 *
 */
public class CarServiceNotificationAdapter
        extends RecyclerView.Adapter<CarServiceNotificationAdapter.NotificationViewHolder> implements View.OnClickListener {
    /**
     * Holds the full data last given to setData; only its first displayCount entries are bound.
     */
    private List<NotificationItemData> notifications = new ArrayList<>(16);

    /**
     * Number of rows reported to the RecyclerView. It is always between 0 and 4, never above
     * notifications.size(), and stays 0 until data is set.
     */
    private int displayCount = 0;

    private IButtonClickListener buttonClickListener;

    private OnRecyclerViewItemClickListener itemClickListener;

    /**
     * Set collapsed card size.
     */
    public void collapse() {
        // The collapsed state shows at most one row; an empty list gives 0.
        displayCount = Math.min(1, notifications.size());
        notifyDataSetChanged();
    }

    /**
     * Set expanded card size.
     */
    public void expand() {
        // The expanded state shows at most four rows: with 6 notifications 4 are shown, and with 2
        // both are.
        displayCount = Math.min(4, notifications.size());
        notifyDataSetChanged();
    }

    /**
     * Set data
     *
     * @param notificationItems the list
     */
    public void setData(List<NotificationItemData> notificationItems) {
        // Null or empty input is ignored, leaving the previous list and row count unchanged.
        if (notificationItems == null || notificationItems.size() == 0) {
            DraleRiaLog.warn("ServiceNotificationAdapter ", "Invalid data list, not update adapter.");
            return;
        }
        notifications.clear();
        notifications.addAll(notificationItems);
        // New data always starts collapsed to one row.
        displayCount = Math.min(notificationItems.size(), 1);
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public CarServiceNotificationAdapter.NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
            int viewType) {
        if (parent == null) {
            DraleRiaLog.warn("ServiceNotificationAdapter ", "Create hold failed.");
            return null;
        }
        View contentView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cs_car_service_notification_layout, parent, false);
        // This adapter is the one click listener for every row. The holder is stored as the tag so
        // onClick can find which row was tapped.
        contentView.setOnClickListener(this);
        CarServiceNotificationAdapter.NotificationViewHolder holder =
                new CarServiceNotificationAdapter.NotificationViewHolder(contentView);
        contentView.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CarServiceNotificationAdapter.NotificationViewHolder holder, int position) {
        if (holder == null || position < 0 || position >= notifications.size()) {
            DraleRiaLog.warn("ServiceNotificationAdapter ", "Bind view failed, illegal params.");
            return;
        }
        // Fields are bound as the calls below show. The id goes to the title view, the package
        // name to the subtitle view and the title to the description view. Subtitle is read as the
        // icon's package and text as its URL, while content and action become the two button
        // labels.
        NotificationItemData item = notifications.get(position);
        // Resetting first is needed because the bind helpers only ever make views visible. Without
        // it, a recycled holder would keep the icon, texts or buttons of the item it showed
        // before.
        resetViews(holder);
        // 设置标题、来源和内容
        bindTexts(holder, item.getId(), item.getPackageName(), item.getTitle());
        // 设置图标
        bindIcon(holder, item.getImageResId(), item.getSubtitle(), item.getText());
        // 设置按钮
        bindButtons(holder, position, item.getContent(), item.getAction());
        // 设置进度条
        bindProgress(holder, item.getProgress());
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            DraleRiaLog.warn("ServiceNotificationAdapter ", " view is null");
            return;
        }
        Object viewTag = view.getTag();
        DraleRiaLog.info("ServiceNotificationAdapter ", "onClick tag=" + viewTag);
        if (!(viewTag instanceof CarServiceNotificationAdapter.NotificationViewHolder)) {
            return;
        }
        // 获取点击view的位置
        int position = ((CarServiceNotificationAdapter.NotificationViewHolder) viewTag).getAdapterPosition();
        // The position is read from the holder at click time. While the holder has no adapter
        // position, this value is RecyclerView.NO_POSITION and is passed on unchanged.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position);
        }
    }

    @Override
    public int getItemCount() {
        // Returns displayCount rather than the list size, which is how collapsing hides rows
        // without dropping data.
        return displayCount;
    }

    private void resetViews(CarServiceNotificationAdapter.NotificationViewHolder holder) {
        // 重置大图标
        holder.icon.setVisibility(View.GONE);
        // 重置通知内容
        holder.title.setVisibility(View.GONE);

        holder.subtitle.setVisibility(View.GONE);

        holder.description.setVisibility(View.GONE);
        // 重置按钮
        holder.buttonContainer.setVisibility(View.GONE);
        holder.primaryButton.setVisibility(View.GONE);
        holder.secondaryButton.setVisibility(View.GONE);
        //重置进度条
        holder.progressView.setVisibility(View.GONE);
        //重置点击内容
        holder.contentView.setVisibility(View.VISIBLE);
    }

    private void bindTexts(CarServiceNotificationAdapter.NotificationViewHolder holder, String id, String packageName,
            String title) {
        // Each text view is shown only for a non-empty value; resetViews has already hidden it
        // otherwise.
        if (!TextUtils.isEmpty(id)) {
            holder.title.setText(id);
            holder.title.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(packageName)) {
            holder.subtitle.setText(packageName);
            holder.subtitle.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(title)) {
            holder.description.setText(title);
            holder.description.setVisibility(View.VISIBLE);
        }
    }

    private void bindIcon(CarServiceNotificationAdapter.NotificationViewHolder holder, int resourceId,
            String packageName, String iconUrl) {
        // A non-empty URL wins and is loaded by Glide. The package bitmap is tried only when there
        // is no URL, resourceId is not Integer.MIN_VALUE and a package name is given. If no bitmap
        // comes back, the icon stays hidden.
        if (!TextUtils.isEmpty(iconUrl)) {
            Glide.with(holder.icon).load(iconUrl).into(holder.icon);
            holder.icon.setVisibility(View.VISIBLE);
            return;
        }
        if (resourceId != Integer.MIN_VALUE && !TextUtils.isEmpty(packageName)) {
            Optional<Bitmap> bitmap = BitmapManager.getInstance().getBitmapFromPackage(packageName, resourceId);
            if (bitmap.isPresent()) {
                holder.icon.setImageBitmap(bitmap.get());
                holder.icon.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindButtons(CarServiceNotificationAdapter.NotificationViewHolder holder, int position,
            String action1Title, String action2Title) {
        // The container is shown only when at least one label is non-empty, so a row with no
        // actions takes no button space.
        boolean isShow = false;
        // Each listener captures the position at bind time. Every data change here goes through
        // notifyDataSetChanged, which rebinds rows, so the captured value tracks the current row.
        if (!TextUtils.isEmpty(action1Title)) {
            // 按钮事件监听
            holder.primaryButton.setOnClickListener(view -> onPrimaryButtonClick(position, view));
            holder.primaryButton.setText(action1Title);
            holder.primaryButton.setVisibility(View.VISIBLE);
            isShow = true;
        }
        if (!TextUtils.isEmpty(action2Title)) {
            // 按钮事件监听
            holder.secondaryButton.setOnClickListener(view -> onSecondaryButtonClick(position, view));
            holder.secondaryButton.setText(action2Title);
            holder.secondaryButton.setVisibility(View.VISIBLE);
            isShow = true;
        }
        if (isShow) {
            holder.buttonContainer.setVisibility(View.VISIBLE);
        }
    }

    private void bindProgress(CarServiceNotificationAdapter.NotificationViewHolder holder,
            NotificationItemData.ProgressData progressData) {
        if (progressData == null) {
            return;
        }
        // setNodes reports whether there is anything to draw. The bar stays hidden when it returns
        // false or when progress is null.
        boolean isVisible = holder.progressView.setNodes(progressData.getItems(), progressData.getIndex());
        if (isVisible) {
            holder.progressView.setVisibility(View.VISIBLE);
        }
    }

    private void onPrimaryButtonClick(int position, View view) {
        if (buttonClickListener != null) {
            // Type 0 marks the primary button and 1 the secondary one.
            buttonClickListener.onButtonClicked(position, 0);
        }
    }

    private void onSecondaryButtonClick(int position, View view) {
        if (buttonClickListener != null) {
            buttonClickListener.onButtonClicked(position, 1);
        }
    }

    /**
     * 设置按钮点击监听
     *
     * @param listener 监听
     */
    public void setButtonClickListener(CarServiceNotificationAdapter.IButtonClickListener listener) {
        buttonClickListener = listener;
    }

    /**
     * 设置item点击事件
     *
     * @param itemClickListener the OnRecyclerViewItemClickListener
     */
    public void setOnItemClickListener(OnRecyclerViewItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface IButtonClickListener {
        /**
         * 按钮点击事件
         *
         * @param position recyclerView position
         * @param type button type
         */
        void onButtonClicked(int position, int type);
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated.
     */
    static class NotificationViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;

        private TextView title;

        private TextView subtitle;

        private TextView description;

        private LinearLayout buttonContainer;

        private Button primaryButton;

        private Button secondaryButton;

        private ProgressView progressView;

        /**
         * Top area of the row, made visible again on every bind.
         */
        private View contentView;

        NotificationViewHolder(@NonNull View itemView) {
            super(itemView);
            // 获取视图组件
            icon = itemView.findViewById(R.id.service_notification_icon);
            title = itemView.findViewById(R.id.service_notification_title);
            subtitle = itemView.findViewById(R.id.service_notification_subtitle);
            description = itemView.findViewById(R.id.service_notification_text);
            buttonContainer = itemView.findViewById(R.id.button_container);
            primaryButton = itemView.findViewById(R.id.service_notification_primary_button);
            secondaryButton = itemView.findViewById(R.id.service_notification_secondary_button);
            progressView = itemView.findViewById(R.id.progress_container);
            contentView = itemView.findViewById(R.id.service_notification_top_layout);
        }
    }
}

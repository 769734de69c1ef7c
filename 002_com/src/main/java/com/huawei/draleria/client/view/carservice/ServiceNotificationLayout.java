/*
 * Shows a card's notification list with refresh, clear and expand/collapse buttons above a
 * recycler view fed by a CarServiceNotificationAdapter. Views are looked up and wired in
 * onFinishInflate, so updateNotifications and clicks rely on inflation having finished.
 * updateNotifications hands a list to the adapter, hides the whole layout when it is empty and the
 * toggle when it has one item, and resets to collapsed. Refresh, clear and per-item button presses
 * go to an optional ICarServiceListener; the toggle expands or collapses the adapter itself, flips
 * its label and then reports the new state.
 */
package com.huawei.draleria.client.view.carservice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.huawei.draleria.client.view.adapter.CarServiceNotificationAdapter;
import com.huawei.draleria.deviceai.R;
import com.huawei.uikit.car.hwrecyclerview.widget.HwRecyclerView;

import app.util3.DraleRiaLog;

import java.util.List;

import notification.data.NotificationItemData;

/**
 * 车服务卡片通知布局
 *
 */
public class ServiceNotificationLayout extends LinearLayout implements View.OnClickListener,
        CarServiceNotificationAdapter.IButtonClickListener {
    private TextView refreshButton;

    private TextView clearButton;

    private TextView toggleButton;

    /**
     * True while the adapter is expanded; the toggle label shows hide when true and more when
     * false.
     */
    private boolean expanded = false;

    private HwRecyclerView recyclerView;

    private CarServiceNotificationAdapter adapter;

    /**
     * May be null; each forward checks it, so events are dropped until setCarServiceListener
     * supplies one.
     */
    private ICarServiceListener listener;

    public ServiceNotificationLayout(Context context) {
        super(context);
    }

    public ServiceNotificationLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ServiceNotificationLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ServiceNotificationLayout(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initViews() {
        refreshButton = findViewById(R.id.refresh_button);
        clearButton = findViewById(R.id.clear_button);
        toggleButton = findViewById(R.id.toggle_button);
        refreshButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        toggleButton.setOnClickListener(this);
        adapter = new CarServiceNotificationAdapter();
        recyclerView = findViewById(R.id.notification_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Item button presses come back through onButtonClicked, which forwards them to the
        // listener.
        adapter.setButtonClickListener(this);
    }

    /**
     * 更新通知列表
     *
     * @param data 通知列表
     */
    public void updateNotifications(List<NotificationItemData> data) {
        if (data == null) {
            DraleRiaLog.warn("ServiceNotificationLayout ", "Invalid data list.");
            return;
        }
        // Example: 0 items hides the layout, 1 item shows it without the toggle, 2 or more show
        // both.
        setVisibility((data.size() > 0 ? View.VISIBLE : View.GONE));
        toggleButton.setVisibility(data.size() > 1 ? View.VISIBLE : View.GONE);
        adapter.setData(data);
        // New data starts collapsed, as the adapter shows it.
        expanded = false;
        // expanded was just cleared, so this always picks the more label.
        toggleButton.setText(expanded ? R.string.recommend_apps_hide : R.string.recommend_apps_more);
    }

    @Override
    public void onButtonClicked(int viewType, int index) {
        if (listener != null) {
            // Both ints pass through unchanged: the adapter's viewType arrives as
            // notificationIndex and index as buttonIndex.
            listener.onButtonClicked(viewType, index);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            DraleRiaLog.warn("ServiceNotificationLayout ", "view is null");
            return;
        }
        // Ids other than the three buttons fall to default and do nothing.
        switch (view.getId()) {
            case R.id.refresh_button:
                if (listener != null) {
                    listener.onNotificationRefresh();
                }
                break;
            case R.id.clear_button:
                if (listener != null) {
                    listener.onNotificationClear();
                }
                break;
            case R.id.toggle_button:
                // The flag flips after the adapter call and before the listener runs, so the
                // listener gets the new state, true right after expanding.
                if (expanded) {
                    adapter.collapse();
                    toggleButton.setText(R.string.recommend_apps_more);
                    expanded = false;
                } else {
                    adapter.expand();
                    toggleButton.setText(R.string.recommend_apps_hide);
                    expanded = true;
                }
                if (listener != null) {
                    listener.onShowToggleButtonClicked(expanded);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setCarServiceListener(ICarServiceListener listener) {
        // Replaces any earlier listener; passing null stops all forwarding.
        this.listener = listener;
    }

    /**
     * 卡片监听事件
     *
     */
    public interface ICarServiceListener {
        void onButtonClicked(int notificationIndex, int buttonIndex);

        void onNotificationRefresh();

        void onNotificationClear();

        /**
         * isExpanded is the state after the toggle has been applied.
         */
        void onShowToggleButtonClicked(boolean isExpanded);
    }
}

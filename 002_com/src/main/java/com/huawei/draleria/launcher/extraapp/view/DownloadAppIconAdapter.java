/*
 * Adapter for the more-apps grid. It reuses AppIconAdapter binding, then makes each item's link
 * button square and installs a key listener. Clicking an item whose info is a DownloadAppInfo of
 * type 7 shows that app's dialog. For all but one package it also notifies the phone and schedules
 * the app's intent one second later. The key listener returns to the normal launcher page on back,
 * and moves focus to the page's back button for one other key code.
 */
package com.huawei.draleria.launcher.extraapp.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.common.dialog.DialogWindowManager;
import com.huawei.draleria.common.layout.CarAppLayoutAttr;
import com.huawei.draleria.launcher.app.adapter.AppIconAdapter;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.launcher.extraapp.controller.IDownloadAppController;

import fg.PackageHelper;

import executor.BackgroundExecutor;

import app.window.ActivityUtils;
import app.util3.DraleRiaLog;

import java.util.List;
import java.util.Optional;

import u5.CarDisplayUtil;

/**
 * 更多应用列表适配器
 */
public class DownloadAppIconAdapter extends AppIconAdapter {
    public static final String TAG = "DownloadAppIconAdapter ";

    private static final String FOCUS_TAG = ":Focus DownloadAda ";

    /**
     * Delay in milliseconds between notifying the phone and launching the app's intent.
     */
    private static final long DELAY_TIME = 1000L;

    /**
     * Last scheduled launch, kept so a later click can cancel a launch that is still pending.
     */
    private Runnable mRunnable = null;

    /**
     * 构造函数
     *
     * @param context      上下文
     * @param layoutID     布局ID
     * @param apps         元素集
     * @param layoutParams 布局配置
     */
    public DownloadAppIconAdapter(Context context, int layoutID, List<AppInfo> apps,
            CarAppLayoutAttr layoutParams) {
        super(context, layoutID, apps, layoutParams);
    }

    /**
     * Returns the more page's back button found under the application root view, or empty if
     * either the root or the button is absent.
     */
    private Optional<View> findBackView() {
        Optional<View> optional = CarApplication.getRootView();
        if (!optional.isPresent()) {
            DraleRiaLog.warn(TAG, "findBackView, rootViewOptional is not present");
            return Optional.empty();
        }
        View parent = optional.get().findViewById(R.id.more_page_back);
        if (parent == null) {
            return Optional.empty();
        }
        return Optional.of(parent);
    }

    /**
     * Items that are not DownloadAppInfo, or whose type is not 7, are ignored. One hard-coded
     * package only shows its dialog, with no phone notice and no launch. For the rest, the earlier
     * pending launch is removed before the new one is posted. So two clicks 500 ms apart queue
     * only the second item's intent, run 1000 ms after the second click.
     */
    private void handleDownloadApp(AppViewHolder holder) {
        AppInfo appInfo = holder.getAppInfo();
        if (!(appInfo instanceof DownloadAppInfo)) {
            return;
        }
        DownloadAppInfo info = (DownloadAppInfo) appInfo;
        if (info.getType() != 7) {
            return;
        }
        if (TextUtils.equals("com.tencent.qqmusiccar", info.getPackageName())) {
            DraleRiaLog.warn(TAG, "click is qq music can not show download page on phone");
            DialogWindowManager.getInstance().showDialog(TAG, info.getDialogBundle());
            return;
        }
        CarDisplayUtil.notifyPhone(CarApplication.getAppContext(), PackageHelper.getTargetPackage());
        if (mRunnable != null) {
            BackgroundExecutor.getInstance().getHandler().removeCallbacks(mRunnable);
        }
        // The intent is read when the runnable runs. An empty Optional passes null to
        // startActivity.
        mRunnable = () -> ActivityUtils.startActivity(CarApplication.getAppContext(), info.getIntent().orElse(null));
        BackgroundExecutor.getInstance().getHandler().postDelayed(mRunnable, DELAY_TIME);
        DialogWindowManager.getInstance().showDialog(TAG, info.getDialogBundle());
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            DraleRiaLog.warn(TAG, " view is null");
            return;
        }
        Object tag = view.getTag();
        DraleRiaLog.info(TAG, "onClick tag=" + tag);
        // Only views tagged with their AppViewHolder are handled; any other click is ignored.
        if (!(tag instanceof AppViewHolder)) {
            return;
        }
        AppViewHolder holder = (AppViewHolder) tag;
        handleDownloadApp(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        if (viewHolder == null) {
            DraleRiaLog.warn(TAG, "viewHolder is null");
            return;
        }
        View itemView = viewHolder.itemView;
        // Items without an app_link child keep the base adapter's binding and get no key listener.
        View btnView = itemView == null ? null : itemView.findViewById(R.id.app_link);
        if (btnView == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = btnView.getLayoutParams();
        // Width and height get the same dimension, so the button is square.
        layoutParams.width = layoutParams.height = btnView.getContext().getResources().getDimensionPixelSize(
                R.dimen.more_page_detail_btn_size);
        btnView.setLayoutParams(layoutParams);
        // The listener is set on the whole item view, not only on the button.
        setKeyListener(itemView);
    }

    private void setKeyListener(View btnView) {
        btnView.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyEvent == null || btnView == null) {
                DraleRiaLog.warn(FOCUS_TAG, "setButtonKeyListener, event or click view is null");
                return false;
            }
            // Only key-down is handled. Other actions return false so the event reaches other
            // handlers.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            switch (keyCode) {
                // Back is consumed only when the inherited controller field is set, which then
                // requests the normal launcher page.
                case KeyEvent.KEYCODE_BACK:
                    if (mDownloadAppController != null) {
                        mDownloadAppController.switchLauncherType(IDownloadAppController.LauncherType.NORMAL_TYPE);
                        return true;
                    } else {
                        return false;
                    }
                // If the back button is not found, this case falls through to default and the key
                // is not consumed.
                case 741:
                    // 焦点移到返回按钮
                    Optional<View> optionalView = findBackView();
                    if (optionalView.isPresent()) {
                        optionalView.get().requestFocus();
                        return true;
                    }
                default:
                    break;
            }
            return false;
        });
    }
}

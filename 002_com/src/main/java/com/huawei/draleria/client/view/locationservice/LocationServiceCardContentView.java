/*
 * Builds a grid of up to eight location-service shortcuts from the entrance template held by
 * LocationServiceManager, and opens a shortcut's service link when it is tapped. The controller
 * comes either from the IBaseController.create callback or from onControllerInit. initViewData
 * does nothing while the controller is null, and refreshView rebuilds the grid later. A shortcut
 * is kept only when its icon file decodes, its localized title is non-empty and the controller
 * accepts its link. mItemDataList and mQuickshortList are filled in step, so an adapter position
 * indexes both lists. onMeasure splits the card's blank height into grid margins once after each
 * grid setup.
 */
package com.huawei.draleria.client.view.locationservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.client.bean.locationservice.EntranceInfo;
import com.huawei.draleria.client.bean.locationservice.ServiceLink;
import com.huawei.draleria.client.model.IBaseController;
import com.huawei.draleria.client.model.IBaseControllerInitListener;
import com.huawei.draleria.client.view.CardGridRecyclerView;
import com.huawei.draleria.client.view.FixedAspectRatioCardContentView;
import com.huawei.draleria.mobile.utils.ConstantUtils.CardType;

import app.util3.DraleRiaLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import notification.data.BitmapItemData;

import app.locationservice.LocationServiceClientImpl;
import app.locationservice.LocationServiceManager;

/**
 * 位置服务卡片内容视图
 */
public class LocationServiceCardContentView extends FixedAspectRatioCardContentView {
    private static final String TAG = "LocationServicerCardContentView ";

    private CardGridRecyclerView mCardGridView;

    /**
     * Shortcuts in the same order as mItemDataList, so a clicked position maps straight to its
     * link.
     */
    private List<EntranceInfo.Quickshort> mQuickshortList;

    /**
     * Icons and titles handed to the grid; null until initViewData gets past its checks.
     */
    private List<BitmapItemData> mItemDataList;

    private LocationServiceClientImpl mController;

    /**
     * Layout params captured from the grid; onMeasure writes the computed margins into this same
     * object.
     */
    private ViewGroup.LayoutParams mGridLayoutParams;

    public LocationServiceCardContentView(@NonNull Context context) {
        this(context, null);
    }

    public LocationServiceCardContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocationServiceCardContentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Requests the LOCATION_SERVICE controller; the listener stores it only if it is a
     * LocationServiceClientImpl, and errors or wrong types are logged and leave mController null.
     */
    private void initController() {
        if (mController != null) {
            DraleRiaLog.warn(TAG, "the ParkController is already init.");
            return;
        }
        // 进行控制器初始化，并初始化响应的接口实现
        IBaseController.create(new IBaseControllerInitListener() {
            @Override
            public void onControllerInit(IBaseController baseController) {
                // 判断控制器类型是否正确
                if (!(baseController instanceof LocationServiceClientImpl)) {
                    DraleRiaLog.warn(TAG, "Not ParkController");
                    return;
                }
                // 使用控制器
                mController = (LocationServiceClientImpl) baseController;
            }

            @Override
            public void onControllerError(int errorCode, String errorMessage) {
                // 控制器初始化失败
                DraleRiaLog.warn(TAG, "ParkController init failed");
            }
        }, CardType.LOCATION_SERVICE);
    }

    /**
     * Both lists are rebuilt from scratch on every call, so stale shortcuts are dropped.
     */
    private void initViewData() {
        if (mController == null) {
            DraleRiaLog.warn(TAG, "initViewData :LocationServiceClient is null");
            return;
        }
        EntranceInfo currentEntranceInfo = LocationServiceManager.getInstance().getEntranceInfo();
        if (currentEntranceInfo == null || currentEntranceInfo.getTemplate() == null) {
            DraleRiaLog.warn(TAG, "initViews: entranceInfo is null");
            return;
        }
        List<EntranceInfo.Quickshort> quickshortList = currentEntranceInfo.getTemplate().getQuickshortList();
        mQuickshortList = new ArrayList<>(8);
        mItemDataList = new ArrayList<>(8);
        for (EntranceInfo.Quickshort quickshort : quickshortList) {
            // Icon path is the manager's file directory plus the shortcut's icon name; decodeFile
            // yields null for a missing or undecodable file, and that shortcut is then skipped.
            Bitmap picIcon =
                BitmapFactory.decodeFile(LocationServiceManager.getInstance().getHagFileDir() + File.separator +
                    quickshort.getTitleIcon());
            // 判断本地衡是中文还是英文显示
            String title = Locale.getDefault().getLanguage().endsWith("zh")
                ? quickshort.getTitleZh()
                : quickshort.getTitleEn();
            // A language code ending in "zh" picks the Chinese title, any other the English one.
            ServiceLink link = quickshort.getServiceLink();
            if (picIcon == null || TextUtils.isEmpty(title) || !mController.isLinkValid(link)) {
                continue;
            }
            // Caps the grid at eight entries: with ten valid shortcuts the first eight are kept
            // and the loop skips the rest.
            if (mItemDataList.size() < 8) {
                mItemDataList.add(new BitmapItemData(picIcon, true, title));
                mQuickshortList.add(quickshort);
            }
        }
    }

    /**
     * The controller is requested first so initViewData can validate links; margins are reset to 0
     * and the adjust flag set so the next measure pass recomputes them.
     */
    private void initGridView() {
        if (mController == null) {
            initController();
        }
        initViewData();
        mCardGridView = findViewById(R.id.park_icon_grid);
        mGridLayoutParams = mCardGridView.getLayoutParams();
        setIsNeedAdjustHeight(true);
        mCardGridView.setData(mItemDataList);
        if (mGridLayoutParams instanceof MarginLayoutParams) {
            ((MarginLayoutParams) mGridLayoutParams).topMargin = 0;
            ((MarginLayoutParams) mGridLayoutParams).bottomMargin = 0;
        }
        mCardGridView.setOnRecyclerViewItemClickListener(adapterPosition -> onItemClick(adapterPosition));
    }

    /**
     * Out-of-range positions are ignored; every path returns false.
     */
    private boolean onItemClick(int position) {
        if (position >= 0 && position <= mQuickshortList.size() - 1) {
            // 上报点击打点
            String label = "";
            EntranceInfo.Quickshort quickshort = mQuickshortList.get(position);
            String title = quickshort.getTitleZh();
            if (!TextUtils.isEmpty(title)) {
                label = title;
            }
            long now = System.currentTimeMillis();
            // The label is the Chinese title or empty; a title "Parking" at time 1000 gives
            // {"click":"Parking","time":1000}. It is reported as event 127 before the link opens.
            String clickLabel = String.format(Locale.ENGLISH, "{\"click\":\"%s\",\"time\":%d}", label, now);

            BdReporter.reportE(getContext(), 127, clickLabel);

            ServiceLink link = quickshort.getServiceLink();
            if (mController == null) {
                DraleRiaLog.warn(TAG, "initViewData :LocationServiceClient is null");
                return false;
            }
            mController.openLink(link);
        }
        return false;
    }

    @Override
    public void onControllerInit(IBaseController controller) {
        // A controller delivered here replaces any one obtained through initController.
        super.onControllerInit(controller);
        // 判断控制器类型是否正确
        if (controller instanceof LocationServiceClientImpl) {
            // 使用控制器
            mController = (LocationServiceClientImpl) controller;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 初始化网格图
        initGridView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!isNeedAdjustHeight()) {
            return;
        }
        if (mCardGridView == null || mItemDataList == null || mItemDataList.size() == 0) {
            return;
        }
        // The flag is cleared before computing, so later measure passes keep these margins until
        // initGridView sets it again.
        setIsNeedAdjustHeight(false);
        int topMargin = 0;
        int bottomMargin = 0;
        // 按剩余空间分配网格的上下边距
        if (mItemDataList.size() > mCardGridView.getMaxColCount() && mBlankSpaceHeight > 0) {
            topMargin = (int) ((float)(mBlankSpaceHeight + mCardGridView.getCurrentLineSpace()) / 3.2F);
            if (topMargin > mCardGridView.getCurrentLineSpace()) {
                bottomMargin = mBlankSpaceHeight + mCardGridView.getCurrentLineSpace() - topMargin - topMargin;
            } else {
                topMargin = (int) ((float)mBlankSpaceHeight / 2.2F);
                bottomMargin = mBlankSpaceHeight - topMargin;
            }
        }

        // A single row centers slightly high: blank 100 gives top 38 and bottom 62.
        if (mItemDataList.size() <= mCardGridView.getMaxColCount() && mBlankSpaceHeight > 0) {
            topMargin = (int) ((float)mBlankSpaceHeight / 2.6F);
            bottomMargin = mBlankSpaceHeight - topMargin;
        }
        if (mGridLayoutParams instanceof MarginLayoutParams) {
            ((MarginLayoutParams) mGridLayoutParams).topMargin = topMargin;
            ((MarginLayoutParams) mGridLayoutParams).bottomMargin = bottomMargin;
        }
    }

    public void refreshView() {
        // Re-runs the whole grid setup, including the controller request if it is still missing.
        initGridView();
    }
}

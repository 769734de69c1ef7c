/*
 * Outer park card layout. Each constructor asks IBaseController.create for a PARK controller,
 * which is stored only when onControllerInit delivers a ParkController. Bind and create calls go
 * to the detail and placeholder children and then wire the title icon. A title tap checks the
 * location permission. If the permission is granted, onPermissionAgree runs at once; if not, the
 * request goes through a weakly held PerReqProvider. onPermissionAgree writes settings flags and
 * starts photo capture. The controller and root view are handed to a detail container child when
 * it is added and withdrawn when it is removed.
 */
package com.huawei.draleria.client.view.park;

import android.content.ContentValues;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.park.LocationHelper;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import com.huawei.draleria.R;
import com.huawei.draleria.client.control.park.ParkController;
import com.huawei.draleria.client.model.IBaseController;
import com.huawei.draleria.client.model.IBaseControllerInitListener;
import com.huawei.draleria.client.view.CardViewPerRequester;
import com.huawei.draleria.client.view.CardViewProvider;
import com.huawei.draleria.client.view.PerReqProvider;
import com.huawei.draleria.common.report.helper.CardOperationReporterHelper;
import com.huawei.draleria.mobile.utils.ConstantUtils;
import com.huawei.draleria.mobile.utils.PermissionReqUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 停车卡片容器
 *
 */
public class ParkViewContainer extends LinearLayout implements CardViewProvider, IBaseControllerInitListener,
        CardViewPerRequester {

    private static final String TAG = "ParkViewContainer ";

    /**
     * Debounce window in milliseconds for the title path in onPermissionAgree.
     */
    private static final long CLICK_INTERVAL_TIME = 1000;

    /**
     * Serves both as the request code that onPermissionAgree accepts and as this view's permission
     * request type.
     */
    private static final int REQ_PARK_CODE = 4;

    private static final String SETTING_RESTART_TAKE_PHOTO = "onRestartTakePhoto";

    private static final String SETTING_NEW_CARD = "new_card";

    /**
     * Children that receive the bind and create calls; an id that is not found, or a view that is
     * not a CardViewProvider, is skipped.
     */
    private static final int[] CHILD_VIEW_IDS = { R.id.park_detail_container, R.id.place_holder_container };

    /**
     * Null until onControllerInit supplies a ParkController; onPermissionAgree and onViewAdded do
     * nothing without it.
     */
    private ParkController mParkController;

    private AtomicLong mLastClickTime;

    /**
     * Held weakly, so get() can return null; the permission request is then dropped silently.
     */
    private WeakReference<PerReqProvider> mPerReqProvider;

    /**
     * Root passed to children in onViewAdded and onViewRemoved; it is set only after a bind or
     * create, so it is null before the first one.
     */
    private View mRootView;

    /**
     * Chooses the onPermissionAgree branch: false means a debounced title action, true means the
     * follow-up capture path. A title tap resets it to false.
     */
    private boolean mIsOpenCameraClick = false;

    public ParkViewContainer(Context context) {
        super(context);
        initController();
    }

    public ParkViewContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initController();
    }

    public ParkViewContainer(Context context, @Nullable AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);
        initController();
    }

    public ParkViewContainer(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        initController();
    }

    private void initController() {
        if (mParkController == null) {
            // The controller is not taken from a return value here; the field is filled only when
            // onControllerInit is called.
            IBaseController.create(this, ConstantUtils.CardType.PARK);
        }
    }

    @Override
    public void setPerReqProvider(WeakReference<PerReqProvider> provider) {
        if (provider == null) {
            return;
        }
        mPerReqProvider = provider;
        // A null provider is ignored and does not replace a provider set earlier.
        PermissionReqUtils.getInstance().addRequester(this);
    }

    private void bindTitleClick(Fragment host) {
        View title = findViewById(R.id.main_card_title_icon);
        if (title != null) {
            // The timestamp is created only when the title icon exists, so without it
            // onPermissionAgree stops at the null check.
            mLastClickTime = new AtomicLong();
            title.setOnClickListener(view -> onTitleClicked(view));
        }
    }

    private void onTitleClicked(View view) {
        // Resetting the flag makes the next onPermissionAgree take the debounced branch. For
        // example: tap, permission already granted, flag false, then capture starts with true and
        // the flag becomes true.
        mIsOpenCameraClick = false;
        requestLocationPermission();
    }

    private void requestLocationPermission() {
        PermissionReqUtils.Type type = PermissionReqUtils.Type.LOCATION;
        if (PermissionReqUtils.hasPermissions(type)) {
            // An already granted permission takes the same path as a grant callback, with the same
            // request code.
            onPermissionAgree(REQ_PARK_CODE);
            return;
        }
        if (mPerReqProvider == null) {
            return;
        }
        PerReqProvider provider = mPerReqProvider.get();
        if (provider == null) {
            return;
        }
        // The provider receives this view's type, 4, together with the LOCATION permission type.
        provider.requestPermission(type, getPerReqViewType());
    }

    @Override
    public void onControllerInit(IBaseController controller) {
        // Controllers of other types are ignored and leave the field unchanged.
        if (controller instanceof ParkController) {
            mParkController = (ParkController) controller;
        }
    }

    @Override
    public void onControllerError(int errorCode, String msg) {
        DraleRiaLog.warn(TAG, " onControllerError errorCode: " + errorCode);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public int getPerReqViewType() {
        return REQ_PARK_CODE;
    }

    @Override
    public void onBindViewHolder(View view, Fragment host) {
        if (view == null || host == null) {
            return;
        }

        for (int childId : CHILD_VIEW_IDS) {
            View childView = findViewById(childId);
            if (childView instanceof CardViewProvider) {
                ((CardViewProvider) childView).onBindViewHolder(view, host);
            }
        }
        bindTitleClick(host);
        mRootView = view;
    }

    @Override
    public void onPermissionAgree(int requestCode) {
        // Results for other request codes are ignored, as is any result that arrives before the
        // controller is set.
        if (requestCode != REQ_PARK_CODE) {
            return;
        }
        if (mParkController == null) {
            return;
        }
        // Reached when the flag is still true from an earlier debounced run. The click is reported
        // under the title area and the restart flag is written as true before capture starts with
        // false. If location is off, the enable request is made instead.
        if (mIsOpenCameraClick) {
            CardOperationReporterHelper.reportCardOperation(ConstantUtils.CardType.PARK.getBdReporterValue(), "",
                CardOperationReporterHelper.CardOperationType.CLICK.getValue(),
                CardOperationReporterHelper.CardOperationArea.TITLE.getValue());
            if (LocationHelper.isLocationEnabled()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(SETTING_RESTART_TAKE_PHOTO, Boolean.TRUE);
                contentValues.put(SETTING_NEW_CARD, Boolean.TRUE);
                DraleRiaSettings.getInstance().putAll(contentValues);
                mParkController.onStartTakePhoto(false);
            } else {
                LocationHelper.startLocationPermissionRequest();
            }
            return;
        }
        if (mLastClickTime == null) {
            return;
        }
        // Within 1000 ms of the last accepted run, the call is dropped without touching the flag.
        if (System.currentTimeMillis() - mLastClickTime.get() <= CLICK_INTERVAL_TIME) {
            return;
        }
        // From here on, a further onPermissionAgree without a new title tap takes the branch
        // above.
        mIsOpenCameraClick = true;
        mLastClickTime.set(System.currentTimeMillis());
        CardOperationReporterHelper.reportCardOperation(ConstantUtils.CardType.PARK.getBdReporterValue(), "",
            CardOperationReporterHelper.CardOperationType.CLICK.getValue(),
            CardOperationReporterHelper.CardOperationArea.CONTENT.getValue());
        ContentValues contentValues = new ContentValues();
        // In this path the restart flag is false and capture starts with true, the reverse of the
        // branch above.
        contentValues.put(SETTING_RESTART_TAKE_PHOTO, Boolean.FALSE);
        contentValues.put(SETTING_NEW_CARD, Boolean.TRUE);
        DraleRiaSettings.getInstance().putAll(contentValues);
        mParkController.onStartTakePhoto(true);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Only a child with id park_detail_container that implements ParkViewController is linked,
        // and only once the controller exists.
        ParkViewController controller = ParkViewLookup.findParkController(child, R.id.park_detail_container);
        if (controller != null && mParkController != null) {
            controller.onAttachToParent(mRootView, mParkController);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        ParkViewController controller = ParkViewLookup.findParkController(child, R.id.park_detail_container);
        // Unlike attaching, detaching is signalled even when the controller is null, so the child
        // always clears its own controller.
        if (controller != null) {
            controller.onDetachedFromParent(mRootView, mParkController);
        }
    }

    @Override
    public void onViewCreated(View view, Fragment host) {
        DraleRiaLog.info(TAG, "onViewCreated target: " + view);
        if (view == null || host == null) {
            return;
        }
        for (int childId : CHILD_VIEW_IDS) {
            View childView = findViewById(childId);
            DraleRiaLog.info(TAG, "onViewCreated childView: " + childView);
            if (childView instanceof CardViewProvider) {
                ((CardViewProvider) childView).onViewCreated(view, host);
            }
        }
        bindTitleClick(host);
        // The root is stored after the children are updated, so children added during this call
        // still see the previous root.
        mRootView = view;
    }
}

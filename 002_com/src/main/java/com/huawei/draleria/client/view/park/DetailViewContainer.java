/*
 * Shows either the park detail content or a placeholder, depending on whether the ParkCard stored
 * as the card root's tag has a park time. When it has one, a normal or big-font detail layout is
 * inflated and the bind or create callback is forwarded to it. When attached to a window, the view
 * registers with an EventRegistrar and a local broadcast receiver. Its main-thread
 * ParkDatabaseEvent subscriber stores each new card on the root's tag and redraws. The
 * ParkController it receives from its own parent is handed to a detail item child when that child
 * is added and withdrawn when the child is removed.
 */
package com.huawei.draleria.client.view.park;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.card.park.ParkCard;
import app.font.FontScaleUtils;
import app.util3.DraleRiaLog;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.client.bean.park.ParkDatabaseEvent;
import com.huawei.draleria.client.control.park.ParkController;
import com.huawei.draleria.client.view.CardViewProvider;
import com.huawei.hicar.common.CommonUtil.EventRegistrar;
import com.huawei.draleria.services.provider.ParkInfo;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 停车卡片详情容器
 *
 */
public class DetailViewContainer extends FrameLayout implements CardViewProvider, ParkViewController {
    private static final String TAG = "DetailViewContainer ";

    /**
     * Only broadcasts sent through LocalBroadcastManager in this process can reach the receiver,
     * because that is where it is registered.
     */
    private static final String ACTION_LAUNCHER_ACTIVITY_DESTROY = "com.huawei.draleria.ACTION_LAUNCHER_ACTIVITY_DESTROY";

    /**
     * One of two bind types passed to updateView; it selects which callback is forwarded to the
     * inflated child.
     */
    private static final String ON_BIND_VIEW = "onBindView";

    private static final String ON_CREATE_VIEW = "onCreateView";

    /**
     * Threshold on the current font scale; for example 1.3 or 1.5 inflates park_detail_bigfont,
     * while 1.0 or 1.15 inflates park_detail.
     */
    private static final float BIG_FONT_SCALE = 1.3F;

    /**
     * Card root whose tag carries the ParkCard; set by the bind and create callbacks, or lazily
     * set to the direct parent by findRootView, and cleared by unregisterAll.
     */
    private View mRootView;

    /**
     * Makes registerAll and unregisterListeners idempotent, so repeated attach or detach calls
     * register and unregister at most once.
     */
    private boolean mIsReceiverRegistered = false;

    /**
     * Can be nulled by unregisterAll; registerAll creates a new one before registering again.
     */
    private EventRegistrar mEventRegistrar = new EventRegistrar();

    /**
     * Host fragment from the last bind or create; onDataChanged redraws only while both this and
     * mRootView are set.
     */
    private Fragment mHost;

    /**
     * Handed down by the parent through onAttachToParent and null until then, so a detail item
     * added earlier never receives it.
     */
    private ParkController mParkController;

    /**
     * Unregisters everything when the launcher activity reports it is being destroyed.
     * Registration happens when the view is attached to a window and is released when it is
     * detached.
     */
    private BroadcastReceiver mLauncherDestroyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                DraleRiaLog.warn(TAG, "intent err: intent is null ");
                return;
            }
            String action = intent.getAction();
            DraleRiaLog.info(TAG, "onReceive : action = " + action);
            if (ACTION_LAUNCHER_ACTIVITY_DESTROY.equals(action)) {
                unregisterAll();
            }
        }
    };

    public DetailViewContainer(@NonNull Context context) {
        this(context, null);
    }

    public DetailViewContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailViewContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public DetailViewContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        // Registration happens on attach to a window and is torn down on detach or by the
        // launcher-destroy broadcast.
    }

    /**
     * Besides unregistering, this drops the host, registrar and root. Later data events therefore
     * do nothing until a bind or create call supplies a new host, even if the view is attached
     * again.
     */
    private void unregisterAll() {
        unregisterListeners();
        mHost = null;
        mEventRegistrar = null;
        mRootView = null;
    }

    /**
     * The flag is reset even when nothing was registered. unregisterAll calls this before nulling
     * the registrar, so the registrar is never null here while the flag is true.
     */
    private void unregisterListeners() {
        if (mIsReceiverRegistered) {
            LocalBroadcastManager.getInstance(CarApplication.getAppContext()).unregisterReceiver(
                mLauncherDestroyReceiver);
            mEventRegistrar.unregister(this);
        }
        mIsReceiverRegistered = false;
    }

    /**
     * A root already set, for example by onBindViewHolder, takes precedence. Otherwise the direct
     * parent is used only when it is a View.
     */
    private void findRootView() {
        if (mRootView != null) {
            return;
        }
        ViewParent viewParent = getParent();
        if (viewParent instanceof View) {
            mRootView = (View) viewParent;
        }
    }

    private void registerAll() {
        if (!mIsReceiverRegistered) {
            // Recreates the registrar that unregisterAll may have discarded, so attaching after a
            // launcher-destroy broadcast still registers.
            if (mEventRegistrar == null) {
                mEventRegistrar = new EventRegistrar();
            }
            mEventRegistrar.register(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_LAUNCHER_ACTIVITY_DESTROY);
            LocalBroadcastManager.getInstance(CarApplication.getAppContext()).registerReceiver(mLauncherDestroyReceiver,
                filter);
            mIsReceiverRegistered = true;
        }
    }

    @Override
    public void onBindViewHolder(View view, Fragment host) {
        // With a missing view or host nothing is stored, and any earlier root and host stay in
        // place.
        if (view == null || host == null) {
            return;
        }
        // The root is stored before updateView because updateView reads the ParkCard from this
        // view's tag.
        mRootView = view;
        mHost = host;
        updateView(mRootView, ON_BIND_VIEW, host);
    }

    @Override
    public void onViewCreated(View view, Fragment host) {
        if (view == null || host == null) {
            return;
        }
        mRootView = view;
        mHost = host;
        updateView(mRootView, ON_CREATE_VIEW, host);
    }

    // 在主线程处理数据变化
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChanged(ParkDatabaseEvent event) {
        DraleRiaLog.info(TAG, " onDataChanged, mRootView: " + mRootView + ", mHost: " + mHost);
        if (event == null) {
            return;
        }
        // An event can arrive before any bind call; the parent then serves as the root, but
        // nothing is redrawn until a host is known.
        findRootView();
        ParkCard parkCard = event.getDatabaseInfo();
        if (mRootView != null && mHost != null) {
            // Storing the card as the tag is how the new data reaches updateView and the detail
            // item, which both read it from the root. A data change is always replayed as a bind,
            // never as a create.
            mRootView.setTag(parkCard);
            updateView(mRootView, ON_BIND_VIEW, mHost);
        }
    }

    /**
     * Reads the ParkCard from the parent's tag. With a park time it reuses or inflates the detail
     * item, forwards the callback, shows the container and hides the placeholder. Without one it
     * does the reverse and empties the container. For example, a ParkInfo whose hasParkTime
     * returns false leads to the placeholder branch.
     */
    private void updateView(View parent, String bindType, Fragment host) {
        if (parent == null) {
            DraleRiaLog.warn(TAG, " updateView get null parent view.");
            return;
        }
        Object parkObj = parent.getTag();
        // A missing tag or a tag of another type leaves both views exactly as they were.
        if (!(parkObj instanceof ParkCard)) {
            return;
        }
        ParkCard parkCard = (ParkCard) parkObj;
        ViewGroup container = parent.findViewById(R.id.park_detail_container);
        if (container == null) {
            return;
        }
        View detailView = parent.findViewById(R.id.park_detail_container);
        ViewGroup placeHolder = parent.findViewById(R.id.place_holder_container);
        if (detailView == null) {
            return;
        }
        ParkInfo info = parkCard.getParkInfo();
        boolean needShow = (info != null && info.hasParkTime());
        DraleRiaLog.info(TAG, " updateView needShow: " + needShow);
        if (needShow) {
            View child = container.findViewById(R.id.park_detail_item);
            // Inflation happens only when no detail item exists yet; the container is cleared
            // first so that at most one inflated layout sits in it.
            if (child == null) {
                container.removeAllViews();
                if (FontScaleUtils.getFontScale() >= BIG_FONT_SCALE) {
                    child = View.inflate(getContext(), R.layout.park_detail_bigfont, container);
                } else {
                    child = View.inflate(getContext(), R.layout.park_detail, container);
                }
            }
            // The bind type chooses the callback: ON_BIND_VIEW leads to onBindViewHolder, any
            // other value to onViewCreated.
            if (child instanceof CardViewProvider && host != null) {
                if (ON_BIND_VIEW.equals(bindType)) {
                    ((CardViewProvider) child).onBindViewHolder(parent, host);
                } else {
                    ((CardViewProvider) child).onViewCreated(parent, host);
                }
            }
            container.setVisibility(View.VISIBLE);
            placeHolder.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.GONE);
            placeHolder.setVisibility(View.VISIBLE);
            // Removing the views makes the next park time inflate a fresh layout, chosen by the
            // font scale in effect at that moment.
            container.removeAllViews();
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Only a child whose id is park_detail_item and that implements ParkViewController is
        // told; if this view has no controller yet, nothing is sent.
        ParkViewController controller = ParkViewLookup.findParkController(child, R.id.park_detail_item);
        if (controller != null && mParkController != null) {
            controller.onAttachToParent(this, mParkController);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        ParkViewController controller = ParkViewLookup.findParkController(child, R.id.park_detail_item);
        if (controller != null && mParkController != null) {
            controller.onDetachedFromParent(this, mParkController);
        }
    }

    @Override
    public void onAttachToParent(View parent, ParkController parkController) {
        DraleRiaLog.info(TAG, " onAttachToParent parent: " + parent);
        // Only stored for children added later; a detail item that is already present is not
        // notified here.
        mParkController = parkController;
    }

    @Override
    public void onDetachedFromParent(View parent, ParkController parkController) {
        DraleRiaLog.info(TAG, " onDetachedFromParent parent: " + parent);
        mParkController = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DraleRiaLog.info(TAG, " onAttachedToWindow.");
        // Registration comes before findRootView, so data events can be received even while the
        // root is still unknown.
        registerAll();
        findRootView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DraleRiaLog.info(TAG, " onDetachedFromWindow.");
        // Unlike the launcher-destroy path, detaching keeps the host and root, so a later attach
        // resumes redrawing without a new bind.
        unregisterListeners();
    }
}

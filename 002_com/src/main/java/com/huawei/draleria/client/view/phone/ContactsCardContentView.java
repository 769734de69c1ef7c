/*
 * Shows a card that fills with either a grid of contacts or, when there are no contacts or the
 * prilavia package is chosen, a row of clickable chips, and turns taps into dialling, opening an
 * app or voice handling. Contact data flows from requestContactsUpdate to the controller's worker,
 * where updateContactsRunnable swaps contactList wholesale. It then posts MSG_UPDATE_RV_AND_LAYOUT
 * to UpdateHandler, which redraws through adjustContentLayout and updateContactsList.
 * adjustContentLayout raises the adjust flag so the next onMeasure and onLayout split the spare
 * height into line space and footer margins. Taps record pendingView and pendingContact, and
 * requestPermissionOrRun reaches onPermissionAgree either at once or after the provider's grant.
 */
package com.huawei.draleria.client.view.phone;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.client.appschanged.IAppsChangedController;
import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.draleria.client.control.phone.IContactsClientChangeListener;
import com.huawei.draleria.client.control.phone.IContactsController;
import com.huawei.draleria.client.model.IBaseController;
import com.huawei.draleria.client.view.CardGridRecyclerView;
import com.huawei.draleria.client.view.CardTextAndPicView;
import com.huawei.draleria.client.view.CardViewPerRequester;
import com.huawei.draleria.client.view.FixedAspectRatioCardContentView;
import com.huawei.draleria.client.view.OnRecyclerViewItemClickListener;
import com.huawei.draleria.client.view.PerReqProvider;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.mobile.utils.ConstantUtils;
import com.huawei.draleria.mobile.utils.PermissionReqUtils;
import com.huawei.draleria.mobile.voice.PhoneFloatWindowManager;
import com.huawei.uikit.hwbutton.widget.HwButton;

import app.util3.DraleRiaLog;
import app.contact.ContactUtil;
import app.evdevan.CallLogChipsManager;
import app.view.ViewUtils;
import mobile.app.MobileAppUtils;
import notification.data.BitmapItemData;
import cardmodel.AppCardItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import com.huawei.hicar.common.CommonUtil;

/**
 * contacts app content_view, use to show contacts
 *
 */
public class ContactsCardContentView extends FixedAspectRatioCardContentView
    implements CardViewPerRequester, OnRecyclerViewItemClickListener, IContactsClientChangeListener {
    private static final String TAG = "ContactsCardContentView ";

    /**
     * Message code that updateContactsRunnable posts after replacing contactList; UpdateHandler
     * reacts only to this code.
     */
    private static final int MSG_UPDATE_RV_AND_LAYOUT = 10001;

    private CardGridRecyclerView contactsRecyclerView;

    private CardTextAndPicView chipsView;

    private LinearLayout containerLayout;

    private LinearLayout footerLayout;

    private ViewGroup.LayoutParams footerLayoutParams;

    /**
     * Always replaced as a whole, never changed in place by the code here. The worker thread
     * writes it and the main thread reads it, so volatile makes the new reference visible. Readers
     * such as onItemClick copy the reference once so a single tap sees one list.
     */
    private volatile CopyOnWriteArrayList<AppCardItem> contactList = new CopyOnWriteArrayList<>();

    /**
     * Package the card currently shows; empty means none chosen yet. The prilavia value switches
     * the card to meeting chips and makes every contact fetch path skip.
     */
    private String selectedPackage = "";

    private IContactsController contactsController;

    /**
     * Ensures placeholder contacts load only on the first initContactContent call, even if it runs
     * again.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Fold state set by the title icon; adjustContentLayout, onMeasure and onLayout pick paddings
     * and margin splits from it.
     */
    private boolean isFolded = true;

    private int smallPadding;

    private int largePadding;

    /**
     * Container bottom padding as inflated, reused as the top padding when the card is unfolded
     * and showing chips.
     */
    private int originalPaddingBottom;

    /**
     * Built with the no-argument Handler, so messages run on the looper of the thread that
     * constructs the view; it holds the view only weakly.
     */
    private Handler updateHandler = new UpdateHandler(this);

    /**
     * Contact count drawn at the last refresh, reset to 0 when chips replace the grid. Compared
     * with the new count to tell whether the number of rows changed.
     */
    private int lastContactCount = 0;

    /**
     * Columns per grid row, read in initViews; it stays 0 if the recycler view is missing, and
     * refreshContactsView skips its row division in that case.
     */
    private int maxColCount = 0;

    /**
     * View whose tag tells onPermissionAgree what to do: an Integer for a contact tap, the chip
     * marker string for a chip tap.
     */
    private View pendingView;

    /**
     * Contact captured at tap time and dialled by onPermissionAgree; null when the tapped position
     * was negative.
     */
    private AppCardItem pendingContact;

    /**
     * Contacts permission as read at inflation; registerCallLogObserver goes on only while this is
     * false.
     */
    private boolean hasPermission = true;

    /**
     * Held weakly; requestPermissionOrRun silently does nothing when it is unset or cleared.
     */
    private WeakReference<PerReqProvider> perReqProviderRef;

    public ContactsCardContentView(Context context) {
        this(context, null);
    }

    public ContactsCardContentView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The runnable runs on the controller's worker via asyncDoContactsTask, so the contact query
     * stays off the UI thread and only the posted message touches views.
     */
    public ContactsCardContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateContactsRunnable =
            () -> {
                if (contactsController == null) {
                    DraleRiaLog.warn(TAG, "mUpdateContactsRunnable::mContactsController object is null");
                    return;
                }
                List<AppCardItem> list = ContactUtil.getContactsList();
                // A new list replaces the old one instead of being filled in place, so a
                // main-thread reader holding the old reference never sees a half-updated list.
                contactList = new CopyOnWriteArrayList<>(list);
                Message msg = updateHandler.obtainMessage(MSG_UPDATE_RV_AND_LAYOUT);
                updateHandler.sendMessage(msg);
            };
    }

    @Override
    public void setPerReqProvider(WeakReference<PerReqProvider> provider) {
        if (provider == null) {
            return;
        }
        this.perReqProviderRef = provider;
    }

    @Override
    public void updateContentView(String packageName) {
        DraleRiaLog.info(TAG, "updateContentView");
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "updateContentView::packageName isEmpty");
            return;
        }
        selectedPackage = packageName;
        contactsController.updateSelectedContactsApp(selectedPackage);
        // The prilavia package replaces the contact grid with two meeting chips and makes the
        // container open that app.
        if (TextUtils.equals(selectedPackage, "com.huawei.prilavia")) {
            // The chip list is rebuilt on each call, so a repeated update replaces the chips
            // instead of adding to them.
            List<HwButton> chipsList = new ArrayList<>(10);
            chipsList.add(
                chipsView.createClickableChip(
                    getResources().getString(R.string.chip_text_video_meeting),
                    this::onPrilaviaVideoChipClick));
            chipsList.add(
                chipsView.createClickableChip(
                    getResources().getString(R.string.chip_text_audio_meeting),
                    this::onPrilaviaAudioChipClick));

            containerLayout.setOnClickListener(this::onPrilaviaContainerClick);
            contactsRecyclerView.setVisibility(View.GONE);
            // Relayout only on the switch from grid to chips; later calls just refresh the chip
            // contents.
            if (chipsView.getVisibility() != View.VISIBLE) {
                chipsView.setVisibility(View.VISIBLE);
                adjustContentLayout();
            }
            chipsView.setBodyImg(ContextCompat.getDrawable(getContext(), R.drawable.car_card_chips_bg));
            chipsView.setChipsList(chipsList);
        } else {
            // Any other package shows placeholders or the current list now and the fetched list
            // once the worker posts back.
            initContactContent();
        }
    }

    @Override
    public String getTitlePackageName() {
        return selectedPackage;
    }

    @Override
    public void onControllerInit(IBaseController controller) {
        if (!(controller instanceof IContactsController)) {
            DraleRiaLog.warn(TAG, "onControllerInit::Not IContactsController");
            return;
        }
        contactsController = (IContactsController) controller;
    }

    @Override
    public void onActivityResume() {
        if (!isAttachedToWindow()) {
            return;
        }
        registerCallLogObserver();
    }

    @Override
    public void onAppsChanged(IAppsChangedController.ChangeEventType changeEventType, String packageName) {
        if (mCardContentViewProvider != null) {
            mCardContentViewProvider.onAppsChanged(changeEventType, packageName);
        }
    }

    @Override
    public void onAppsLoaded() {
        if (TextUtils.isEmpty(selectedPackage)) {
            selectedPackage = MobileAppUtils.getDefaultDialerPackage2();
        }
        if (!MobileAppUtils.hasLauncherActivity(selectedPackage)) {
            selectedPackage = MobileAppUtils.getDefaultDialerPackage2();
        }

        if (mCardContentViewProvider != null) {
            mCardContentViewProvider.onAppsLoaded();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (contactsController != null) {
            // Unregistering first keeps a re-attached view from being registered twice. initial
            // and initContactsHandler run before requestContactsUpdate so the task has a worker to
            // run on.
            contactsController.unregisterClientListener();
            contactsController.registerClientListener(this);
            contactsController.initial();
            // The worker on which the card reads its contacts.
            contactsController.initContactsHandler();
        }
        if (PermissionReqUtils.hasCallLogPermissions()) {
            // Same remove-then-add pattern, so repeated attaches leave one call log observer.
            CarApplication.getAppContext().getContentResolver().unregisterContentObserver(callLogObserver);
            CarApplication.getAppContext().getContentResolver().
                registerContentObserver(CallLog.Calls.CONTENT_URI, true, callLogObserver);
            // The prilavia package shows chips instead of contacts, so no contact fetch is needed.
            if (!"com.huawei.prilavia".equals(selectedPackage)) {
                requestContactsUpdate();
            }
        }
    }

    @Override
    public void onClickFoldIcon(boolean fold) {
        isFolded = fold;
        adjustContentLayout();
    }

    @Override
    public void onClickTitleIcon(SpinnerAdapterData selectedItem) {
        if (contactsController == null) {
            DraleRiaLog.warn(TAG, "onClickTitleIcon::mContactsController is null");
            return;
        }
        if ("com.huawei.prilavia".equals(selectedPackage)) {
            ContactUtil.openPrilaviaApp();
        } else {
            if (!PermissionReqUtils.hasContactsPermissions()) {
                requestPermissionOrRun(PermissionReqUtils.Type.CONTACTS);
                return;
            }
            ContactUtil.openContactApp();
        }
    }

    @Override
    public List<SpinnerAdapterData> getTitleListContent() {
        if (contactsController == null) {
            DraleRiaLog.warn(TAG, "getTitleListContent::empty content list");
            return new ArrayList<>(0);
        }

        return new ArrayList<>(contactsController.updateMobileContactAppList());
    }

    @Override
    protected void init() {
        IBaseController.create(this, ConstantUtils.CardType.CONTACTS);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (contactsController != null) {
            contactsController.unregisterClientListener();
            contactsController.destroy();
            contactsController.destoryContactsHandler();
        }

        CarApplication.getAppContext().getContentResolver().unregisterContentObserver(callLogObserver);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are bound first so maxColCount and the paddings are ready before any content
        // update.
        initViews();
        hasPermission = PermissionReqUtils.hasContactsPermissions();
    }

    @Override
    public boolean onItemClick(int position) {
        if (contactsController == null) {
            return true;
        }
        List<AppCardItem> contacts = contactList;
        if (contacts == null || contacts.size() <= position) {
            return true;
        }
        setCardClickOperationBdReporter(selectedPackage);
        // The clicked position travels in the view tag and its contact is kept. onPermissionAgree
        // reads them either right away or after the permission is granted.
        pendingContact = position >= 0 ? contacts.get(position) : null;
        pendingView = contactsRecyclerView;
        // The Integer tag is what onPermissionAgree uses to tell a contact tap from a chip tap.
        pendingView.setTag(position);
        requestPermissionOrRun(PermissionReqUtils.Type.CALL);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!isNeedAdjustHeight()) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        setIsNeedAdjustHeight(false);
        int footerLayoutTopMargin = 0;
        int footerLayoutBottomMargin = 0;

        if (chipsView.getVisibility() == VISIBLE) {
            if (isFolded) {
                if (mBlankSpaceHeight > smallPadding) {
                    footerLayoutTopMargin = (int) ((mBlankSpaceHeight + smallPadding) * 0.5f);
                    footerLayoutBottomMargin = mBlankSpaceHeight - footerLayoutTopMargin;
                } else {
                    footerLayoutTopMargin = mBlankSpaceHeight;
                }
            } else {
                footerLayoutTopMargin = (int) (mBlankSpaceHeight * 0.5f);
                footerLayoutBottomMargin = mBlankSpaceHeight - footerLayoutTopMargin;
            }
        } else {
            // Multi-row grid with blank 100 and line space 20: tmp 120, expect 120/3.2=37, which
            // exceeds 20, so top is 37 and bottom is 120-37-37=46. Had expect not exceeded the
            // line space, top would be blank/2.2.
            if (lastContactCount > maxColCount && mBlankSpaceHeight > 0) {
                int tmp = mBlankSpaceHeight + contactsRecyclerView.getCurrentLineSpace();
                int expectTopMargin = (int) (tmp / 3.2f);

                if (expectTopMargin > contactsRecyclerView.getCurrentLineSpace()) {
                    footerLayoutTopMargin = expectTopMargin;
                    footerLayoutBottomMargin = tmp - expectTopMargin - expectTopMargin;
                } else {
                    footerLayoutTopMargin = (int) (mBlankSpaceHeight / 2.2f);
                    footerLayoutBottomMargin = mBlankSpaceHeight - footerLayoutTopMargin;
                }
            }
            // Single-row grid: blank 100 gives top 100/2.6=38 and bottom 62. With no blank space
            // both margins stay at the 0 set by adjustContentLayout.
            if (lastContactCount <= maxColCount && mBlankSpaceHeight > 0) {
                footerLayoutTopMargin = (int) (mBlankSpaceHeight / 2.6f);
                footerLayoutBottomMargin = mBlankSpaceHeight - footerLayoutTopMargin;
            }
        }

        // Margins are written into the footer's params object before the superclass lays out the
        // children, so this pass uses them.
        if (footerLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) footerLayoutParams).topMargin = footerLayoutTopMargin;
            ((ViewGroup.MarginLayoutParams) footerLayoutParams).bottomMargin = footerLayoutBottomMargin;
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!isNeedAdjustHeight()) {
            return;
        }
        if (chipsView.getVisibility() == VISIBLE) {
            chipsView.updateBodyPadding(mBlankSpaceHeight, isFolded);
            return;
        }
        if (lastContactCount > maxColCount && mBlankSpaceHeight > 0) {
            int spaceAverage = (int) ((mBlankSpaceHeight + contactsRecyclerView.getCurrentLineSpace()) / 3.2f);
            if (spaceAverage > contactsRecyclerView.getCurrentLineSpace()) {
                contactsRecyclerView.setLineSpace(spaceAverage);
            }
        }
    }

    @Override
    public void onPermissionAgree(int code) {
        if (pendingView == null || TextUtils.isEmpty(selectedPackage)) {
            return;
        }
        Object tag = pendingView.getTag();
        if (tag instanceof Integer) {
            if (contactsController == null) {
                return;
            }
            // The contact was kept at the click, so a list replaced between the click and the
            // grant does not change which contact is dialled.
            if (pendingContact != null) {
                ContactUtil.dial(pendingContact.getSubtitle());
            }
        } else if (tag instanceof String && ((String) tag).equalsIgnoreCase("click_chips_btn")) {
            // The marker is matched case-insensitively against the string set in
            // configuredPendingViewToOnClkChipsBtn.
            PhoneFloatWindowManager.getInstance().handleTextRecognize(ViewUtils.getButtonText(pendingView));
        }
    }

    /**
     * In prilavia mode a tap anywhere on the container reports the click and opens that app.
     */
    private void onPrilaviaContainerClick(View view) {
        if (contactsController == null) {
            return;
        }
        setCardClickOperationBdReporter(selectedPackage);
        ContactUtil.openPrilaviaApp();
    }

    /**
     * Meeting chip taps go through handleChipClick, which stores the chip view so
     * onPermissionAgree can forward its text after the permission check.
     */
    private void onPrilaviaAudioChipClick(View view) {
        handleChipClick(view, PermissionReqUtils.Type.AUDIO);
    }

    private void onPrilaviaVideoChipClick(View view) {
        handleChipClick(view, PermissionReqUtils.Type.AUDIO);
    }

    /**
     * The call chips share the voice-call permission type; only their button text differs when
     * onPermissionAgree forwards it.
     */
    private void onCallChipClick(View view) {
        handleChipClick(view, PermissionReqUtils.Type.CALL_SOMEONE_BY_VOICE);
    }

    private void onCallAppChipClick(View view) {
        handleChipClick(view, PermissionReqUtils.Type.CALL_SOMEONE_BY_VOICE);
    }

    private void onVoiceCallChipClick(View view) {
        handleChipClick(view, PermissionReqUtils.Type.CALL_SOMEONE_BY_VOICE);
    }

    /**
     * The paddings must be read before mOtherHeight is set; its first value matches the folded
     * chips layout. The controller may not exist yet at inflation, in which case selectedPackage
     * keeps its current value.
     */
    private void initViews() {
        DraleRiaLog.info(TAG, "initViews::initViews");
        smallPadding = getResources().getDimensionPixelSize(R.dimen.card_padding_bottom_small);
        largePadding = getResources().getDimensionPixelSize(R.dimen.card_padding_bottom_large);
        mOtherHeight = mTitleHeight - smallPadding;
        contactsRecyclerView = (CardGridRecyclerView) findViewById(R.id.contacts_recycler_view);
        containerLayout = (LinearLayout) findViewById(R.id.container_layout);
        footerLayout = (LinearLayout) findViewById(R.id.card_footer_info_layout);
        chipsView = (CardTextAndPicView) findViewById(R.id.suggestion_view);
        footerLayoutParams = footerLayout.getLayoutParams();
        originalPaddingBottom = containerLayout.getPaddingBottom();

        CommonUtil.clipViewRadius(
            containerLayout, getResources().getDimensionPixelSize(R.dimen.emui_corner_radius_dialog));

        if (contactsRecyclerView != null) {
            maxColCount = contactsRecyclerView.getMaxColCount();
            contactsRecyclerView.setOnTouchListener(new OutsideTouchListener());
            contactsRecyclerView.setOnRecyclerViewItemClickListener(this);
        }
        if (contactsController != null) {
            selectedPackage = contactsController.getSelectedContactsApp();
        }
    }

    /**
     * Must run after the caller sets which child is visible, since every branch reads that
     * visibility. It zeroes the footer margins and raises the adjust flag so the next measure and
     * layout compute them afresh. It also picks background, padding, top margin and mOtherHeight
     * from fold state.
     */
    private void adjustContentLayout() {
        setIsNeedAdjustHeight(true);
        if (contactsRecyclerView.getVisibility() == VISIBLE) {
            contactsRecyclerView.updateLineSpace();
        }
        if (chipsView.getVisibility() == VISIBLE) {
            chipsView.resetBodyPadding();
        }
        if (footerLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) footerLayoutParams).topMargin = 0;
            ((ViewGroup.MarginLayoutParams) footerLayoutParams).bottomMargin = 0;
        }

        ViewGroup.LayoutParams containerLayoutLayoutParams = containerLayout.getLayoutParams();
        if (isFolded) {
            containerLayout.setBackgroundColor(getContext().getColor(R.color.emui_color_gray_2));
            containerLayout.setPadding(0, 0, 0, smallPadding);
            if (chipsView.getVisibility() == VISIBLE) {
                if (containerLayoutLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) containerLayoutLayoutParams).topMargin = -smallPadding;
                }
                mOtherHeight = mTitleHeight - smallPadding;
            }
            if (contactsRecyclerView.getVisibility() == VISIBLE) {
                if (containerLayoutLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) containerLayoutLayoutParams).topMargin = 0;
                }
                mOtherHeight = mTitleHeight;
            }
        } else {
            containerLayout.setBackgroundColor(getContext().getColor(R.color.emui_card_bg));
            if (containerLayoutLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) containerLayoutLayoutParams).topMargin = 0;
            }
            if (chipsView.getVisibility() == VISIBLE) {
                containerLayout.setPadding(0, originalPaddingBottom, 0, smallPadding);
                // Unfolded chips subtract both the top padding and the chips body image padding
                // from the title height.
                mOtherHeight = mTitleHeight - originalPaddingBottom - chipsView.getBodyImgRealPadding();
            }
            if (contactsRecyclerView.getVisibility() == VISIBLE) {
                containerLayout.setPadding(0, largePadding, 0, smallPadding);
                mOtherHeight = mTitleHeight - largePadding;
            }
        }
    }

    /**
     * Maps each contact to an icon and title cell. An empty list returns before touching the grid
     * or lastContactCount.
     */
    private void refreshContactsView() {
        ArrayList<BitmapItemData> dataSet = new ArrayList<>(contactList.size());
        for (AppCardItem item : contactList) {
            dataSet.add(new BitmapItemData(item.getIcon(), item.getTitle()));
        }
        if (dataSet.size() == 0) {
            return;
        }
        contactsRecyclerView.setData(dataSet);
        chipsView.setVisibility(GONE);
        if (contactsRecyclerView.getVisibility() != VISIBLE) {
            contactsRecyclerView.setVisibility(VISIBLE);
            adjustContentLayout();
        }
        // The first refresh after start or after chips always relayouts.
        if (lastContactCount == 0) {
            adjustContentLayout();
        } else {
            if (maxColCount != 0) {
                if (lastContactCount != dataSet.size()) {
                    // Relayout only when the row count changes. With maxColCount 4, going from 4
                    // to 5 contacts gives rows 3/4=0 and 4/4=1, so it relayouts; going from 5 to 8
                    // gives 1 and 1, so it does not.
                    if ((lastContactCount - 1) / maxColCount != (dataSet.size() - 1) / maxColCount) {
                        adjustContentLayout();
                    }
                }
            }
        }

        lastContactCount = dataSet.size();
    }

    /**
     * Chooses between grid and chips by whether contactList is empty. In both cases a container
     * tap opens the contacts app.
     */
    private void updateContactsList() {
        DraleRiaLog.info(TAG, "updateContactsList");
        if ("com.huawei.prilavia".equals(selectedPackage)) {
            DraleRiaLog.warn(TAG, "updateContactsList::is in prilavia , no need to refresh contacts");
            return;
        }
        containerLayout.setOnClickListener(view -> onContactsClick(view));
        if (!contactList.isEmpty()) {
            refreshContactsView();
            return;
        }

        // Switching from a filled grid to chips needs a relayout because the grid's spacing no
        // longer applies.
        if (lastContactCount > 0) {
            adjustContentLayout();
        }
        lastContactCount = 0;
        List<HwButton> chipsList = new ArrayList<>(10);
        chipsList.add(
            chipsView.createClickableChip(
                getResources().getString(R.string.chip_text_only_voice),
                view -> onCallChipClick(view)));
        String dialerChipStr = CallLogChipsManager.getInstance().getChipText();
        // The second chip falls back to the voice-call text when the manager has no text or
        // repeats the first chip's text, so two identical chips are never shown.
        if (TextUtils.isEmpty(dialerChipStr)
            || dialerChipStr.equals(getResources().getString(R.string.chip_text_only_voice))) {
            chipsList.add(
                chipsView.createClickableChip(
                    getResources().getString(R.string.chip_text_voice_call),
                    view -> onVoiceCallChipClick(view)));
        } else {
            chipsList.add(
                chipsView.createClickableChip(dialerChipStr, view -> onCallAppChipClick(view)));
        }

        contactsRecyclerView.setVisibility(GONE);
        if (chipsView.getVisibility() != VISIBLE) {
            chipsView.setVisibility(VISIBLE);
            adjustContentLayout();
        }
        chipsView.setChipsList(chipsList);
        chipsView.setBodyImg(ContextCompat.getDrawable(getContext(), R.drawable.car_card_chips_bg));
    }

    /**
     * Reports the click, then opens the contacts app or, lacking contacts permission, requests it
     * instead.
     */
    private void onContactsClick(View view) {
        if (contactsController == null) {
            return;
        }
        setCardClickOperationBdReporter(selectedPackage);
        if (!PermissionReqUtils.hasContactsPermissions()) {
            requestPermissionOrRun(PermissionReqUtils.Type.CONTACTS);
            return;
        }
        ContactUtil.openContactApp();
    }

    /**
     * The string tag marks a chip tap for onPermissionAgree, replacing any Integer tag left by a
     * contact tap.
     */
    private void configuredPendingViewToOnClkChipsBtn(View view) {
        setCardClickOperationBdReporter(selectedPackage);
        pendingView = view;
        pendingView.setTag("click_chips_btn");
    }

    /**
     * Re-registers the observer and fetches only when the inflation-time permission flag is false,
     * the card is not in prilavia mode, a controller exists and call log permission is held.
     */
    private void registerCallLogObserver() {
        if (hasPermission) {
            return;
        }
        if ("com.huawei.prilavia".equals(selectedPackage)) {
            return;
        }
        if (contactsController == null) {
            return;
        }
        if (!PermissionReqUtils.hasCallLogPermissions()) {
            return;
        }
        CarApplication.getAppContext().getContentResolver().unregisterContentObserver(callLogObserver);
        CarApplication.getAppContext().getContentResolver().
            registerContentObserver(CallLog.Calls.CONTENT_URI, true, callLogObserver);
        if (!"com.huawei.prilavia".equals(selectedPackage)) {
            requestContactsUpdate();
        }
    }

    /**
     * Renders right away from the current list, placeholders on the first call, while the real
     * list arrives later through UpdateHandler.
     */
    private void initContactContent() {
        DraleRiaLog.info(TAG, "initContactContentView");
        if (initialized.compareAndSet(false, true)) {
            contactList = new CopyOnWriteArrayList<>(ContactUtil.getPlaceholderContacts());
        }
        requestContactsUpdate();
        updateContactsList();
    }

    /**
     * Without a controller no fetch is queued and the card keeps what it shows.
     */
    private void requestContactsUpdate() {
        if (contactsController != null) {
            contactsController.asyncDoContactsTask(updateContactsRunnable);
        }
    }

    /**
     * Ignores taps with no selected package, view or permission type, so no pending state is
     * changed for them.
     */
    private void handleChipClick(View view, PermissionReqUtils.Type permType) {
        if (TextUtils.isEmpty(selectedPackage) || view == null || permType == null) {
            return;
        }
        configuredPendingViewToOnClkChipsBtn(view);
        requestPermissionOrRun(permType);
    }

    /**
     * When the permission is already held it calls onPermissionAgree directly; otherwise the
     * provider is expected to call it after a grant. With no provider nothing happens, but the
     * pending view and contact stay set.
     */
    private void requestPermissionOrRun(PermissionReqUtils.Type permType) {
        if (perReqProviderRef == null) {
            return;
        }
        PerReqProvider perReqProvider = perReqProviderRef.get();
        if (perReqProvider == null) {
            return;
        }
        if (PermissionReqUtils.hasPermissions(permType)) {
            onPermissionAgree(getPerReqViewType());
        } else {
            perReqProvider.requestPermission(permType, getPerReqViewType());
        }
    }

    @Override
    public int getPerReqViewType() {
        return 5;
    }

    private IContactsController getContactsController() {
        return contactsController;
    }

    private CardGridRecyclerView getRecyclerView() {
        return contactsRecyclerView;
    }

    /**
     * Assigned in the three-argument constructor, which the other two constructors delegate to.
     */
    private Runnable updateContactsRunnable;

    /**
     * Static with a weak reference, so a queued message does not keep a detached view reachable.
     * Unknown codes and a cleared reference are ignored.
     */
    private static class UpdateHandler extends Handler {
        private WeakReference<ContactsCardContentView> viewRef;

        public UpdateHandler(ContactsCardContentView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                DraleRiaLog.warn(TAG, "handleMessage::msg is null");
                return;
            }
            if (msg.what == MSG_UPDATE_RV_AND_LAYOUT) {
                ContactsCardContentView view = viewRef.get();
                if (view == null) {
                    return;
                }
                // Relayouts for the currently visible child, then redraws from the freshly swapped
                // contactList.
                view.adjustContentLayout();
                view.updateContactsList();
            }
        }
    }

    /**
     * Opens the contacts app when a finger lifts over empty grid space, with no item under it. It
     * always returns false, so the recycler view still processes the event and item taps keep
     * working.
     */
    private class OutsideTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP) {
                if (getRecyclerView().findChildViewUnder(event.getX(), event.getY()) == null) {
                    if (getContactsController() == null) {
                        return false;
                    }
                    setCardClickOperationBdReporter(selectedPackage);
                    ContactUtil.openContactApp();
                }
            }
            return false;
        }
    }

    /**
     * Any change under the call log URI queues a contact refetch unless the card is in prilavia
     * mode; the handler is bound when the field initializer runs.
     */
    private ContentObserver callLogObserver =
        new ContentObserver(new Handler()) {
            @Override
            public boolean deliverSelfNotifications() {
                return true;
            }

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                if (!"com.huawei.prilavia".equals(selectedPackage)) {
                    requestContactsUpdate();
                }
            }
        };
}

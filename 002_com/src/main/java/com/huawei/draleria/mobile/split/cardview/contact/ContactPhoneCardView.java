/*
 * Shows contacts as a grid when contacts permission is granted, and otherwise shows a prompt
 * layout with two labelled buttons. The presenter is taken from the shared CardPresenter registry
 * and kept only if it implements IContactPresenter. Attaching to a window registers this view with
 * the presenter, then redraws the card and applies theme colors. Detaching unregisters it. Clicks
 * on items, the prompt, the icon or the buttons are reported and then handed to the presenter,
 * while a tap on empty grid space opens the contacts app directly.
 */
package com.huawei.draleria.mobile.split.cardview.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import app.contact.ContactUtil;
import app.util3.DraleRiaLog;

import com.huawei.draleria.client.view.CardGridRecyclerView;
import com.huawei.draleria.client.view.OnRecyclerViewItemClickListener;
import com.huawei.draleria.common.report.helper.CardOperationReporterHelper;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.mobile.split.cardview.BasePhoneCardView;
import com.huawei.draleria.mobile.split.cardview.CardPresenter;
import com.huawei.draleria.mobile.split.cardview.IBasePresenter;
import com.huawei.draleria.mobile.utils.PermissionReqUtils;
import com.huawei.uikit.hwbutton.widget.HwButton;
import com.huawei.hicar.common.CommonUtil;

/**
 * contact Card
 */
public class ContactPhoneCardView extends BasePhoneCardView implements OnRecyclerViewItemClickListener,
    View.OnClickListener {
    private static final String TAG = "ContactPhoneCardView ";

    private IContactPresenter presenter;

    private RelativeLayout rootLayout;

    private CardGridRecyclerView recyclerView;

    private ImageView contactIcon;

    private HwButton callButton;

    private HwButton callTwoButton;

    private ImageView emptyIcon;

    /**
     * Treats a finger lift over a part of the grid with no item under it as a tap on the card
     * itself.
     */
    private class CardTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            DraleRiaLog.i(TAG, "onTouch");
            // Only ACTION_UP is handled, so one tap triggers one report and launch, and down or
            // move events pass through untouched.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                // findChildViewUnder returns null when the point hits no child view, for example
                // the empty space after the last contact.
                View view = recyclerView.findChildViewUnder(event.getX(), event.getY());
                if (view == null) {
                    CardOperationReporterHelper.reportCardAction(2, " ", 4);
                    ContactUtil.openContactApp();
                }
            }
            // Returning false leaves the event unconsumed, so the grid still scrolls and still
            // dispatches item clicks.
            return false;
        }
    }

    public ContactPhoneCardView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    protected void initViews() {
        // bindViews must run first because bindClickListeners dereferences every view it looks up.
        bindViews();
        bindClickListeners();
    }

    private void bindViews() {
        recyclerView = findViewById(R.id.grid_recycler_view);
        recyclerView.setAutoScrollEnable(false);
        rootLayout = findViewById(R.id.content_root_layout);
        contactIcon = findViewById(R.id.iv_contact);
        callButton = findViewById(R.id.hw_bt_1);
        callTwoButton = findViewById(R.id.hw_bt_2);
        emptyIcon = findViewById(R.id.iv_empty);
    }

    private void bindClickListeners() {
        recyclerView.setOnTouchListener(new CardTouchListener());
        recyclerView.setOnRecyclerViewItemClickListener(this);
        rootLayout.setOnClickListener(this);
        contactIcon.setOnClickListener(this);
        callButton.setOnClickListener(this);
        callTwoButton.setOnClickListener(this);
        // The description text is not stored in a field. It only needs a listener and shares the
        // root layout's click branch.
        findViewById(R.id.tv_desc).setOnClickListener(this);
    }

    @Override
    protected void initCardDataPresenter() {
        // A lookup that does not yield an IContactPresenter leaves the field null. Every later
        // callback then only logs and returns.
        IBasePresenter presenter = CardPresenter.getInstance().getPresenter(2);
        if (!(presenter instanceof IContactPresenter)) {
            DraleRiaLog.e(TAG, "initCardDataPresenter::Not IContactPresenter");
            return;
        }
        this.presenter = (IContactPresenter) presenter;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        DraleRiaLog.i(TAG, "view onAttachedToWindow");
        if (presenter == null) {
            DraleRiaLog.e(TAG, "contactPresenter is null");
            return;
        }
        // init registers this view as the presenter's listener, and destroy in
        // onDetachedFromWindow removes it, so the two calls stay paired across attach cycles.
        presenter.init(this);
        // The card is redrawn straight away so it reflects the current permission and data without
        // waiting for a change callback.
        updateView();
        updateDayOrNightColor(mColorResourceContext);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DraleRiaLog.i(TAG, "view onDetachedFromWindow");
        if (presenter == null) {
            DraleRiaLog.e(TAG, "ContactPresenter null");
            return;
        }
        presenter.destroy(this);
    }

    @Override
    public void updateDayOrNightColor(Context context) {
        DraleRiaLog.i(TAG, "updateDayOrNightColor");
        // The base class is updated before the null check, so it sees the context even when it is
        // null.
        super.updateDayNight(context);
        if (context == null) {
            return;
        }
        // Drawables and colors are reloaded from the given context so they pick up its day or
        // night resource variant.
        contactIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_contact_call));
        callButton.setTextColor(ContextCompat.getColor(context, R.color.emui_color_text_primary));
        callTwoButton.setTextColor(ContextCompat.getColor(context, R.color.emui_color_text_primary));
        callButton.setBackground(ContextCompat.getDrawable(context, R.drawable.dialog_background));
        callTwoButton.setBackground(ContextCompat.getDrawable(context, R.drawable.dialog_background));
    }

    @Override
    public void updateView() {
        if (presenter == null) {
            DraleRiaLog.e(TAG, "ContactPresenter is null");
            return;
        }
        if (PermissionReqUtils.hasContactsPermissions()) {
            DraleRiaLog.i(TAG, "updateView::isAgreeContactPermission true");
            rootLayout.setVisibility(View.GONE);
            // An empty list skips setData, so the grid keeps whatever items it showed before
            // instead of being cleared.
            if (!CommonUtil.isCollectionEmpty(presenter.getCarGridItemData())) {
                CardGridRecyclerView gridRecyclerView = recyclerView;
                gridRecyclerView.setData(presenter.getCarGridItemData());
            }
            // The empty-state image is set only when the grid switches from hidden to visible, for
            // example on the first update after permission is granted.
            if (recyclerView.getVisibility() != View.VISIBLE) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyIcon.setImageResource(R.drawable.empty_view);
            }
        } else {
            DraleRiaLog.i(TAG, "updateView::isAgreeContactPermission false");
            // Each button label is the resource string wrapped in literal double quotes.
            callButton.setText("\"" + this.getResources().getString(R.string.contact_call_desc) + "\"");
            callTwoButton.setText("\"" + this.getResources().getString(R.string.contact_card_no_permission_view_call) + "\"");
            recyclerView.setVisibility(View.GONE);
            // The empty-state image is cleared while the permission prompt is shown.
            emptyIcon.setImageBitmap(null);
            if (rootLayout.getVisibility() != View.VISIBLE) {
                rootLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onItemClick(int position) {
        DraleRiaLog.i(TAG, "onItemClick");
        if (presenter == null) {
            DraleRiaLog.e(TAG, "ContactPresenter null");
            return false;
        }
        // The action is reported before delegating. Returning true marks the click as handled, and
        // false is returned only when there is no presenter.
        CardOperationReporterHelper.reportCardAction(2, " ", 9);
        presenter.itemClickEvent(recyclerView, position);
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            DraleRiaLog.e(TAG, "onClick::click view is null");
            return;
        }
        if (presenter == null) {
            DraleRiaLog.e(TAG, "onClick::ContactPresenter null");
            return;
        }
        // Three views share one action and both buttons share another. The string passed to
        // clickEvent tells the presenter which action was taken.
        switch (v.getId()) {
            case R.id.content_root_layout:
            case R.id.tv_desc:
            case R.id.iv_contact:
                CardOperationReporterHelper.reportCardAction(2, " ", 4);
                presenter.clickEvent(v, "content_root_layout");
                break;
            case R.id.hw_bt_1:
            case R.id.hw_bt_2:
                CardOperationReporterHelper.reportCardAction(2, " ", 9);
                presenter.clickEvent(v, "tv_call_two");
                break;
            default:
                break;
        }
    }
}

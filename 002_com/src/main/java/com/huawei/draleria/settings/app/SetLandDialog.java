/*
 * List dialog that shows a title, a scrollable single-choice list and a cancel button on the car
 * display. Callers pass data through setDialogData before show; show runs onStart, which inflates
 * the layout from those fields. onStart also wires a SetLandListAdapter whose item clicks reach
 * the caller's DialogInterface.OnClickListener as a position. show then sizes the window from the
 * connected device's screen and scrolls to the selected item. onWindowFocusChanged records which
 * child had focus when the window lost it and passes that view to CarKnobUtils.
 */
package com.huawei.draleria.settings.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.display6.CarDisplayUtils;
import app.util3.DraleRiaLog;

import car.input.ViewInfo2;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.base.carfocus.BaseListRecyclerView;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.uikit.car.hwscrollbarview.widget.HwScrollbarView;
import com.huawei.uikit.hwbutton.widget.HwButton;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;

/**
 * 列表型dailog
 */
public class SetLandDialog extends AlertDialog {
    private LinearLayout container;

    private TextView titleText;

    /**
     * Stored by setDialogData and applied in onStart.
     */
    private String title;

    private BaseListRecyclerView listView;

    private HwButton cancelButton;

    /**
     * Copy of the caller's array, or null; the adapter treats null as an empty list.
     */
    private String[] items;

    /**
     * Index checked in the list at first, and the position show scrolls to.
     */
    private int selectedPosition;

    private SetLandListAdapter adapter;

    private DialogInterface.OnClickListener clickListener;

    /**
     * Child that held focus when the window last lost it, plus its foreground drawable. Both are
     * cleared when CarKnobUtils.onWindowFocusChanged returns true.
     */
    private View focusedView = null;

    private Drawable focusedForeground = null;

    public SetLandDialog(@NonNull Context context) {
        super(context, R.style.SetLandDialog);
    }

    /**
     * Passes this dialog and the position to the listener. The dialog stays open, so dismissing is
     * left to the listener.
     */
    private void dispatchItemSelected(int position) {
        if (clickListener != null) {
            clickListener.onClick(this, position);
        }
    }

    /**
     * 计算水平方向Offset
     *
     * @param context context
     * @return offset
     */
    public int calculateHorizontalOffset(Context context) {
        // Returns 0 when there is no context or no WindowManager.
        if (context == null) {
            return 0;
        }
        WindowManager windowManager = null;
        if (context.getSystemService(Context.WINDOW_SERVICE) instanceof WindowManager) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        if (null == windowManager) {
            return 0;
        }

        Rect rect = new Rect();
        windowManager.getDefaultDisplay().getRectSize(rect);
        Point point = new Point();
        windowManager.getDefaultDisplay().getRealSize(point);
        // Half the gap between the real display width and the usable width, that is, the inset on
        // one side. Example: a real width of 1920 and a usable width of 1840 give (1920 - 1840) /
        // 2 = 40.
        return (point.x - rect.width()) / 2;
    }

    /**
     * set list data
     *
     * @param title     title
     * @param itemsData item data
     * @param index     index
     * @param listener  click listener
     */
    public void setDialogData(String title, String[] itemsData, int index,
                              DialogInterface.OnClickListener listener) {
        // Cloned, so later changes to the caller's array don't reach the list.
        this.items = (itemsData == null ? null : itemsData.clone());
        this.selectedPosition = index;
        this.clickListener = listener;
        this.title = title;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        // Without a window no content is built, listView stays null, and show skips the scroll.
        if (window == null) {
            DraleRiaLog.warn("SetLandDialog ", "error window is null");
            return;
        }
        // Inflates with the car display context when one is present, otherwise with the dialog's
        // own context.
        Context context = CarDisplayUtils.getCarDisplayContext().orElseGet(this::getContext);
        View content = LayoutInflater.from(context).inflate(R.layout.constraint, null, true);
        container = content.findViewById(R.id.toggle_list);
        titleText = content.findViewById(R.id.toggle_name);
        titleText.setText(title);
        window.setContentView(content);

        listView = content.findViewById(R.id.setting_list_view);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));

        HwScrollbarView scrollbarView = content.findViewById(R.id.scrollbar_view);
        HwScrollbarHelper.bindRecyclerView(listView, scrollbarView);
        scrollbarView.setDefaultFocusHighlightEnabled(false);
        adapter = new SetLandListAdapter(context, selectedPosition, items);
        // Adapter clicks go through dispatchItemSelected, which reads the listener at click time,
        // so clearClickListener also silences later clicks.
        adapter.setItemClickListener(this::dispatchItemSelected);
        listView.setAdapter(adapter);
        cancelButton = content.findViewById(R.id.settings_dialog_cancel_btn);
        cancelButton.setOnClickListener(this::onCancelClick);
        CarKnobUtils.applyFocusedOutline(cancelButton);
        // Knob focus moves right from the list to the cancel button and left back again.
        listView.setNextFocusRightId(R.id.settings_dialog_cancel_btn);
        cancelButton.setNextFocusLeftId(R.id.setting_list_view);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        View decorView = getWindow().getDecorView();
        // Records focus only when the window loses focus while the dialog still holds it; if the
        // RecyclerView itself is focused, nothing is recorded.
        if (!hasFocus && decorView.hasFocus()) {
            focusedView = getCurrentFocus();
            if (focusedView instanceof BaseListRecyclerView) {
                focusedView = null;
            }
            focusedForeground = focusedView == null ? null : focusedView.getForeground();
        }
        ViewInfo2 windowFocusParam = new ViewInfo2(hasFocus, decorView, focusedView, focusedForeground);
        if (CarKnobUtils.onWindowFocusChanged(getContext(), "SetLandDialog ", windowFocusParam)) {
            focusedView = null;
            focusedForeground = null;
        }
    }

    @Override
    public void show() {
        // super.show() creates and starts the dialog first, so onStart has built listView before
        // the scroll below.
        super.show();
        Window window = getWindow();

        HwColumnSystem hwColumnSystem = new HwColumnSystem(getContext());
        // 12-column layout; its margin is subtracted on both sides.
        hwColumnSystem.setColumnType(12);
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            float leftMargin = hwColumnSystem.getMargin();
            float rightMargin = hwColumnSystem.getMargin();
            window.setGravity(Gravity.CENTER);
            // Width is the screen width minus the side inset and both margins, times 0.65, rounded
            // by adding 0.5 before the int cast. Example: 1920 wide, inset 40, margins 24 each:
            // (1920 - 40 - 48) * 0.65 = 1190.8, plus 0.5, gives 1191.
            layoutParams.width = (int) ((ConnectionManager.getInstance().getCurrentDevice().getScreenWidth()
                    - calculateHorizontalOffset(getContext()) - leftMargin - rightMargin) * 0.65 + 0.5);
            // Height is 90% of the screen height, rounded the same way: a height of 720 gives 648.
            layoutParams.height =
                    (int) (ConnectionManager.getInstance().getCurrentDevice().getScreenHeight() * 0.9 + 0.5);
            window.setAttributes(layoutParams);
            window.setBackgroundDrawable(getContext().getDrawable(R.color.set_menu_bg));
        }

        if (listView != null) {
            // Brings the checked item into view.
            listView.scrollToPosition(selectedPosition);
        }
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    /**
     * clear click listener
     */
    public void clearClickListener() {
        this.clickListener = null;
    }
}

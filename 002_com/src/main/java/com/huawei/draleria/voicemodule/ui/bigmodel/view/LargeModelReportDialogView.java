/*
 * Provides the content of a feedback dialog inside a scroll view: a flow layout of report type
 * names next to a free-text field. Picking a type stores its index and calls VoiceManager to
 * update the dialog button, and callers then read getCurrentIndex and getReportText. focusSearch
 * reroutes left, right and down so focus moves between the flow layout and the text field and then
 * out of this view.
 */
package com.huawei.draleria.voicemodule.ui.bigmodel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.huawei.draleria.base.util.ListUtils;
import com.huawei.draleria.R;
import com.huawei.draleria.voicemodule.VoiceManager;
import com.huawei.draleria.voicemodule.VoiceModuleContext;
import com.huawei.uikit.hwcommon.drawable.HwFocusedOutlineDrawable;

import huawei.android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import report.ReportTypeItem;

/**
 * 反馈弹窗内容
 *
 */
public class LargeModelReportDialogView extends ScrollView {

    private FlowLayoutView flowLayout;

    private EditText contentEditText;

    /**
     * Index of the selected report type. It stays -1 until the user picks one, and
     * setReportTypeDataList does not reset it.
     */
    private int currentIndex = -1;

    public LargeModelReportDialogView(Context context) {
        super(context);
        initView(context);
    }

    public LargeModelReportDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LargeModelReportDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.dialog_large_model_report, this);
        flowLayout = findViewById(R.id.flv_dialog_report_flowLayout);
        contentEditText = findViewById(R.id.et_dialog_report_content);
        setFocusedForeground(contentEditText);
        flowLayout.setNextFocusRightId(R.id.et_dialog_report_content);
        contentEditText.setNextFocusLeftId(R.id.flv_dialog_report_flowLayout);
        flowLayout.setOnItemClickListener((index) -> onItemSelected(index));
    }

    /**
     * Clears focus from the text field, then passes the determine button text, the emphasize style
     * and true to updateDialogButton.
     */
    private void onItemSelected(int index) {
        currentIndex = index;
        contentEditText.clearFocus();
        VoiceManager.getInstance().updateDialogButton(
            VoiceModuleContext.getInstance().getContext().getString(R.string.button_determine), "emphasize", true);
    }

    /**
     * Clears text focus, scrolls back to the top and focuses the first type; this runs after a new
     * type list is shown.
     */
    private void resetToTop() {
        contentEditText.clearFocus();
        smoothScrollTo(0, 0);
        flowLayout.requestFirstFocus();
    }

    private void setFocusedForeground(View view) {
        HwFocusedOutlineDrawable drawable = new HwFocusedOutlineDrawable(view.getContext(), null, view, view, false);
        drawable.setWindowFocusSensitive(false);
        view.setForeground(drawable);
    }

    /**
     * Moving left from the text field goes to the flow layout, and a left search that finds
     * nothing searches upward instead. Moving right or down from the flow layout goes to the text
     * field, and from the text field both search downward from this whole view. A right search
     * that finds nothing falls back to searching down.
     */
    @Override
    public View focusSearch(View view, int direction) {
        if (direction == View.FOCUS_LEFT) {
            if (contentEditText.hasFocus()) {
                return flowLayout;
            }
            View nextFocus = super.focusSearch(view, direction);
            if (nextFocus == null) {
                return super.focusSearch(view, View.FOCUS_UP);
            }
        } else if (direction == View.FOCUS_RIGHT) {
            if (flowLayout.hasFocus()) {
                return contentEditText;
            }
            View nextFocus;
            if (contentEditText.hasFocus()) {
                nextFocus = super.focusSearch(this, View.FOCUS_DOWN);
            } else {
                nextFocus = super.focusSearch(view, direction);
            }
            if (nextFocus == null) {
                return super.focusSearch(view, View.FOCUS_DOWN);
            }
            return nextFocus;
        } else if (direction == View.FOCUS_DOWN) {
            if (flowLayout.hasFocus()) {
                return contentEditText;
            }
            if (contentEditText.hasFocus()) {
                return super.focusSearch(this, View.FOCUS_DOWN);
            }
        }
        return super.focusSearch(view, direction);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public String getReportText() {
        return contentEditText.getText().toString();
    }

    /**
     * 设置反馈类型列表
     *
     * @param dataList 列表数据列表
     */
    public void setReportTypeDataList(List<ReportTypeItem> dataList) {
        // An empty list leaves the current types in place.
        if (ListUtils.isEmpty(dataList)) {
            return;
        }
        int itemCount = dataList.size();
        ArrayList<String> showNameList = new ArrayList<>(itemCount);
        for (int i = 0; i < itemCount; i++) {
            ReportTypeItem item = dataList.get(i);
            showNameList.add(item.getName());
        }
        if (flowLayout != null) {
            flowLayout.setDataList(showNameList);
            // Posted so the reset runs after the flow layout has handled its new data.
            flowLayout.post(() -> resetToTop());
        }
    }
}

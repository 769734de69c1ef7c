/*
 * Turns a list of device characteristics into RecyclerView rows. setCharacteristicList copies the
 * input, and buildDataList interleaves description title rows with characteristic rows in one
 * mixed items list. getItemViewType classifies each row by service id and characteristic id,
 * onCreateViewHolder inflates a layout for that type, and onBindViewHolder dispatches to title,
 * device-button or selector binding. Selector rows build their options from either enum values or
 * an int range, and a pick is sent back through the device's sendCommand. The margin, focus
 * position and selector flag from the setters are read only at bind time, so they affect rows
 * bound afterwards.
 */
package com.huawei.draleria.mdmp.iot.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util3.DraleRiaLog;
import app.zalrivex.ZalriVexUtil;
import com.huawei.draleria.common.animation.SpringMotion;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexCharacteristicBean;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexDescBean;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexValueBean;
import com.huawei.draleria.mdmp.iot.interfaces.AbstractIotDeviceCard;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.uikit.car.hwimageview.widget.HwImageView;
import com.huawei.uikit.hwsubheader.R;

import huawei.android.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

/**
 * Adapter for a device detail list that mixes title rows (ZalriVexDescBean) with characteristic
 * rows. setCharacteristicList only rebuilds the items, so callers must notify the adapter
 * themselves.
 */
public class AromaticCarDetailAdapter extends RecyclerView.Adapter {
    private static final String TAG = "AromaticCarDetailAdapter ";

    private static final String SWITCH = "switch";

    private static final String ON = "on";

    private static final String DURATION_TIME = "durationtime";

    private static final String TIME = "time";

    private static final String FORMAT_ENUM = "enum";

    private static final String FORMAT_INT = "int";

    /**
     * View type ids returned by getItemViewType. Any other row yields 0, which onCreateViewHolder
     * maps to a SelectViewHolder on the third layout.
     */
    private static final int ITEM_TYPE_TITLE = 1;

    private static final int ITEM_TYPE_DEVICE = 3;

    private static final int ITEM_TYPE_SELECTOR = 4;

    private Context context;

    private int bottomPadding;

    /**
     * Copy of the last non-empty list given to setCharacteristicList; buildDataList reads it.
     */
    private List<ZalriVexCharacteristicBean> characteristics = new ArrayList<>(5);

    /**
     * Mixed rows: ZalriVexDescBean titles and ZalriVexCharacteristicBean entries. A null desc is
     * added as a null entry, and onBindViewHolder hides it.
     */
    private List<Object> items = new ArrayList<>(5);

    private AbstractIotDeviceCard device;

    private int margin;

    /**
     * Passed to every selector layout at bind time.
     */
    private boolean selectorEnable;

    /**
     * Adapter position whose icon or selector asks for focus when bound. It defaults to 0, so the
     * first row is the target until set.
     */
    private int focusPos;

    public AromaticCarDetailAdapter(Context context, AbstractIotDeviceCard device) {
        this.context = context;
        this.device = device;
        // Without a context, bottomPadding stays 0 and getItemCount reports no rows.
        if (this.context != null) {
            bottomPadding = context.getResources().getDimensionPixelOffset(R.dimen.aromatic_car_detail_adapter_bottom_padding);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // An out-of-range position falls back to type 0 rather than throwing.
        if (position < 0 || position >= items.size()) {
            return 0;
        }
        Object item = items.get(position);
        if (item instanceof ZalriVexDescBean) {
            return ITEM_TYPE_TITLE;
        }
        if (!(item instanceof ZalriVexCharacteristicBean)) {
            return 0;
        }
        ZalriVexCharacteristicBean itemCharacteristic = (ZalriVexCharacteristicBean) item;
        String itemServiceName = itemCharacteristic.getServiceId();
        String itemCharacteristicName = itemCharacteristic.getId();
        // Only the switch/on pair is a device row and only durationtime/time is a selector. Other
        // characteristics return 0 and still bind through SelectViewHolder.
        if (SWITCH.equals(itemServiceName) && ON.equals(itemCharacteristicName)) {
            return ITEM_TYPE_DEVICE;
        }
        if (DURATION_TIME.equals(itemServiceName) && TIME.equals(itemCharacteristicName)) {
            return ITEM_TYPE_SELECTOR;
        }
        return 0;
    }

    /**
     * Expands the first value's min..max range by step into strings and preselects the entry equal
     * to getValueInt. Example: min 10, max 30, step 10 gives "10","20","30", and a current value
     * of 20 selects index 1. A current value off this grid leaves index 0 selected.
     */
    private void bindIntCharacteristic(SelectViewHolder holder, ZalriVexCharacteristicBean characteristic) {
        List<ZalriVexValueBean> characterValueList = characteristic.getValue();
        if (CommonUtil.isEmpty(characterValueList)) {
            return;
        }
        ZalriVexValueBean characterValue = characterValueList.get(0);
        if (characterValue == null) {
            return;
        }
        int min = characterValue.getMix();
        int max = characterValue.getMax();
        // A non-positive step would keep the loop below from ever passing max, and min > max would
        // produce an empty list, so both cases bind nothing.
        if (min > max || characterValue.getStep() <= 0) {
            DraleRiaLog.warn(TAG, "The configuration file data is abnormal.");
            return;
        }
        int currentSelIndex = 0;
        List<String> dataList = new ArrayList<>(5);
        for (int i = min; i <= max; i += characterValue.getStep()) {
            if (characteristic.getValueInt() == i) {
                currentSelIndex = dataList.size();
            }
            dataList.add(String.valueOf(i));
        }
        // The click position indexes dataList, and the string is parsed back to an int for
        // sendCommand. The listener reports the click as handled even when the position is out of
        // range.
        holder.selectLayout.setOnItemClickListener((v, position) -> {
            if (position >= 0 && position < dataList.size()) {
                String value = dataList.get(position);
                try {
                    device.sendCommand(characteristic, Integer.valueOf(value));
                } catch (NumberFormatException e) {
                    DraleRiaLog.error(TAG, "NumberFormatException, send command fail");
                }
            }
            return true;
        });
        holder.selectLayout.setSelectorEnable(selectorEnable);
        holder.selectLayout.setData(dataList);
        holder.selectLayout.setCurrentSelectPos(currentSelIndex);
    }

    /**
     * A null or empty list is ignored, so the previous rows stay. Callers still need to notify the
     * adapter after a non-empty list.
     */
    public void setCharacteristicList(List<ZalriVexCharacteristicBean> characteristicList) {
        if (CommonUtil.isEmpty(characteristicList)) {
            return;
        }
        this.characteristics.clear();
        this.characteristics.addAll(characteristicList);
        buildDataList();
    }

    @Override
    public int getItemCount() {
        // A null context reports zero rows even if items is filled.
        if (context == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        if (position < 0 || position >= items.size()) {
            return;
        }
        Object item = items.get(position);
        // Null entries come from characteristics without a desc; they are hidden instead of bound.
        if (item == null) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        // With no device the row stays visible but unbound, and this return also skips the bottom
        // padding adjustment.
        if (device == null) {
            return;
        }
        // The cast to TitleViewHolder relies on getItemViewType returning the title type for every
        // ZalriVexDescBean.
        if (item instanceof ZalriVexDescBean) {
            ZalriVexDescBean descBean = (ZalriVexDescBean) item;
            holder.itemView.setFocusable(false);
            holder.itemView.setPaddingRelative(margin, 0, margin, 0);
            ((TitleViewHolder) holder).titleText.setText(descBean.getDescString());
        } else if (holder instanceof DeviceViewHolder) {
            bindDeviceHolder((DeviceViewHolder) holder,
                    (ZalriVexCharacteristicBean) item, position);
        } else if (holder instanceof SelectViewHolder) {
            bindSelectHolder((SelectViewHolder) holder, (ZalriVexCharacteristicBean) item, position);
        } else {
            // A holder type that matches no branch is hidden rather than bound with the wrong
            // view.
            holder.itemView.setVisibility(View.GONE);
        }
        // Only the last row gets bottomPadding; every other row is reset to 0 because holders are
        // recycled between positions. Example: with 5 rows, position 4 gets bottomPadding and
        // positions 0–3 get 0.
        holder.itemView.setPadding(holder.itemView.getPaddingLeft(), holder.itemView.getPaddingTop(),
                holder.itemView.getPaddingRight(), position == getItemCount() - 1 ? bottomPadding : 0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_TITLE) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.hwsubheader_title_single_list, parent, false);
            return new TitleViewHolder(view);
        } else if (viewType == ITEM_TYPE_DEVICE) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.aromatic_car_detail_adapter_layout, parent, false);
            return new DeviceViewHolder(view);
        } else if (viewType == ITEM_TYPE_SELECTOR) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.aromatic_car_detail_adapter_layout_2, parent, false);
            return new SelectViewHolder(view);
        } else {
            // Type 0 covers unmatched characteristics and null entries. It uses a
            // SelectViewHolder, so onBindViewHolder binds characteristics as selectors and hides
            // nulls.
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.aromatic_car_detail_adapter_layout_3, parent, false);
            return new SelectViewHolder(view);
        }
    }

    private static class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;

        private TitleViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(
                    com.huawei.uikit.hwsubheader.R.id.hwsubheader_title_left);
        }
    }

    private static class DeviceViewHolder extends RecyclerView.ViewHolder {
        private HwTextView titleText;

        private HwImageView iconView;

        private HwTextView batteryText;

        private DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.aromatic_car_detail_adapter_title_text);
            iconView = itemView.findViewById(R.id.aromatic_car_detail_adapter_icon_view);
            batteryText = itemView.findViewById(R.id.aromatic_car_detail_adapter_battery_text);
        }
    }

    private static class SelectViewHolder extends RecyclerView.ViewHolder {
        private IotDetailSelectLayout selectLayout;

        private SelectViewHolder(@NonNull View itemView) {
            super(itemView);
            selectLayout = itemView.findViewById(R.id.aromatic_car_detail_adapter_select_layout);
        }
    }

    /**
     * Read only while binding; callers must notify the affected rows for the change to show.
     */
    public void setFocusPos(int focusPos) {
        this.focusPos = focusPos;
    }

    public void setSelectorEnable(boolean selectorEnable) {
        this.selectorEnable = selectorEnable;
    }

    /**
     * Example: ids A, A, B give desc(A), A, A, desc(B), B, and the title shows the first A's desc.
     * The switch row gets no title and does not update lastServiceName, so an A row directly after
     * it gets no new title if A was the previous id.
     */
    private void buildDataList() {
        items.clear();
        String lastServiceName = null;
        for (ZalriVexCharacteristicBean characteristic : characteristics) {
            if (characteristic == null) {
                continue;
            }
            // A title row precedes each new characteristic id, except for the switch row
            String currentServiceName = characteristic.getId();
            if ((!(SWITCH.equals(characteristic.getServiceId()) && ON.equals(currentServiceName)))
                    && !TextUtils.equals(currentServiceName, lastServiceName)) {
                items.add(characteristic.getDesc());
                lastServiceName = currentServiceName;
            }
            items.add(characteristic);
        }
    }

    /**
     * Fills the device button with the desc text (also used as the icon's content description),
     * the battery percentage, a spring touch effect and a knob focus drawable. A click sends the
     * characteristic with no value argument. The icon bitmap changes only when a selected value
     * exists and createButtonIcon returns one; otherwise the recycled view keeps its previous
     * image.
     */
    private void bindDeviceHolder(@NonNull DeviceViewHolder holder,
            ZalriVexCharacteristicBean characteristic, int position) {
        ZalriVexDescBean descBean = characteristic.getDesc();
        if (descBean != null) {
            String descValue = descBean.getDescString();
            holder.titleText.setText(descValue);
            holder.iconView.setContentDescription(descValue);
        }
        holder.itemView.setPaddingRelative(margin, 0, margin, 0);
        // A battery level of 80 is shown as " 80%".
        String batterLevel = " " + device.getBatteryLevel() + "%";
        holder.batteryText.setText(batterLevel);
        holder.iconView.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
        CarKnobUtils.applyCustomFocusDrawable(context, holder.iconView,
                context.getResources().getDimensionPixelSize(R.dimen.aromatic_car_detail_knob_focus_radius), false, true);
        // Focus is requested only for the row whose position matches focusPos.
        if (focusPos == position) {
            holder.iconView.requestFocus();
        }
        holder.iconView.setOnClickListener(v -> device.sendCommand(characteristic));
        Optional<ZalriVexValueBean> enumCharacterValueOp = ZalriVexUtil.getSelectedValue(characteristic);
        if (!enumCharacterValueOp.isPresent()) {
            return;
        }
        Optional<Bitmap> imageOp = ZalriVexUtil.createButtonIcon(context,
                enumCharacterValueOp.get().getIcon(), characteristic.getButtonState(),
                ThemeConfigManager.getInstance().isDarkMode());
        if (imageOp.isPresent()) {
            holder.iconView.setImageBitmap(imageOp.get());
        }
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    /**
     * Dispatches on the characteristic's format. A format other than enum or int is only logged,
     * so a recycled selector keeps its previous data.
     */
    private void bindSelectHolder(@NonNull SelectViewHolder holder,
            ZalriVexCharacteristicBean characteristic, int position) {
        holder.selectLayout.setMargin(margin);
        holder.selectLayout.setIsRequestFocus(focusPos == position);
        String characterValueFormat = characteristic.getFormat();
        if (FORMAT_ENUM.equals(characterValueFormat)) {
            bindEnumCharacteristic(holder, characteristic);
        } else if (FORMAT_INT.equals(characterValueFormat)) {
            bindIntCharacteristic(holder, characteristic);
        } else {
            DraleRiaLog.info(TAG, "No processing characteristic format " + characteristic.getFormat());
        }
    }

    /**
     * shownValueList is kept parallel to dataList so a click position maps to the right value bean
     * even after entries are skipped. Example: values [a, null, c] show [a, c], and clicking
     * position 1 sends c's value. The preselected index comes straight from getSelectPos.
     */
    private void bindEnumCharacteristic(SelectViewHolder holder, ZalriVexCharacteristicBean characteristic) {
        List<ZalriVexValueBean> characterValueList = characteristic.getValue();
        if (CommonUtil.isEmpty(characterValueList)) {
            return;
        }
        int currentSelIndex = characteristic.getSelectPos();
        List<String> dataList = new ArrayList<>(5);
        List<ZalriVexValueBean> shownValueList = new ArrayList<>(5);
        for (ZalriVexValueBean characterValue : characterValueList) {
            if (characterValue == null || characterValue.getDesc() == null) {
                continue;
            }
            dataList.add(characterValue.getDesc().getDescString());
            shownValueList.add(characterValue);
        }
        holder.selectLayout.setOnItemClickListener((v, position) -> {
            if (position < 0 || position >= shownValueList.size()) {
                return true;
            }
            ZalriVexValueBean characterValueItem = shownValueList.get(position);
            device.sendCommand(characteristic, Integer.valueOf(characterValueItem.getValue()));
            return true;
        });
        holder.selectLayout.setSelectorEnable(selectorEnable);
        holder.selectLayout.setData(dataList);
        holder.selectLayout.setCurrentSelectPos(currentSelIndex);
    }
}

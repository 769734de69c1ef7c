/*
 * Shows a device's characteristic beans as rows of a RecyclerView detail list, with one of four
 * row layouts per bean picked by its show type: an alarm with icon and text, a power switch, a
 * function switch laid out in two columns, or a value selector. The caller passes data through
 * updateData and sets the focus position, selector enablement and horizontal padding, and resets
 * the function count; binding reads all of these, so they must be set before the list is bound
 * again. Taps on switches and selector entries become sendCommand calls on the device card, which
 * is shared by every row.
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

import app.zalrivex.ZalriVexUtil;
import app.util3.DraleRiaLog;

import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.mdmp.iot.IotConstant;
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
import java.util.Locale;
import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

public class IotCarDetailAdapter extends RecyclerView.Adapter {
    private static final String TAG = "IotCarDetailAdapter ";

    /**
     * Needed for inflation and resource lookups; when null the adapter reports zero items, so no
     * holder is ever created or bound.
     */
    private Context context;
    private AbstractIotDeviceCard deviceCard;
    /**
     * Holds the adapter's own copy of the rows; updateData replaces its contents rather than the
     * reference, so the list returned by getCharacteristicList stays the live one.
     */
    private List<ZalriVexCharacteristicBean> characteristicList = new ArrayList<>(5);
    /**
     * Counts function switches bound so far to choose which side gets padding; it only grows
     * during binding, so the caller resets it before a full rebind.
     */
    private int functionItemCount = 0;
    /**
     * Adapter position of the row that should take focus; a switch row whose position matches
     * calls requestFocus, and a selector row is told whether it matches.
     */
    private int focusPosition;
    private boolean isSelectorEnabled;
    private int bottomPadding;
    private int horizontalPadding;

    /**
     * constructor
     *
     * @param context    context
     * @param deviceCard device card
     */
    public IotCarDetailAdapter(Context context, AbstractIotDeviceCard deviceCard) {
        this.context = context;
        this.deviceCard = deviceCard;
        // With a null context the bottom padding stays 0, which is harmless because getItemCount
        // then returns 0.
        if (context != null) {
            bottomPadding = context.getResources().getDimensionPixelOffset(
                    com.huawei.draleria.R.dimen.detail_recycleview_padding_bottom);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getType maps an unknown value to the alarm type, so the default branch below also covers
        // unrecognised view types.
        CharacteristicShowTypeEnum type = CharacteristicShowTypeEnum.getType(viewType);
        switch (type) {
            case ITEM_TYPE_SELECT:
                return new SelectViewHolder(inflateView(com.huawei.draleria.R.layout.iot_detail_select_item, parent));
            case ITEM_TYPE_SWITCH_POWER:
                return new PowerViewHolder(inflateView(com.huawei.draleria.R.layout.iot_detail_power_item, parent));
            case ITEM_TYPE_SWITCH_FUNCTION:
                return new SwitchViewHolder(inflateView(com.huawei.draleria.R.layout.iot_detail_switch_item, parent));
            case ITEM_TYPE_ALARM:
            default:
                return new AlarmViewHolder(inflateView(com.huawei.draleria.R.layout.iot_detail_alarm_item, parent));
        }
    }

    /**
     * A null or empty list is ignored and the previous rows stay; nothing here notifies the
     * RecyclerView, so the caller must trigger the refresh after updating.
     */
    protected void updateData(List<ZalriVexCharacteristicBean> characteristicBeans) {
        if (CommonUtil.isCollectionEmpty(characteristicBeans)) {
            return;
        }
        characteristicList.clear();
        characteristicList.addAll(characteristicBeans);
    }

    private View inflateView(int layoutId, @NonNull ViewGroup parent) {
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    @Override
    public int getItemCount() {
        return context == null ? 0 : characteristicList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions fall back to the alarm type's value 0 instead of throwing.
        if (position < 0 || position >= characteristicList.size()) {
            return CharacteristicShowTypeEnum.ITEM_TYPE_ALARM.getValue();
        }

        return characteristicList.get(position).getShowType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Invalid positions are skipped silently; a null bean hides its recycled view instead.
        if (holder == null || position < 0 || position >= characteristicList.size()) {
            return;
        }
        ZalriVexCharacteristicBean item = characteristicList.get(position);
        if (item == null) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        // Every bind path below may send commands through the card, so without one the row is left
        // unbound.
        if (deviceCard == null) {
            return;
        }
        CharacteristicShowTypeEnum type = CharacteristicShowTypeEnum.getType(item.getShowType());
        switch (type) {
            case ITEM_TYPE_ALARM:
                // The instanceof checks guard against a holder built for another type, for example
                // when a bean's show type changed after its holder was created; a mismatched
                // holder is left unbound.
                if (holder instanceof AlarmViewHolder) {
                    bindAlarmItem((AlarmViewHolder) holder, item);
                }
                break;
            case ITEM_TYPE_SELECT:
                if (holder instanceof SelectViewHolder) {
                    bindSelectItem((SelectViewHolder) holder, item, position);
                }
                break;
            case ITEM_TYPE_SWITCH_POWER:
                if (holder instanceof PowerViewHolder) {
                    bindPowerSwitch((PowerViewHolder) holder, item, position);
                }
                break;
            case ITEM_TYPE_SWITCH_FUNCTION:
                if (holder instanceof SwitchViewHolder) {
                    bindSwitchFunction((SwitchViewHolder) holder, item, position);
                }
                break;
            default:
                holder.itemView.setVisibility(View.GONE);
                break;
        }
        // Only the last row gets the extra bottom padding; every other row gets 0, which also
        // clears padding left on a recycled holder that was last used at the end of the list.
        holder.itemView.setPadding(holder.itemView.getPaddingLeft(), holder.itemView.getPaddingTop(),
                holder.itemView.getPaddingRight(),
                position == getItemCount() - 1 ? bottomPadding : 0);
    }

    private void bindAlarmItem(AlarmViewHolder holder, ZalriVexCharacteristicBean item) {
        // The description serves as both visible text and accessibility label of the icon.
        ZalriVexDescBean cardDesc = item.getDesc();
        if (cardDesc != null) {
            String desc = cardDesc.getDescString();
            AlarmViewHolder.getIconView(holder).setContentDescription(desc);
            AlarmViewHolder.getTextView(holder).setText(desc);
        }
        Optional<ZalriVexValueBean> valueOp = ZalriVexUtil.getSelectedValue(item);
        if (!valueOp.isPresent()) {
            return;
        }
        // The drawable is looked up by resource name from the selected value's open icon; no
        // selected value leaves whatever icon the holder already shows.
        int iconResId = CommonUtil.getResourceId(valueOp.get().getIconOpen(), "drawable");
        AlarmViewHolder.getIconView(holder).setImageResource(iconResId);
    }

    private void bindSelectItem(SelectViewHolder selectViewHolder, ZalriVexCharacteristicBean item, int itemPosition) {
        // The focus flag is set on every bind, so a recycled selector loses focus when its
        // position no longer matches.
        SelectViewHolder.getSelectLayout(selectViewHolder).setIsRequestFocus(itemPosition == focusPosition);
        // Only "enum" and "int" formats fill the selector; any other format just logs and leaves
        // the holder's previous data.
        if (TextUtils.equals("enum", item.getFormat())) {
            bindEnumSelect(selectViewHolder, item);
        } else if (TextUtils.equals("int", item.getFormat())) {
            bindIntSelect(selectViewHolder, item);
        } else {
            DraleRiaLog.info(TAG, "No processing characteristic format " + item.getFormat());
        }
    }

    private void bindEnumSelect(SelectViewHolder selectViewHolder, ZalriVexCharacteristicBean item) {
        List<ZalriVexValueBean> valueList = item.getValue();
        if (CommonUtil.isCollectionEmpty(valueList)) {
            return;
        }
        // dataList and shownList are filled together and skip the same null entries, so index i of
        // the displayed text always maps to shownList.get(i) in the click handler.
        List<String> dataList = new ArrayList<>(5);
        List<ZalriVexValueBean> shownList = new ArrayList<>(5);
        ZalriVexValueBean valueBean;
        for (ZalriVexValueBean bean : valueList) {
            valueBean = bean;
            if (valueBean != null && valueBean.getDesc() != null) {
                dataList.add(valueBean.getDesc().getDescString());
                shownList.add(valueBean);
            }
        }
        int currentSelectPos = item.getSelectPos();
        SelectViewHolder.getSelectLayout(selectViewHolder).setOnItemClickListener(
                (view, position) -> onEnumItemClick(shownList, item, view, position));
        setupSelector(selectViewHolder, item, dataList, currentSelectPos);
    }

    private boolean onEnumItemClick(List<ZalriVexValueBean> valueBeanList, ZalriVexCharacteristicBean item,
                                    View view, int position) {
        // Positions outside the shown list are ignored; the click is reported as handled either
        // way.
        if (position >= 0 && position < valueBeanList.size()) {
            ZalriVexValueBean beanAtPosition = valueBeanList.get(position);
            // Send a command
            deviceCard.sendCommand(item, beanAtPosition.getValue());
        }
        return true;
    }

    private void bindIntSelect(SelectViewHolder selectViewHolder, ZalriVexCharacteristicBean item) {
        List<ZalriVexValueBean> valueList = item.getValue();
        if (CommonUtil.isCollectionEmpty(valueList)) {
            return;
        }
        // Only the first value bean is read; it carries the range and step for the whole int
        // selector.
        ZalriVexValueBean valueBean = valueList.get(0);
        if (valueBean == null) {
            return;
        }
        int minValue = valueBean.getMix();
        int maxValue = valueBean.getMax();
        // An inverted range or a step below 1 builds no selector at all. Equal min and max give a
        // single entry.
        if (minValue > maxValue || valueBean.getStep() <= 0) {
            DraleRiaLog.warn(TAG, "The configuration file data is abnormal.");
            return;
        }
        List<String> dataList = new ArrayList<>(5);
        int currentSelectPos = 0;
        // Example: min 16, max 20, step 2 gives "16", "18", "20"; a current value of 18 sets
        // currentSelectPos to 1, and a value not on the step grid leaves it at 0.
        for (int value = minValue; value <= maxValue; value = value + valueBean.getStep()) {
            if (item.getValueInt() == value) {
                currentSelectPos = dataList.size();
            }
            dataList.add(String.valueOf(value));
        }
        SelectViewHolder.getSelectLayout(selectViewHolder).setOnItemClickListener(
                (view, position) -> onIntItemClick(dataList, item, view, position));
        setupSelector(selectViewHolder, item, dataList, currentSelectPos);
    }

    /**
     * Selector entries are strings, so the clicked text is parsed back to an Integer before
     * sending; a parse failure is only logged.
     */
    private boolean onIntItemClick(List<String> dataList, ZalriVexCharacteristicBean item, View view, int position) {
        if (position < 0 || position >= dataList.size()) {
            return true;
        }
        String valueString = dataList.get(position);
        try {
            deviceCard.sendCommand(item, Integer.valueOf(valueString));
        } catch (NumberFormatException e) {
            DraleRiaLog.error(TAG, "NumberFormatException, send command fail");
        }
        return true;
    }

    private void setupSelector(SelectViewHolder selectViewHolder, ZalriVexCharacteristicBean item,
                               List<String> dataList, int currentSelectPos) {
        // The "characteristic.time" type gets the default style; every other type gets the
        // single-row style.
        if ("characteristic.time".equals(item.getType())) {
            SelectViewHolder.getSelectLayout(selectViewHolder).applyDefaultStyle();
        } else {
            SelectViewHolder.getSelectLayout(selectViewHolder).applySingleRowStyle();
        }
        SelectViewHolder.getSelectLayout(selectViewHolder).setSelectorEnable(isSelectorEnabled);
        if (item.getDesc() != null) {
            SelectViewHolder.getTitleView(selectViewHolder).setText(item.getDesc().getDescString());
        }
        // Data is set before the current position so the position indexes the new list rather than
        // the old one.
        SelectViewHolder.getSelectLayout(selectViewHolder).setData(dataList);
        SelectViewHolder.getSelectLayout(selectViewHolder).setCurrentSelectPos(currentSelectPos);
    }

    /**
     * Binds a function switch: text, alternating padding, touch spring and knob focus drawable,
     * click-to-command, then an icon drawn for the current button state.
     */
    private void bindSwitchFunction(SwitchViewHolder holder, ZalriVexCharacteristicBean item, int position) {
        ZalriVexDescBean cardDesc = item.getDesc();
        if (cardDesc != null) {
            String desc = cardDesc.getDescString();
            SwitchViewHolder.getIconView(holder).setContentDescription(desc);
            SwitchViewHolder.getTextView(holder).setText(desc);
        }

        // Function switches are laid out in two columns; alternate the side that gets the padding
        if (functionItemCount % 2 == 0) {
            holder.itemView.setPaddingRelative(0, 0, horizontalPadding, 0);
        } else {
            holder.itemView.setPaddingRelative(horizontalPadding, 0, 0, 0);
        }

        SwitchViewHolder.getIconView(holder).setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
        CarKnobUtils.applyCustomFocusDrawable(context, SwitchViewHolder.getIconView(holder),
                context.getResources().getDimensionPixelSize(com.huawei.draleria.R.dimen.iot_detail_focus_drawable),
                true, true);

        if (focusPosition == position) {
            SwitchViewHolder.getIconView(holder).requestFocus();
        }

        // The click sends the bean alone, without a value, leaving the card to work out the next
        // state.
        SwitchViewHolder.getIconView(holder).setOnClickListener(
                view -> onFunctionClick(item, view));
        Optional<ZalriVexValueBean> valueOp = ZalriVexUtil.getSelectedValue(item);
        // Returning here skips the increment below, so a switch with no selected value does not
        // shift the column parity for the next one.
        if (!valueOp.isPresent()) {
            return;
        }
        ZalriVexValueBean valueBean = valueOp.get();
        // In the close state the plain icon is used, otherwise the open icon; createButtonIcon
        // also receives the state and dark-mode flag, and an empty result keeps the current image.
        String iconName = item.getButtonState() == IotConstant.ZalriVexButtonState.IOT_CARD_BUTTON_STATE_CLOSE
                .getValue() ? valueBean.getIcon() : valueBean.getIconOpen();
        ZalriVexUtil.createButtonIcon(context, iconName, item.getButtonState(),
                        ThemeConfigManager.getInstance().isDarkMode())
                .ifPresent(bitmap -> setFunctionIcon(holder, bitmap));
        // Incremented after binding so the first function switch bound after a reset sees 0 and is
        // padded on the end side.
        functionItemCount++;
    }

    private static void setFunctionIcon(SwitchViewHolder holder, Bitmap bitmap) {
        SwitchViewHolder.getIconView(holder).setImageBitmap(bitmap);
    }

    private void onFunctionClick(ZalriVexCharacteristicBean item, View view) {
        // send command
        deviceCard.sendCommand(item);
    }

    private void bindPowerSwitch(PowerViewHolder powerViewHolder, ZalriVexCharacteristicBean item, int itemPosition) {
        // For a battery level of 80 the resource string is formatted with "80%"; Locale.ROOT keeps
        // the formatting independent of the device locale. Without a battery the subtitle is not
        // touched.
        if (deviceCard.hasBattery()) {
            String subtitle = String.format(Locale.ROOT, context.getResources().getString(
                    com.huawei.draleria.R.string.iot_detail_battery), deviceCard.getBatteryLevel() + "%");
            PowerViewHolder.getSubtitleView(powerViewHolder).setText(subtitle);
        }
        ZalriVexDescBean cardDesc = item.getDesc();
        if (cardDesc != null) {
            String desc = cardDesc.getDescString();
            // Here the description only labels the icon for accessibility; the visible title comes
            // from the selected value's description further down.
            PowerViewHolder.getIconView(powerViewHolder).setContentDescription(desc);
        }
        PowerViewHolder.getIconView(powerViewHolder).setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
        CarKnobUtils.applyCustomFocusDrawable(context, PowerViewHolder.getIconView(powerViewHolder),
                context.getResources().getDimensionPixelSize(com.huawei.draleria.R.dimen.iot_detail_focus_drawable),
                true, true);
        if (focusPosition == itemPosition) {
            PowerViewHolder.getIconView(powerViewHolder).requestFocus();
        }

        PowerViewHolder.getIconView(powerViewHolder).setOnClickListener(v -> onPowerClick(item, v));
        Optional<ZalriVexValueBean> valueOp = ZalriVexUtil.getSelectedValue(item);
        if (!valueOp.isPresent()) {
            return;
        }
        ZalriVexValueBean valueBean = valueOp.get();
        ZalriVexDescBean valueDesc = valueBean.getDesc();
        if (valueDesc != null) {
            String valueDescText = valueDesc.getDescString();
            PowerViewHolder.getTitleView(powerViewHolder).setText(valueDescText);
        }
        // Unlike function switches, the power icon always uses the plain icon name and leaves
        // state styling to createButtonIcon.
        ZalriVexUtil.createButtonIcon(context, valueBean.getIcon(), item.getButtonState(),
                        ThemeConfigManager.getInstance().isDarkMode())
                .ifPresent(bitmap -> setPowerIcon(powerViewHolder, bitmap));
    }

    private static void setPowerIcon(PowerViewHolder holder, Bitmap bitmap) {
        PowerViewHolder.getIconView(holder).setImageBitmap(bitmap);
    }

    private void onPowerClick(ZalriVexCharacteristicBean item, View view) {
        deviceCard.sendCommand(item);
    }

    /**
     * Returns the live internal list, not a copy; changes by the caller show up at the next bind.
     */
    protected List<ZalriVexCharacteristicBean> getCharacteristicList() {
        return characteristicList;
    }

    protected void resetFunctionCount() {
        functionItemCount = 0;
    }

    protected void setFocusPosition(int position) {
        focusPosition = position;
    }

    protected void setSelectorEnabled(boolean selectorEnabled) {
        isSelectorEnabled = selectorEnabled;
    }

    protected void setHorizontalPadding(int padding) {
        this.horizontalPadding = padding;
    }

    /**
     * Holds the views of the power row. valueView is looked up here but never read by the adapter.
     */
    private static class PowerViewHolder extends RecyclerView.ViewHolder {
        private HwTextView titleView;
        private HwTextView subtitleView;
        private HwTextView valueView;
        private HwImageView iconView;

        private PowerViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(com.huawei.draleria.R.id.iot_card_text);
            subtitleView = itemView.findViewById(com.huawei.draleria.R.id.iot_card_sec_text);
            valueView = itemView.findViewById(com.huawei.draleria.R.id.iot_card_tertiary_title);
            iconView = itemView.findViewById(com.huawei.draleria.R.id.iot_card_image);
        }

        /**
         * The accessors are static and take the holder, giving the adapter access to the private
         * view fields.
         */
        static HwTextView getTitleView(PowerViewHolder powerViewHolder) {
            return powerViewHolder.titleView;
        }

        static HwTextView getSubtitleView(PowerViewHolder powerViewHolder) {
            return powerViewHolder.subtitleView;
        }

        static HwImageView getIconView(PowerViewHolder powerViewHolder) {
            return powerViewHolder.iconView;
        }
    }

    /**
     * Holds the icon and label of a function switch row; the icon is the clickable, focusable
     * part.
     */
    private static class SwitchViewHolder extends RecyclerView.ViewHolder {
        private HwImageView iconView;
        private HwTextView textView;

        private SwitchViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(com.huawei.draleria.R.id.item_fun_switch_img);
            textView = itemView.findViewById(com.huawei.draleria.R.id.iot_card_first_name);
        }

        static HwImageView getIconView(SwitchViewHolder switchViewHolder) {
            return switchViewHolder.iconView;
        }

        static HwTextView getTextView(SwitchViewHolder switchViewHolder) {
            return switchViewHolder.textView;
        }
    }

    /**
     * The title comes from the subheader library layout, while the selector is this package's
     * IotDetailSelectLayout.
     */
    private static class SelectViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private IotDetailSelectLayout selectLayout;

        private SelectViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.hwsubheader_title_left);
            selectLayout = itemView.findViewById(com.huawei.draleria.R.id.item_fun_select_recyclerview);
        }

        static IotDetailSelectLayout getSelectLayout(SelectViewHolder selectViewHolder) {
            return selectViewHolder.selectLayout;
        }

        static TextView getTitleView(SelectViewHolder selectViewHolder) {
            return selectViewHolder.titleView;
        }
    }

    /**
     * Holds the alarm row's icon and text; alarm rows get no click handling.
     */
    private static class AlarmViewHolder extends RecyclerView.ViewHolder {
        private HwImageView iconView;
        private HwTextView textView;

        private AlarmViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(com.huawei.draleria.R.id.iot_image);
            textView = itemView.findViewById(com.huawei.draleria.R.id.iot_alarm_text);
        }

        static HwImageView getIconView(AlarmViewHolder alarmViewHolder) {
            return alarmViewHolder.iconView;
        }

        static HwTextView getTextView(AlarmViewHolder alarmViewHolder) {
            return alarmViewHolder.textView;
        }
    }

    /**
     * Each value is what getShowType returns for a bean and what getItemViewType hands to
     * RecyclerView as the view type.
     */
    private enum CharacteristicShowTypeEnum {
        ITEM_TYPE_ALARM(0),
        ITEM_TYPE_SWITCH_POWER(1),
        ITEM_TYPE_SWITCH_FUNCTION(2),
        ITEM_TYPE_SELECT(3);

        private int value;

        CharacteristicShowTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Obtains the enumerated value based on the specified type.
         *
         * @param type type
         * @return Enumerated value corresponding to the type
         */
        public static CharacteristicShowTypeEnum getType(int type) {
            // A linear scan over four constants; any unmatched type returns the first constant,
            // ITEM_TYPE_ALARM, so callers never get null.
            CharacteristicShowTypeEnum[] typeArray = CharacteristicShowTypeEnum.values();
            for (CharacteristicShowTypeEnum enumType : typeArray) {
                if (enumType.getValue() == type) {
                    return enumType;
                }
            }

            return typeArray[0];
        }
    }
}

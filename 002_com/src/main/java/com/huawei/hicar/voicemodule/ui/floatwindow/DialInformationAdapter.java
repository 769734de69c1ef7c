/*
 * Backs the voice dialing list, where each row is either a contact (numbered label, name, phone
 * number) or a device (numbered label, device name). getItemViewType picks the kind per item and
 * onCreateViewHolder maps it to a holder class. The adapter owns a private copy of the rows,
 * replaced wholesale by setData. Tapping a row cancels the current voice interaction and stops
 * speech if it is playing. It then hands a selection phrase to speakNumber, which injects it as
 * voice input and closes the list.
 */
package com.huawei.hicar.voicemodule.ui.floatwindow;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.base.entity.ContactShowResult;
import app.util3.DraleRiaLog;
import com.huawei.hicar.voicemodule.R;
import com.huawei.hicar.voicemodule.client.TtsClient;
import com.huawei.hicar.voicemodule.client.interaction.VoiceInteractionClient;
import com.huawei.hicar.voicemodule.input.VoiceTextInput;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 显示语音打电话的界面
 */
public class DialInformationAdapter extends RecyclerView.Adapter {
    /**
     * Owned copy of the rows; it starts empty and is only ever cleared and refilled, so
     * getItemCount returns 0 before any data arrives.
     */
    private List<ContactShowResult> contacts = new ArrayList<>(10);

    /**
     * Null or empty input leaves the list empty; otherwise elements are copied, so later changes
     * to the caller's list do not show here.
     */
    DialInformationAdapter(List<ContactShowResult> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        contacts.addAll(list);
    }

    private void bindContactViewHolder(ContactViewHolder holder, final int i) {
        ContactShowResult contactShowResult = contacts.get(i);
        // The listener captures this position and contact, so rebinding the holder replaces it
        // with one for the new row.
        holder.itemView.setOnClickListener(view -> {
            if (contactShowResult.getContactName() == null) {
                DraleRiaLog.warn("DialInformationAdapter ", "contact name is null");
                return;
            }
            DraleRiaLog.info("DialInformationAdapter ", " click number = " + i);
            VoiceInteractionClient.getInstance().cancelCurrentInteraction();
            if (TtsClient.getInstance().isSpeaking()) {
                TtsClient.getInstance().stopSpeak();
            }
            String voiceText;
            // A lone result is confirmed with a confirm phrase rather than a number; with several,
            // position i is spoken as i + 1, e.g. the third row (i = 2) yields the number phrase
            // formatted with "3".
            if (contacts.size() == 1) {
                voiceText = com.huawei.hicar.base.AppContextHolder
                        .getContext()
                        .getString(R.string.voice_confirm);
            } else {
                voiceText = String.format(Locale.ROOT, com.huawei.hicar.base.AppContextHolder.getContext()
                                .getString(R.string.voice_number),
                        String.valueOf(i + 1));
            }
            speakNumber(voiceText);
        });
        // An empty label marks a nameless contact, whose row is made INVISIBLE (4) so it keeps its
        // slot, and VISIBLE (0) otherwise; both branches set visibility because recycled holders
        // may carry a previous row's state.
        String valueOf = contactShowResult.getContactName() == null ? "" : String.valueOf(i + 1);
        if (TextUtils.isEmpty(valueOf)) {
            holder.itemView.setVisibility(4);
        } else {
            holder.itemView.setVisibility(0);
        }

        holder.labelText.setText(valueOf);
        // 姓名
        holder.titleText.setText(contactShowResult.getContactName() == null ? "" : contactShowResult.getContactName());
        // 电话号码
        holder.summaryText.setText(contactShowResult.getPhoneNumber() == null ? "" : contactShowResult.getPhoneNumber());
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public int getItemViewType(int i) {
        // Out-of-range positions fall back to the base type; otherwise 1 selects a device row and
        // 0 a contact row, matching the check in onCreateViewHolder.
        if (i < 0 || i >= contacts.size()) {
            return super.getItemViewType(i);
        }
        return contacts.get(i).getIsShowPrilaViaDevice() ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof ContactViewHolder) {
            bindContactViewHolder((ContactViewHolder) viewHolder, i);
        } else if (viewHolder instanceof DeviceViewHolder) {
            bindDeviceViewHolder((DeviceViewHolder) viewHolder, i);
        } else {
            DraleRiaLog.warn("DialInformationAdapter ", "Invalid view type");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (viewGroup == null) {
            return new ContactViewHolder(new View(com.huawei.hicar.base.AppContextHolder.getContext()));
        }
        View inflate = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.hwlistpattern_left_text_right_text_base, viewGroup, false);
        inflate.setBackground(viewGroup.getContext().getDrawable(R.drawable.car_listpattern_layout_bg_pressable));
        // Type 0 builds a contact holder; any other type, including 1, builds a device holder over
        // the same inflated layout.
        if (i == 0) {
            return new ContactViewHolder(inflate);
        }
        return new DeviceViewHolder(inflate);
    }

    private void bindDeviceViewHolder(DeviceViewHolder deviceViewHolder, final int i) {
        if (i >= contacts.size() || i < 0) {
            return;
        }
        deviceViewHolder.itemView.setOnClickListener(view -> {
            DraleRiaLog.info("DialInformationAdapter ", " click number = " + i);
            VoiceInteractionClient.getInstance().cancelCurrentInteraction();
            if (TtsClient.getInstance().isSpeaking()) {
                TtsClient.getInstance().stopSpeak();
            }
            // Device rows speak the numbered phrase even when only one row is shown, unlike
            // contact rows.
            speakNumber(String.format(Locale.ROOT, com.huawei.hicar.base.AppContextHolder.getContext()
                            .getString(R.string.voice_number),
                    String.valueOf(i + 1)));
        });
        ContactShowResult contactShowResult = contacts.get(i);
        // The index label appears only when a device name exists, even an empty one, while the
        // title maps both null and empty names to an empty string.
        String valueOf = contactShowResult.getDeviceName() == null ? "" : String.valueOf(i + 1);
        deviceViewHolder.indexText.setText(valueOf);
        String deviceName = contactShowResult.getDeviceName();
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = "";
        }
        deviceViewHolder.titleText.setText(deviceName);
    }

    /**
     * 指定数字编号
     *
     * @param voiceText 选择对应的语音文本
     */
    private void speakNumber(String voiceText) {
        // Order of steps: inject the phrase as recognized voice text, notify the float window
        // manager of the selection, close the dial list, then update the voice UI state.
        VoiceTextInput.sendText(voiceText);
        FloatWindowManager.getInstance().onListItemSelected();
        DialFloatWindow.getInstance().dismissList();
        VoiceUiStateManager.getInstance().onItemClicked();
    }

    public void setData(List<ContactShowResult> list) {
        // Null or empty input is ignored and the current rows stay displayed; otherwise the rows
        // are replaced and the whole list redrawn.
        if (list == null || list.isEmpty()) {
            DraleRiaLog.warn("DialInformationAdapter ", "setData contacts is null");
            return;
        }
        contacts.clear();
        contacts.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Holder for device rows; it reuses the contact layout but hides the summary line and the
     * right-hand area, leaving only the index and a single-line title.
     */
    static class DeviceViewHolder extends RecyclerView.ViewHolder {
        private TextView indexText;
        private TextView titleText;

        DeviceViewHolder(@NonNull View view) {
            super(view);
            // 动画
            view.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.MIDDLE));

            // 序号
            indexText = view.findViewById(R.id.hwlistpattern_label_text);
            // body主文本
            titleText = view.findViewById(R.id.hwlistpattern_title);

            indexText.setTextColor(view.getContext().getColor(R.color.color_text_secondary));
            titleText.setTextColor(view.getContext().getColor(R.color.color_text_primary));
            TextView summaryText = view.findViewById(R.id.hwlistpattern_summary);
            summaryText.setTextColor(view.getContext().getColor(R.color.color_text_secondary));
            LinearLayout rightArea = view.findViewById(R.id.hwlistpattern_right_area);
            //单行
            titleText.setSingleLine(true);
            summaryText.setVisibility(View.GONE);
            rightArea.setVisibility(View.GONE);
        }
    }

    /**
     * Holder for contact rows with a label, a single-line name and a single-line number, the
     * right-hand area hidden and font padding removed from name and number.
     */
    static class ContactViewHolder extends RecyclerView.ViewHolder {
        private HwTextView labelText;

        private TextView titleText;

        private TextView summaryText;

        ContactViewHolder(View view) {
            super(view);

            view.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.MIDDLE));
            labelText = view.findViewById(R.id.hwlistpattern_label_text);
            titleText = view.findViewById(R.id.hwlistpattern_title);
            summaryText = view.findViewById(R.id.hwlistpattern_summary);

            titleText.setIncludeFontPadding(false);
            summaryText.setIncludeFontPadding(false);
            labelText.setTextColor(view.getContext().getColor(R.color.color_text_secondary));
            titleText.setTextColor(view.getContext().getColor(R.color.color_text_primary));
            summaryText.setTextColor(view.getContext().getColor(R.color.color_text_secondary));
            LinearLayout rightArea = view.findViewById(R.id.hwlistpattern_right_area);
            titleText.setSingleLine(true);
            summaryText.setSingleLine(true);
            rightArea.setVisibility(View.GONE);
        }
    }
}

/*
 * Binds a list of contact results to RecyclerView rows, choosing per entry between a contact row
 * (1-based label, name, phone number) and a device row (label, device name) from the entry's
 * getIsShowPrilaViaDevice flag. Both holder kinds inflate the same item layout and hide the parts
 * they don't use. A tap turns the row's position into a command text and sends it through
 * VoiceCapabilityProxy after cancelling the current recognition, so a selection goes through the
 * voice pipeline instead of acting directly. The adapter keeps its own copy of the entries;
 * setData replaces it and refreshes every row.
 */
package navinfo;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.base.entity.ContactShowResult;
import com.huawei.draleria.deviceai.R;
import com.huawei.uikit.hwtextview.widget.HwTextView;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import proxy.CommonFeatureProxy;
import proxy.VoiceCapabilityProxy;
import com.huawei.hicar.common.voice.VoiceStringUtil;

/**
 * Adapter for recycle view
 *
 */

public class ContactDialAdapter extends RecyclerView.Adapter {
    /**
     * The adapter's own copy; the constructor and setData copy into it, so later changes to the
     * caller's list don't reach the rows until setData is called.
     */
    private List<ContactShowResult> contacts = new ArrayList<>(10);

    ContactDialAdapter(List<ContactShowResult> contacts) {
        // A null or empty list leaves the adapter with zero rows.
        if (contacts != null && !contacts.isEmpty()) {
            this.contacts.addAll(contacts);
        }
    }

    /**
     * view holder for device
     */
    static class DeviceViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        private TextView labelView;

        DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.MIDDLE));
            labelView = itemView.findViewById(
                    com.huawei.draleria.deviceai.R.id.hwlistpattern_label_text);
            titleView = itemView.findViewById(com.huawei.draleria.deviceai.R.id.hwlistpattern_title);
            TextView summaryView = itemView.findViewById(
                    com.huawei.draleria.deviceai.R.id.hwlistpattern_summary);
            LinearLayout extraView = itemView.findViewById(
                    com.huawei.draleria.deviceai.R.id.hwlistpattern_right_area);

            titleView.setSingleLine(true);
            // Device rows show only the label and title; the summary line and right area are
            // hidden.
            summaryView.setVisibility(View.GONE);
            extraView.setVisibility(View.GONE);
        }

        static TextView getLabelView(DeviceViewHolder holder) {
            return holder.labelView;
        }

        static TextView getTitleView(DeviceViewHolder holder) {
            return holder.titleView;
        }
    }

    /**
     * view holder for phone contact
     */
    static class ContactViewHolder extends RecyclerView.ViewHolder {
        private HwTextView labelView;

        private TextView numberView;

        private TextView nameView;

        ContactViewHolder(View view) {
            super(view);
            view.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.MIDDLE));
            labelView = view.findViewById(com.huawei.draleria.deviceai.R.id.hwlistpattern_label_text);
            nameView = view.findViewById(com.huawei.draleria.deviceai.R.id.hwlistpattern_title);
            numberView = view.findViewById(
                    com.huawei.draleria.deviceai.R.id.hwlistpattern_summary);
            LinearLayout extraView = view.findViewById(
                    com.huawei.draleria.deviceai.R.id.hwlistpattern_right_area);

            nameView.setSingleLine(true);
            numberView.setSingleLine(true);

            // Contact rows keep the summary line, which shows the phone number, and hide only the
            // right area.
            extraView.setVisibility(View.GONE);
        }

        static HwTextView getLabelView(ContactViewHolder holder) {
            return holder.labelView;
        }

        static TextView getNumberView(ContactViewHolder holder) {
            return holder.numberView;
        }

        static TextView getNameView(ContactViewHolder holder) {
            return holder.nameView;
        }
    }

    private void bindContactView(ContactViewHolder holder, int position) {
        ContactShowResult showResult = contacts.get(position);
        // The listener captures the entry and position at bind time; rebinding the holder replaces
        // it.
        holder.itemView.setOnClickListener((view) -> onContactClick(showResult, position, view));
        // The label is the 1-based position only when a contact name exists, e.g. position 0 gives
        // "1"; a null name gives an empty label and the row is made INVISIBLE, which keeps its
        // space in the list.
        String number =
            showResult.getContactName() == null ? "" : String.valueOf(position + 1);
        if (TextUtils.isEmpty(number)) {
            holder.itemView.setVisibility(View.INVISIBLE);
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
        }
        ContactViewHolder.getLabelView(holder).setText(number);
        // Null name and number are both shown as empty text.
        ContactViewHolder.getNameView(holder)
                .setText(showResult.getContactName() == null ? ""
                        : showResult.getContactName());
        ContactViewHolder.getNumberView(holder)
                .setText(
                    showResult.getPhoneNumber() != null ? showResult.getPhoneNumber()
                        : "");
    }

    private void bindDeviceView(DeviceViewHolder deviceHolder, int position) {
        // Out-of-range positions are skipped, leaving whatever the holder showed before.
        if (position >= contacts.size() || position < 0) {
            return;
        }
        deviceHolder.itemView.setOnClickListener((view) -> onDeviceClick(position, view));
        ContactShowResult showResult = contacts.get(position);
        String number =
                showResult.getDeviceName() == null ? "" : String.valueOf(position + 1);
        DeviceViewHolder.getLabelView(deviceHolder).setText(number);
        DeviceViewHolder.getTitleView(deviceHolder).setText(
                !TextUtils.isEmpty(showResult.getDeviceName()) ? showResult.getDeviceName() : "");
    }

    private void onContactClick(ContactShowResult showResult, int position, View view) {
        // Rows without a contact name ignore taps, matching the invisible rows produced in
        // bindContactView.
        if (showResult.getContactName() == null) {
            DraleRiaLog.warn("PhoneDialInfoAdapter ", "bindCommonContactView contact name is null.");
            return;
        }
        DraleRiaLog.info("PhoneDialInfoAdapter ", "bindCommonContactView click number = " + position);
        // TTS listeners are unregistered before the network check, so they are dropped even when
        // nothing is sent.
        VoiceCapabilityProxy.getInstance().unregisterAllTtsListener();
        if (!CommonFeatureProxy.getInstance().isNetworkAvailable(CarApplication.getAppContext())) {
            return;
        }
        // When the proxy handles the entry as a check-contact intent, no list command is sent.
        if (VoiceCapabilityProxy.getInstance().isHandleCheckContactIntent(showResult)) {
            return;
        }
        // With exactly one entry the unformatted messager_command string is sent; otherwise
        // contact_list_command is formatted with the 1-based position, e.g. tapping the third row
        // inserts "3". Locale.ROOT keeps the formatting independent of the device locale.
        String cmdText =
            contacts.size() == 1 ? VoiceStringUtil.getString2(
                R.string.messager_command) : String.format(
                Locale.ROOT,
                VoiceStringUtil.getString2(R.string.contact_list_command),
                String.valueOf(position + 1));
        sendVoiceText(cmdText);
    }

    private void onDeviceClick(int position, View view) {
        DraleRiaLog.info("PhoneDialInfoAdapter ", "bindPrilaViaDeviceView click number = " + position);
        VoiceCapabilityProxy.getInstance().unregisterAllTtsListener();
        // Device taps skip the network and check-contact tests and always send the numbered
        // command.
        String cmdText =
                String.format(
                        Locale.ROOT,
                        VoiceStringUtil.getString2(R.string.contact_list_command),
                        String.valueOf(position + 1));
        sendVoiceText(cmdText);
    }

    private void sendVoiceText(String cmdText) {
        // The running recognition is cancelled before the text is handed to sendTextToThinking
        // with false as its second argument.
        VoiceCapabilityProxy.getInstance().cancelRecognize();
        VoiceCapabilityProxy.getInstance().sendTextToThinking(cmdText, false);
    }

    @Override
    public int getItemCount() {
        DraleRiaLog.info("PhoneDialInfoAdapter ", "getItemCount size = " + contacts.size());
        return contacts.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < 0 || position >= contacts.size()) {
            // Positions outside the list fall back to the superclass type.
            return super.getItemViewType(position);
        }
        // 1 means device row and 0 contact row; onCreateViewHolder maps exactly 0 to a contact
        // holder and any other value to a device holder.
        return contacts.get(position).getIsShowPrilaViaDevice() ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ContactDialAdapter.ContactViewHolder) {
            bindContactView((ContactViewHolder) holder, position);
        } else if (holder instanceof ContactDialAdapter.DeviceViewHolder) {
            bindDeviceView((DeviceViewHolder) holder, position);
        } else {
            DraleRiaLog.warn("PhoneDialInfoAdapter ", "onBindViewHolder invalid view type.");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (parent == null) {
            return new ContactDialAdapter.ContactViewHolder(
                    new View(CarApplication.getAppContext()));
        }
        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(
                        com.huawei.draleria.deviceai.R.layout.info_list_dialog_item, parent, false);
        // Both holder kinds use the same inflated layout; only the fields they bind and hide
        // differ.
        if (viewType == 0) {
            return new ContactDialAdapter.ContactViewHolder(view);
        }
        return new DeviceViewHolder(view);
    }

    /**
     * set recycle view data
     *
     * @param contacts data
     */
    public void setData(List<ContactShowResult> contacts) {
        // A null or empty list is ignored and the previous rows stay, so setData can't empty the
        // adapter.
        if (contacts == null || contacts.isEmpty()) {
            DraleRiaLog.warn("PhoneDialInfoAdapter ", "setData contacts is null.");
            return;
        }
        this.contacts.clear();
        this.contacts.addAll(contacts);
        // A full data-set change rebinds every visible row, as the old and new lists aren't
        // compared.
        notifyDataSetChanged();
    }
}

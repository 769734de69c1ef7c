/*
 * Adapts a voice assistant's contact results into a tappable list. Each row is either a common
 * contact (index, name, number) or a device entry (index, device name), chosen from the result's
 * device flag. Tapping a row stops any speech and listening, then sends a text command naming the
 * row's 1-based index back to the assistant, as if the user had said it. The adapter keeps its own
 * copy of the contacts, which setData replaces and getItemCount reads.
 */
package com.huawei.hicar.mobile.voice;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hicar.AppStateReporter;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.entity.ContactShowResult;
import app.util3.DraleRiaLog;
import com.huawei.hicar.permission.CallPermissionChecker;
import com.huawei.draleria.common.animation.SpringMotion;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.hicar.deviceai.R;
import com.huawei.uikit.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Description: listenerItem and adaptation for the phone dial contact list.
 *
 */
public class PhoneDialInfoAdapter extends RecyclerView.Adapter {

    /**
     * 联系人列表的初始容量
     */
    public static final int CONTACT_MAX_NUM = 10;

    private static final String TAG = "PhoneDialInfoAdapter ";

    /**
     * MeeTime设备类型
     */
    private static final int ITEM_TYPE_MEE_TIME = 1;

    /**
     * 普通联系人类型
     */
    private static final int ITEM_TYPE_COMMON_CONTACT = 0;

    /**
     * The adapter copies the caller's contacts into this list, so later changes to the caller's
     * list do not reach it.
     */
    private List<ContactShowResult> contacts = new ArrayList<>(CONTACT_MAX_NUM);

    /**
     * 构造方法
     *
     * @param contacts 联系人信息
     */
    PhoneDialInfoAdapter(List<ContactShowResult> contacts) {
        // A null or empty input leaves the list empty, and no rows are shown.
        if (contacts == null || contacts.isEmpty()) {
            return;
        }
        this.contacts.addAll(contacts);
    }

    private void bindCommonContactView(CommonContactViewHolder holder, int pos) {
        ContactShowResult result = contacts.get(pos);
        // The listener captures pos as it was at bind time, and rebinding replaces the listener.
        holder.itemView.setOnClickListener(view -> {
            if (result.getContactName() == null) {
                DraleRiaLog.error(TAG, "bindCommonContactView contact name is null.");
                return;
            }
            DraleRiaLog.info(TAG, "bindCommonContactView click number = " + pos);
            AppStateReporter.getInstance().stopSpeaking();
            if (AppStateReporter.getInstance().isListening()) {
                AppStateReporter.getInstance().stopListening();
            }
            // If the call permission check fails, the tap ends here and no command is sent.
            if (!CallPermissionChecker.getInstance().checkPermission(CarApplication.e())) {
                return;
            }
            // A single result uses a phrase without a number. Otherwise the index is filled in
            // 1-based, so pos 2 sends "3" into the format string.
            if (contacts.size() == 1) {
                sendTextInput(VoiceStringUtil.a(R.string.phone_dial_info_adapter_string));
            } else {
                sendTextInput(
                    String.format(Locale.ROOT, VoiceStringUtil.a(R.string.phone_dial_info_adapter_string_2),
                        String.valueOf(pos + 1)));
            }
        });
        // A contact without a name gets an empty index, and its row is made INVISIBLE, so it keeps
        // its space but shows nothing.
        String index = result.getContactName() == null ? "" : String.valueOf(pos + 1);
        if (TextUtils.isEmpty(index)) {
            holder.itemView.setVisibility(View.INVISIBLE);
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
        }
        holder.labelView.setText(index);
        holder.titleView.setText(
            result.getContactName() == null ? "" : result.getContactName());
        holder.summaryView.setText(
            result.getPhoneNumber() == null ? "" : result.getPhoneNumber());
    }

    @Override
    public int getItemCount() {
        DraleRiaLog.info(TAG, "getItemCount size = " + contacts.size());
        return contacts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An out-of-range position falls back to the base type, 0, which is the common-contact
        // type.
        if (position < 0 || position >= contacts.size()) {
            return super.getItemViewType(position);
        }
        return contacts.get(position).getIsShowPrilaViaDevice() ? ITEM_TYPE_MEE_TIME
            : ITEM_TYPE_COMMON_CONTACT;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CommonContactViewHolder) {
            bindCommonContactView((PhoneDialInfoAdapter.CommonContactViewHolder) holder,
                position);
        } else if (holder instanceof PrilaViaDeviceViewHolder) {
            bindPrilaViaDeviceView(((PrilaViaDeviceViewHolder) holder), position);
        } else {
            DraleRiaLog.error(TAG, "onBindViewHolder invalid view type.");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (parent == null) {
            return new CommonContactViewHolder(new View(CarApplication.e()));
        }

        View view =
            LayoutInflater.from(parent.getContext()).inflate(R.layout.phone_dial_info_adapter_layout, parent,
                false);
        // Both holder types share one layout. Any type other than the common-contact type gets the
        // device holder, which hides the parts it does not use.
        if (viewType == ITEM_TYPE_COMMON_CONTACT) {
            return new CommonContactViewHolder(view);
        } else {
            return new PhoneDialInfoAdapter.PrilaViaDeviceViewHolder(view);
        }
    }

    private void bindPrilaViaDeviceView(PrilaViaDeviceViewHolder holder, int position) {
        // An out-of-range position leaves the holder as it was bound before.
        if (position >= contacts.size() || position < 0) {
            return;
        }
        holder.itemView.setOnClickListener(view -> {
            DraleRiaLog.info(TAG, "bindPrilaViaDeviceView click number = " + position);
            AppStateReporter.getInstance().stopSpeaking();
            if (AppStateReporter.getInstance().isListening()) {
                AppStateReporter.getInstance().stopListening();
            }
            // Device rows always use the numbered phrase, even when there is only one entry, and
            // they skip the permission check.
            sendTextInput(
                String.format(Locale.ROOT, VoiceStringUtil.a(R.string.phone_dial_info_adapter_string_2),
                    String.valueOf(position + 1)));
        });
        ContactShowResult result = contacts.get(position);
        // A null device name gives an empty index label. An empty-but-present name still gets a
        // number, while its title stays blank.
        String index = result.getDeviceName() == null ? "" : String.valueOf(position + 1);
        holder.labelView.setText(index);
        holder.titleView.setText(
            TextUtils.isEmpty(result.getDeviceName()) ? "" : result.getDeviceName());
    }

    /**
     * Nothing is sent when there is no client context. Otherwise the context is serialized to JSON
     * and sent with the text, and the session is reset before the directive goes out.
     */
    private void sendTextInput(String text) {
        Intent textInputIntent = new Intent();
        Optional optional = AppStateReporter.getInstance().getClientContext();
        if (!optional.isPresent()) {
            DraleRiaLog.error(TAG, "context is null");
            return;
        }
        String clientContextStr = GsonUtils.toJson(optional.get());
        textInputIntent.putExtra("client_context", clientContextStr);
        textInputIntent.putExtra("text", text);
        textInputIntent.putExtra("isNew", false);
        AppStateReporter.getInstance().resetSession();
        AppStateReporter.getInstance().sendDirective(2,
            "textInput", textInputIntent);
    }

    /**
     * A null or empty list is rejected and the current rows stay. A valid list replaces everything
     * and triggers a full rebind.
     */
    public void setData(List<ContactShowResult> contacts) {
        if (contacts == null || contacts.isEmpty()) {
            DraleRiaLog.error(TAG, "setData contacts is null.");
            return;
        }
        this.contacts.clear();
        this.contacts.addAll(contacts);
        notifyDataSetChanged();
    }

    static class PrilaViaDeviceViewHolder extends RecyclerView.ViewHolder {
        private TextView labelView;

        private TextView titleView;

        PrilaViaDeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            // Both holder types attach the same spring touch feedback to the whole row.
            itemView.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.MIDDLE));
            labelView = itemView.findViewById(R.id.hwlistpattern_label_text);
            titleView = itemView.findViewById(R.id.hwlistpattern_title);
            TextView summaryView = itemView.findViewById(R.id.hwlistpattern_summary);
            LinearLayout rightArea = itemView.findViewById(R.id.hwlistpattern_right_area);
            titleView.setSingleLine(true);
            // Device rows show no summary and no right-side area; common rows hide only the
            // right-side area.
            summaryView.setVisibility(View.GONE);
            rightArea.setVisibility(View.GONE);
        }
    }

    static class CommonContactViewHolder extends RecyclerView.ViewHolder {
        private HwTextView labelView;

        private TextView titleView;

        private TextView summaryView;

        CommonContactViewHolder(View itemView) {
            super(itemView);
            itemView.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.MIDDLE));
            labelView = itemView.findViewById(R.id.hwlistpattern_label_text);
            titleView = itemView.findViewById(R.id.hwlistpattern_title);
            summaryView = itemView.findViewById(R.id.hwlistpattern_summary);
            LinearLayout rightArea = itemView.findViewById(R.id.hwlistpattern_right_area);
            titleView.setSingleLine(true);
            summaryView.setSingleLine(true);
            rightArea.setVisibility(View.GONE);
        }
    }
}

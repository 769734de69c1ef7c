/*
 * Feeds a RecyclerView with contact or device rows for a voice dialing list and turns a tap on a
 * row into a text command. Each entry's getIsShowPrilaViaDevice flag picks the view type, and
 * onCreateViewHolder inflates the same list-pattern layout for both types. onBindViewHolder then
 * dispatches by holder class to the primary binder (name plus number) or the secondary binder
 * (device name only). A tap clears pending TTS callbacks and builds confirmation text from the
 * row's 1-based position. sendVoiceCommand hands that text to the float window as a recognition
 * result and then tears down the list and the voice mask.
 */
package app.voicelist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.base.entity.ContactShowResult;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;
import com.huawei.draleria.R;
import com.huawei.draleria.voicemodule.ui.floatwindow.VoiceMaskManager;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

import voice.tts.VoiceTtsManager;

import app.util3.DraleRiaLog;

import app.voice2.DialUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DialInformationAdapter extends RecyclerView.Adapter {
    /**
     * View type for entries flagged by getIsShowPrilaViaDevice. It is bound through
     * SecondaryViewHolder.
     */
    private static final int VIEW_LEFT = 1;

    /**
     * View type for contact rows, bound through PrimaryViewHolder. It equals the value
     * RecyclerView.Adapter returns by default, so out-of-range positions in getItemViewType also
     * get this type.
     */
    private static final int VIEW_DIVIDER = 0;

    /**
     * Filled once by the constructor and not changed afterwards, so later additions to the
     * caller's list do not reach the adapter; the entry objects themselves are shared.
     */
    private List<ContactShowResult> contacts = new ArrayList<>(10);

    /**
     * A null or empty list leaves zero rows. DialInformationList pads its list with blank
     * ContactShowResult entries before building this adapter, so those blanks become rows too.
     */
    DialInformationAdapter(List<ContactShowResult> contactList) {
        if (contactList != null && !contactList.isEmpty()) {
            contacts.addAll(contactList);
        }
    }

    /**
     * Entries with a null name, such as padding entries, get an empty label and are made INVISIBLE
     * so they keep their slot in the page. Real entries show pos + 1, so position 0 reads 1.
     * Visibility is set back to VISIBLE explicitly because a recycled holder may have been hidden
     * for a padding row.
     */
    private void bindPrimaryHolder(PrimaryViewHolder holder, int pos) {
        ContactShowResult contactShowResult = contacts.get(pos);
        holder.itemView.setOnClickListener(
                view -> {
                    onContactClick(contactShowResult, pos, view);
                });

        String label =
                contactShowResult.getContactName() == null ? "" : String.valueOf(pos + 1);
        if (TextUtils.isEmpty(label)) {
            holder.itemView.setVisibility(View.INVISIBLE);
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
        }
        holder.label.setText(label);
        holder.title.setText(
                contactShowResult.getContactName() == null
                        ? ""
                        : contactShowResult.getContactName());
        holder.summary.setText(
                contactShowResult.getPhoneNumber() == null
                        ? ""
                        : contactShowResult.getPhoneNumber());
    }

    /**
     * Out-of-range positions are ignored and leave the holder as it was. The label uses the same
     * null test as the primary binder, while the title also treats an empty device name as blank.
     */
    private void bindSecondaryHolder(SecondaryViewHolder holder, int pos) {
        if (pos >= contacts.size() || pos < 0) {
            return;
        }
        holder.itemView.setOnClickListener(view -> onDeviceClick(pos, view));

        ContactShowResult contactInfo = contacts.get(pos);

        String label = contactInfo.getDeviceName() == null ? "" : String.valueOf(pos + 1);
        holder.label.setText(label);
        holder.title.setText(
                TextUtils.isEmpty(contactInfo.getDeviceName())
                        ? ""
                        : contactInfo.getDeviceName());
    }

    /**
     * A null name marks a blank padding entry, so a tap on it does nothing. Otherwise pending TTS
     * callbacks are cleared first. If DialUtils.handleContactIntent reports the tap handled, no
     * voice command is sent.
     */
    private void onContactClick(ContactShowResult contactInfo, int position, View view) {
        if (contactInfo.getContactName() == null) {
            DraleRiaLog.warn("DialInformationAdapter ", "contact name is null");
            return;
        }

        DraleRiaLog.info("DialInformationAdapter ", " click number = " + (position));
        VoiceTtsManager.getInstance().clearPendingCallbacks();
        if (DialUtils.handleContactIntent(contactInfo)) {
            return;
        }
        // With exactly one entry, the plain confirmation string is used. With more, the
        // voice_number template is filled with the 1-based position, so a tap on position 2 sends
        // the text for 3. contacts.size() counts padding entries as well.
        String voiceConfirm = contacts.size() == 1 ? AppContext.getAppContext().getString(R.string.voice_confirm)
                : String.format(Locale.ROOT, AppContext.getAppContext().getString(R.string.voice_number),
                String.valueOf(position + 1));
        sendVoiceCommand(voiceConfirm);
    }

    /**
     * Device rows always use the numbered template, even when only one entry exists; positon 0
     * gives 1.
     */
    private void onDeviceClick(int positon, View view) {
        DraleRiaLog.info("DialInformationAdapter ", " click number = " + (positon));
        VoiceTtsManager.getInstance().clearPendingCallbacks();
        String voiceConfirm =
                String.format(
                        Locale.ROOT,
                        AppContext.getAppContext().getString(R.string.voice_number),
                        String.valueOf(positon + 1));
        sendVoiceCommand(voiceConfirm);
    }

    /**
     * The command reaches the float window as a recognition result before chips are cleared. After
     * that, DialInformationList.recycleDataList posts the mask reset and resets paging, and
     * VoiceMaskManager drops its voice mask.
     */
    private void sendVoiceCommand(String command) {
        FloatWindowManager.getInstance().onAsrResult(command);
        FloatWindowManager.getInstance().clearChipsSafely();
        DialInformationList.getInstance().recycleDataList();
        VoiceMaskManager.getInstance().recycleVoiceMask();
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= 0 && position < contacts.size()) {
            return contacts.get(position).getIsShowPrilaViaDevice() ? VIEW_LEFT : VIEW_DIVIDER;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PrimaryViewHolder) {
            bindPrimaryHolder(((PrimaryViewHolder) holder), position);
        } else if (holder instanceof SecondaryViewHolder) {
            bindSecondaryHolder(((SecondaryViewHolder) holder), position);
        } else {
            DraleRiaLog.warn("DialInformationAdapter ", "Invalid view type");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (parent == null) {
            return new PrimaryViewHolder(new View(AppContext.getAppContext()));
        }
        // Uses a context for the current car theme mode and dark setting, falling back to the
        // application context, so the inflated views and the pressable background follow the car
        // theme.
        Context carModeContext = ExternalFeatureProxy2.getInstance()
                .getCarModeContext(ExternalFeatureProxy2.getInstance().getThemeMode(),
                        ExternalFeatureProxy2.getInstance().isDark())
                .orElseGet(AppContext::getAppContext);
        DraleRiaLog.info("DialInformationAdapter ", "onCreateViewHolder :uiMode = "
                + carModeContext.getResources().getConfiguration().uiMode);

        LayoutInflater listViewOfLauncherInflater = LayoutInflater.from(carModeContext);
        View itemViewOfLaunchList = listViewOfLauncherInflater.inflate(R.layout.hwlistpattern_left_text_right_text_base, parent, false);
        itemViewOfLaunchList.setBackground(carModeContext.getDrawable(R.drawable.car_listpattern_layout_bg_pressable));

        // Any view type other than VIEW_DIVIDER, which here means VIEW_LEFT, gets a
        // SecondaryViewHolder.
        if (viewType == VIEW_DIVIDER) {
            return new PrimaryViewHolder(itemViewOfLaunchList);
        } else {
            return new SecondaryViewHolder(itemViewOfLaunchList);
        }
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Keeps label, title (name) and summary (number), each title and summary limited to a single
     * line, and hides the layout's right-hand area. Text colors are read from the car mode context
     * when the holder is created, so a holder keeps the theme that was in force then.
     */
    static class PrimaryViewHolder extends RecyclerView.ViewHolder {
        private HwTextView label;

        private TextView title;

        private TextView summary;

        PrimaryViewHolder(View itemView) {
            super(itemView);
            itemView.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.MIDDLE));
            label = itemView.findViewById(R.id.hwlistpattern_label_text);
            title = itemView.findViewById(R.id.hwlistpattern_title);
            summary = itemView.findViewById(R.id.hwlistpattern_summary);
            title.setIncludeFontPadding(false);
            summary.setIncludeFontPadding(false);
            Context carModeContext =
                ExternalFeatureProxy2.getInstance()
                    .getCarModeContext(
                        ExternalFeatureProxy2.getInstance().getThemeMode(),
                        ExternalFeatureProxy2.getInstance().isDark())
                    .orElseGet(AppContext::getAppContext);
            label.setTextColor(carModeContext.getColor(R.color.emui_color_text_secondary));
            title.setTextColor(carModeContext.getColor(R.color.emui_color_text_primary));
            summary.setTextColor(carModeContext.getColor(R.color.emui_color_text_secondary));

            LinearLayout listPatternRightArea =
                itemView.findViewById(R.id.hwlistpattern_right_area);
            title.setSingleLine(true);
            summary.setSingleLine(true);
            listPatternRightArea.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps only label and title. The summary is colored from the item view's own context and then
     * hidden together with the right-hand area, so a row shows just its number and device name.
     */
    static class SecondaryViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView label;

        SecondaryViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.MIDDLE));
            label = itemView.findViewById(R.id.hwlistpattern_label_text);
            title = itemView.findViewById(R.id.hwlistpattern_title);
            Context carModeContext =
                ExternalFeatureProxy2.getInstance()
                    .getCarModeContext(
                        ExternalFeatureProxy2.getInstance().getThemeMode(),
                        ExternalFeatureProxy2.getInstance().isDark())
                    .orElseGet(AppContext::getAppContext);
            label.setTextColor(carModeContext.getColor(R.color.emui_color_text_secondary));
            title.setTextColor(carModeContext.getColor(R.color.emui_color_text_primary));

            TextView summary = itemView.findViewById(R.id.hwlistpattern_summary);
            summary.setTextColor(itemView.getContext().getColor(R.color.emui_color_text_secondary));
            LinearLayout listPatternRightArea =
                itemView.findViewById(R.id.hwlistpattern_right_area);
            title.setSingleLine(true);
            summary.setVisibility(View.GONE);
            listPatternRightArea.setVisibility(View.GONE);
        }
    }
}

/*
 * Backs the voice navigation result list. Ordinary places become numbered text rows showing name,
 * distance and area. Entries flagged as set-home or set-company become icon rows showing the
 * address with a setup label, and getItemViewType picks 0 or 1 so onCreateViewHolder can map it to
 * PlaceViewHolder or IconViewHolder. Layouts and icons are resolved against the module's themed
 * car context. Only place rows react to taps: a tap cancels the current voice interaction, stops
 * speech if it is playing, injects the row's number as voice text and closes the navigation list.
 */
package com.huawei.hicar.voicemodule.ui.floatwindow;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.base.entity.NavigationFindResultPayload;
import app.util3.DraleRiaLog;
import com.huawei.hicar.voicemodule.R;
import com.huawei.hicar.voicemodule.VoiceModuleManager;
import com.huawei.hicar.voicemodule.client.TtsClient;
import com.huawei.hicar.voicemodule.client.interaction.VoiceInteractionClient;
import com.huawei.hicar.voicemodule.input.VoiceTextInput;
import com.huawei.uikit.car.hwimageview.widget.HwImageView;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * 导航信息的Adapter
 */
public class NavInformationAdapter extends RecyclerView.Adapter {
    /**
     * 创建导航信息的Adapter
     *
     * @param list 需要显示导航的数据集
     */
    NavInformationAdapter(List<NavigationFindResultPayload> list) {
        // Although places is declared below, its initializer runs before this body, so the list
        // exists here; null or empty input leaves it empty and other input is copied.
        if (list == null || list.isEmpty()) {
            return;
        }
        places.addAll(list);
    }

    private List<NavigationFindResultPayload> places = new ArrayList<>(10);

    /**
     * Icon rows need the themed context for their drawable; when it is unavailable the method
     * returns without touching the holder, so a recycled holder keeps its previous content.
     */
    private void bindIconViewHolder(IconViewHolder iconViewHolder, int i) {
        if (i >= places.size() || i < 0) {
            return;
        }
        Optional<Context> optional = VoiceModuleManager.getInstance().getThemedContext(
                VoiceModuleManager.getInstance().getCarContext(), VoiceModuleManager.getInstance().getThemeId());
        if (!optional.isPresent()) {
            return;
        }
        Context context = optional.get();
        NavigationFindResultPayload navigationFindResultPayload = places.get(i);
        // Home is checked first, so an entry flagged as both home and company is drawn as home; an
        // entry with neither flag only logs a warning.
        if (navigationFindResultPayload.getIsSetHome()) {
            iconViewHolder.iconView.setImageDrawable(context.getDrawable(R.drawable.ic_home_voice_setup_home));
            // Both icon variants show the detail address as title and a fixed setup label from the
            // app context as summary, and this method sets no click listener on these rows.
            iconViewHolder.titleText.setText(navigationFindResultPayload.getDetailAddress());
            iconViewHolder.summaryText.setText(com.huawei.hicar.base.AppContextHolder.getContext().getString(R.string.setup_home));
        } else if (navigationFindResultPayload.getIsSetCompany()) {
            iconViewHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_home_voice_setup_work));
            iconViewHolder.titleText.setText(navigationFindResultPayload.getDetailAddress());
            iconViewHolder.summaryText.setText(com.huawei.hicar.base.AppContextHolder.getContext().getString(R.string.setup_company));
        } else {
            DraleRiaLog.warn("NavInformationAdapter ", "invalid place");
        }
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    @Override
    public int getItemViewType(int i) {
        // Out-of-range positions use the base type; otherwise a home or company flag gives 1 (icon
        // row) and anything else 0 (place row).
        if (i < 0 || i >= places.size()) {
            return super.getItemViewType(i);
        }
        NavigationFindResultPayload navigationFindResultPayload = places.get(i);
        return (navigationFindResultPayload.getIsSetCompany() || navigationFindResultPayload.getIsSetHome()) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof PlaceViewHolder) {
            bindPlaceViewHolder((PlaceViewHolder) viewHolder, i);
        } else if (viewHolder instanceof IconViewHolder) {
            bindIconViewHolder((IconViewHolder) viewHolder, i);
        } else {
            DraleRiaLog.warn("NavInformationAdapter ", "Invalid view type");
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        if (viewGroup == null) {
            return new PlaceViewHolder(new View(com.huawei.hicar.base.AppContextHolder.getContext()));
        }
        // Inflation uses the themed car context when available and falls back to the application
        // context.
        Context context = VoiceModuleManager.getInstance().getThemedContext(
                VoiceModuleManager.getInstance().getCarContext(), VoiceModuleManager.getInstance().getThemeId())
                .orElseGet(com.huawei.hicar.base.AppContextHolder::getContext);
        // Type 0 inflates the text-label layout for a place row; any other type inflates the
        // small-icon layout.
        if (i == 0) {
            View inflate = LayoutInflater.from(context)
                    .inflate(R.layout.hwlistpattern_left_text_right_text_base, viewGroup, false);
            inflate.setBackground(context.getDrawable(R.drawable.car_listpattern_layout_bg_pressable));
            return new PlaceViewHolder(inflate);
        }
        View inflate2 = LayoutInflater.from(context)
                .inflate(R.layout.hwlistpattern_left_icon_small_right_text_base, viewGroup, false);
        inflate2.setBackground(context.getDrawable(R.drawable.car_listpattern_layout_bg_pressable));
        return new IconViewHolder(inflate2);
    }

    private void bindPlaceViewHolder(@NonNull PlaceViewHolder placeViewHolder, final int i) {
        if (i >= places.size() || i < 0) {
            return;
        }
        NavigationFindResultPayload navigationFindResultPayload = places.get(i);
        // The tap handler captures this position's payload; a payload with a null name ignores
        // taps, matching the invisible row set below.
        placeViewHolder.itemView.setOnClickListener(view -> {
            if (navigationFindResultPayload.getName() == null) {
                DraleRiaLog.warn("NavInformationAdapter ", "place name is null");
                return;
            }
            DraleRiaLog.info("NavInformationAdapter ", "click number = " + i);
            VoiceInteractionClient.getInstance().cancelCurrentInteraction();
            if (TtsClient.getInstance().isSpeaking()) {
                TtsClient.getInstance().stopSpeak();
            }
            // The spoken phrase is the 1-based position, e.g. the first row (i = 0) sends the
            // number phrase formatted with "1"; the following steps close the navigation list and
            // update UI state.
            VoiceTextInput.sendText(String.format(Locale.ROOT,
                    com.huawei.hicar.base.AppContextHolder.getContext().getString(R.string.voice_number),
                    String.valueOf(i + 1)));
            FloatWindowManager.getInstance().onListItemSelected();
            NavFloatWindow.getInstance().dismissList();
            VoiceUiStateManager.getInstance().onItemClicked();
        });
        // A null name blanks the label and makes the row INVISIBLE (4) so it keeps its slot; both
        // branches set visibility because recycled holders may carry old state.
        String valueOf = navigationFindResultPayload.getName() == null ? "" : String.valueOf(i + 1);
        if (TextUtils.isEmpty(valueOf)) {
            placeViewHolder.itemView.setVisibility(4);
        } else {
            placeViewHolder.itemView.setVisibility(0);
        }
        placeViewHolder.labelText.setText(valueOf);
        placeViewHolder.titleText.setText(navigationFindResultPayload.getName() == null ? "" : navigationFindResultPayload.getName());
        placeViewHolder.summaryText.setText(navigationFindResultPayload.getShowPlace() == null ? "" : navigationFindResultPayload.getShowPlace());
        // The summary is rebuilt here and replaces the text set just above. It starts with the
        // kilometer string formatted with the distance, or empty when distance is null, and adds a
        // vertical-bar separator and the area only when the area is non-empty. With distance "3.5"
        // and area "Downtown" that gives the kilometer text, the separator, then "Downtown"; with
        // no distance and no area it is empty.
        StringBuilder sb = new StringBuilder(navigationFindResultPayload.getDistance() != null
                ? com.huawei.hicar.base.AppContextHolder.getContext().getString(R.string.kilometer,
                navigationFindResultPayload.getDistance())
                : "");
        if (!TextUtils.isEmpty(navigationFindResultPayload.getShowPlace())) {
            sb.append(com.huawei.hicar.base.AppContextHolder.getContext()
                    .getResources()
                    .getString(R.string.vertical_bar_text));
            sb.append(navigationFindResultPayload.getShowPlace());
        }
        placeViewHolder.summaryText.setText(sb.toString());
    }

    /**
     * 更新到最新的信息
     *
     * @param list 新的信息列表
     */
    public void setData(List<NavigationFindResultPayload> list) {
        // Null or empty input is ignored so the current rows stay shown; otherwise the contents
        // are swapped and the whole list redrawn.
        if (list == null || list.isEmpty()) {
            DraleRiaLog.warn("NavInformationAdapter ", "setData places is null");
            return;
        }
        places.clear();
        places.addAll(list);
        notifyDataSetChanged();
    }


    /**
     * Holder for home/company setup rows: icon, single-line title and summary, right-hand area
     * hidden and font padding removed.
     */
    static class IconViewHolder extends RecyclerView.ViewHolder {
        private HwImageView iconView;

        private TextView titleText;

        private TextView summaryText;

        IconViewHolder(@NonNull View view) {
            super(view);
            // 点击效果
            view.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.MIDDLE));
            iconView = view.findViewById(R.id.hwlistpattern_icon_shape);
            titleText = view.findViewById(R.id.hwlistpattern_title);
            summaryText = view.findViewById(R.id.hwlistpattern_summary);
            titleText.setIncludeFontPadding(false);
            summaryText.setIncludeFontPadding(false);
            summaryText.setTextColor(view.getContext().getColor(R.color.color_text_secondary));
            titleText.setTextColor(view.getContext().getColor(R.color.color_text_primary));
            LinearLayout rightArea = view.findViewById(R.id.hwlistpattern_right_area);
            titleText.setSingleLine(true);
            summaryText.setSingleLine(true);
            rightArea.setVisibility(View.GONE);
        }
    }

    /**
     * Holder for numbered place rows with label, single-line title and single-line summary, using
     * the secondary colour for label and summary.
     */
    static class PlaceViewHolder extends RecyclerView.ViewHolder {
        private HwTextView labelText;

        private TextView titleText;

        private TextView summaryText;

        PlaceViewHolder(@NonNull View view) {
            super(view);
            // 点击动画效果
            view.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.MIDDLE));
            // 序号
            labelText = view.findViewById(R.id.hwlistpattern_label_text);
            // Title
            titleText = view.findViewById(R.id.hwlistpattern_title);
            // 地址
            summaryText = view.findViewById(R.id.hwlistpattern_summary);
            labelText.setTextColor(view.getContext().getColor(R.color.color_text_secondary));
            titleText.setTextColor(view.getContext().getColor(R.color.color_text_primary));
            summaryText.setTextColor(view.getContext().getColor(R.color.color_text_secondary));
            LinearLayout rightArea = view.findViewById(R.id.hwlistpattern_right_area);
            titleText.setSingleLine(true);
            summaryText.setSingleLine(true);
            // 不显示第三列
            rightArea.setVisibility(View.GONE);
        }
    }
}

/*
 * Shows navigation search results as a voice-selectable list inside a RecyclerView, with two row
 * styles. Ordinary places get a numbered text row with distance and address, and home or company
 * setup entries get an icon row. getItemViewType picks the style per entry, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder sends each holder to the binder for its type.
 * Tapping a numbered row feeds the spoken-number phrase for that row into FloatWindowManager as if
 * it had been recognised, then asks NavInformationList to hide the overlay.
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
import com.huawei.draleria.base.entity.NavigationFindResultPayload;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;
import com.huawei.draleria.R;
import com.huawei.uikit.car.hwimageview.widget.HwImageView;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;


import app.util3.DraleRiaLog;

import voice.tts.VoiceTtsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class NavInformationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "NavInformationAdapter ";

    /**
     * The adapter's own list, filled once in the constructor, so later changes to the caller's
     * list do not change what the RecyclerView shows.
     */
    private List<NavigationFindResultPayload> places = new ArrayList<>(10);
    /**
     * A null or empty argument leaves the list empty, and getItemCount then returns 0.
     */
    NavInformationAdapter(List<NavigationFindResultPayload> places) {
        if (places != null && !places.isEmpty()) {
            this.places.addAll(places);
        }
    }

    /**
     * Type 1 marks a home or company setup entry and type 0 an ordinary place; onCreateViewHolder
     * relies on these two values. Out-of-range positions fall back to the RecyclerView default.
     */
    @Override
    public int getItemViewType(final int position) {
        if (position >= 0 && position < places.size()) {
            NavigationFindResultPayload poi = places.get(position);
            if (poi.getIsSetCompany() || poi.getIsSetHome()) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return super.getItemViewType(position);
        }
    }

    /**
     * Dispatches on the holder's runtime class rather than the view type, so a holder of any other
     * class is only logged.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TextItemViewHolder) {
            bindTextItem((TextItemViewHolder) holder, position);
        } else if (holder instanceof  IconItemViewHolder) {
            bindIconItem((IconItemViewHolder) holder, position);
        } else {
            DraleRiaLog.warn(TAG, "Invalid view type");
        }
    }

    /**
     * Any viewType other than 0 gets the icon layout, so type 1 and any unexpected type both end
     * up as IconItemViewHolder.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent,
                                                         final int viewType) {
        if (parent == null) {
            return new TextItemViewHolder(new View(AppContext.getAppContext()));
        }
        // Inflates with the car-mode themed context when one is available and falls back to the
        // application context, so the rows take the current theme and dark mode.
        Context context = ExternalFeatureProxy2.getInstance()
                .getCarModeContext(ExternalFeatureProxy2.getInstance().getThemeMode(),
                        ExternalFeatureProxy2.getInstance().isDark())
                .orElseGet(AppContext::getAppContext);
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.hwlistpattern_left_text_right_text_base_nav_item, parent, false);
            view.setBackground(context.getDrawable(R.drawable.car_listpattern_layout_bg_pressable));
            RecyclerView.ViewHolder viewHolder = new TextItemViewHolder(view);
            return viewHolder;
        } else {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.hwlistpattern_left_icon_small_right_text_base, parent, false);
            view.setBackground(context.getDrawable(R.drawable.car_listpattern_layout_bg_pressable));
            RecyclerView.ViewHolder viewHolder = new IconItemViewHolder(view);
            return viewHolder;
        }
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    /**
     * Positions outside the list are ignored and the holder keeps whatever it showed before.
     */
    private void bindTextItem(@NonNull final TextItemViewHolder holder,
                              final int position) {
        if (position < places.size() && position >= 0) {
            NavigationFindResultPayload poiInfo = places.get(position);
            // The listener captures this row's payload and position, so a rebind replaces it with
            // the new row's values.
            holder.itemView.setOnClickListener(v ->
                    onItemClick(poiInfo, position, v));

            // A row whose name is null gets an empty number and is made invisible, which is how
            // blank padding entries stay hidden while still taking up space. Row 0 shows "1".
            String numberText = poiInfo.getName() == null ? "" : String.valueOf(position + 1);
            if (TextUtils.isEmpty(numberText)) {
                holder.itemView.setVisibility(View.INVISIBLE);
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
            }
            holder.label.setText(numberText);
            holder.title.setText(poiInfo.getName() == null ? "" : poiInfo.getName());
            holder.summary.setText(poiInfo.getShowPlace() == null ? "" : poiInfo.getShowPlace());

            // The summary is the formatted distance, then a separator, then the place text. With
            // no distance it begins with the separator, and with no place text it is only the
            // distance.
            StringBuilder distance = new StringBuilder(poiInfo.getDistance() == null ? "" :
                    AppContext.getAppContext().getString(R.string.kilometer, poiInfo.getDistance()));
            if (!TextUtils.isEmpty(poiInfo.getShowPlace())) {
                distance.append(AppContext.getAppContext().getResources().getString(
                        R.string.vertical_bar_text));
                distance.append(poiInfo.getShowPlace());
            }

            holder.summary.setText(distance.toString());
            // GONE rather than INVISIBLE, so the marker takes no space on rows that were not the
            // last selection.
            holder.lastSelect.setVisibility(
                    poiInfo.isLastSelect() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Static, so it touches only singletons and its arguments. Unnamed padding rows are ignored.
     */
    private static void onItemClick(NavigationFindResultPayload poiInfo, int position, View view) {
        if (poiInfo.getName() == null) {
            DraleRiaLog.warn(TAG, "place name is null");
            return;
        }
        DraleRiaLog.info(TAG, "click number = " + position);
        // Drops queued speech callbacks before the simulated result so they do not run after the
        // selection.
        VoiceTtsManager.getInstance().clearPendingCallbacks();
        // Formats the voice_number resource with the one-based row number (row 2 gives "3"), using
        // Locale.ROOT so the digits do not depend on the device locale.
        FloatWindowManager.getInstance().onAsrResult(String.format(Locale.ROOT,
                AppContext.getAppContext().getString(R.string.voice_number), String.valueOf(position + 1)));
        FloatWindowManager.getInstance().clearChipsSafely();
        // Hides the overlay and resets paging once the selection has been handed on.
        NavInformationList.getInstance().recycleDataList();
    }

    /**
     * Binds setup rows. Home takes precedence if an entry is flagged as both home and company.
     */
    private void bindIconItem(IconItemViewHolder holder, int position) {
        if (position < places.size() && position >= 0) {
            Optional<Context> carModeContext =
                    ExternalFeatureProxy2.getInstance().getCarModeContext(
                            ExternalFeatureProxy2.getInstance().getThemeMode(),
                            ExternalFeatureProxy2.getInstance().isDark());
            // With no themed context the row is left unbound, unlike onCreateViewHolder, which
            // falls back to the application context.
            if (!carModeContext.isPresent()) {
                return;
            }
            Context context = carModeContext.get();
            NavigationFindResultPayload place = places.get(position);
            if (place.getIsSetHome()) {
                holder.icon.setImageDrawable(context.getDrawable(R.drawable.ic_home_voice_setup_home));
                holder.title.setText(place.getDetailAddress());
                holder.summary.setText(AppContext.getAppContext().getString(R.string.setup_home));
            } else if (place.getIsSetCompany()) {
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_home_voice_setup_work));
                holder.title.setText(place.getDetailAddress());
                holder.summary.setText(AppContext.getAppContext().getString(R.string.setup_company));
            } else {
                DraleRiaLog.warn(TAG, "invalid place");
            }
        }
    }

    /**
     * Holds the views of a numbered row. Touch feedback and colours are set once here rather than
     * on every bind.
     */
    static class TextItemViewHolder extends RecyclerView.ViewHolder {
        private HwTextView label;
        private TextView title;
        private TextView summary;
        private TextView lastSelect;

        TextItemViewHolder(@NonNull final View itemView) {
            super(itemView);
            itemView.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.MIDDLE));

            label = itemView.findViewById(R.id.hwlistpattern_label_text);
            title = itemView.findViewById(R.id.hwlistpattern_title);
            summary = itemView.findViewById(R.id.hwlistpattern_summary);
            lastSelect = itemView.findViewById(R.id.last_select);
            // Colours come from the themed context at creation, so a theme change only affects
            // holders created after it.
            Context context = ExternalFeatureProxy2.getInstance()
                    .getCarModeContext(ExternalFeatureProxy2.getInstance().getThemeMode(),
                            ExternalFeatureProxy2.getInstance().isDark())
                    .orElseGet(AppContext::getAppContext);
            label.setTextColor(context.getColor(R.color.emui_color_text_secondary));
            title.setTextColor(context.getColor(R.color.emui_color_text_primary));
            summary.setTextColor(context.getColor(R.color.emui_color_text_secondary));
            // The right-hand area of the shared list layout is hidden, and titles and summaries
            // are kept to one line.
            LinearLayout rightArea = itemView.findViewById(R.id.hwlistpattern_right_area);
            title.setSingleLine(true);
            summary.setSingleLine(true);
            rightArea.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the icon, title and summary views of a home or company setup row.
     */
    static class IconItemViewHolder extends RecyclerView.ViewHolder {
        private HwImageView icon;
        private TextView title;
        private TextView summary;

        IconItemViewHolder(@NonNull final View itemView) {
            super(itemView);
            itemView.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.MIDDLE));

            icon = itemView.findViewById(R.id.hwlistpattern_icon_shape);
            title = itemView.findViewById(R.id.hwlistpattern_title);
            summary = itemView.findViewById(R.id.hwlistpattern_summary);
            // Removing the extra font padding tightens the two stacked text lines beside the small
            // icon.
            title.setIncludeFontPadding(false);
            summary.setIncludeFontPadding(false);
            Context context = ExternalFeatureProxy2.getInstance()
                    .getCarModeContext(ExternalFeatureProxy2.getInstance().getThemeMode(),
                            ExternalFeatureProxy2.getInstance().isDark())
                    .orElseGet(AppContext::getAppContext);
            summary.setTextColor(context.getColor(R.color.emui_color_text_secondary));
            title.setTextColor(context.getColor(R.color.emui_color_text_primary));
            LinearLayout rightArea = itemView.findViewById(R.id.hwlistpattern_right_area);
            title.setSingleLine(true);
            summary.setSingleLine(true);
            rightArea.setVisibility(View.GONE);
        }
    }
}

/*
 * Binds navigation place results to RecyclerView rows with two layouts: entries flagged as home or
 * company get an icon row, all others a numbered text row with distance, address and a last-used
 * tag. The type from getItemViewType picks the layout in onCreateViewHolder and the binder in
 * onBindViewHolder. Tapping a numbered row sends a command text built from its 1-based position
 * through VoiceCapabilityProxy; icon rows get no click listener here. The adapter keeps its own
 * copy of the places, which updatePlaces replaces.
 */
package navinfo;

import android.content.Context;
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
import com.huawei.draleria.base.entity.NavigationFindResultPayload;
import com.huawei.draleria.deviceai.R;
import com.huawei.uikit.hwimageview.widget.HwImageView;
import com.huawei.uikit.hwtextview.widget.HwTextView;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import proxy.VoiceCapabilityProxy;
import com.huawei.hicar.common.voice.VoiceStringUtil;

/**
 * Adapter for recycle view
 *
 */

class NavPlaceAdapter extends RecyclerView.Adapter {
    /**
     * The adapter's own copy; the constructor and updatePlaces copy into it.
     */
    private List<NavigationFindResultPayload> places = new ArrayList<>(10);

    NavPlaceAdapter(List<NavigationFindResultPayload> places) {
        if (places != null && !places.isEmpty()) {
            this.places.addAll(places);
        }
    }

    /**
     * view holder for common place
     */
    static class CommonPlaceHolder extends RecyclerView.ViewHolder {
        private HwTextView labelView;

        private TextView summaryView;

        private TextView titleView;

        private TextView extraView;

        CommonPlaceHolder(@NonNull View view) {
            super(view);
            view.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.MIDDLE));
            labelView = view.findViewById(com.huawei.draleria.deviceai.R.id.hwlistpattern_label_text);
            titleView = view.findViewById(com.huawei.draleria.deviceai.R.id.hwlistpattern_title);
            summaryView = view.findViewById(com.huawei.draleria.deviceai.R.id.hwlistpattern_summary);
            // The tag view is looked up by the app's own id, not by the list-pattern ids used for
            // the other views.
            extraView = view.findViewById(R.id.last_use_tag);
            LinearLayout linearLayout = view
                    .findViewById(com.huawei.draleria.deviceai.R.id.hwlistpattern_right_area);
            titleView.setSingleLine(true);
            summaryView.setSingleLine(true);
            // The right area of the shared list layout is never used by these rows.
            linearLayout.setVisibility(View.GONE);
        }

        static HwTextView getLabelView(CommonPlaceHolder holder) {
            return holder.labelView;
        }

        static TextView getExtraView(CommonPlaceHolder holder) {
            return holder.extraView;
        }

        static TextView getSummaryView(CommonPlaceHolder holder) {
            return holder.summaryView;
        }

        static TextView getTitleView(CommonPlaceHolder holder) {
            return holder.titleView;
        }
    }

    /**
     * view holder for home/company
     */
    static class PlaceIconHolder extends RecyclerView.ViewHolder {
        private HwImageView iconView;

        private TextView titleView;

        private TextView summaryView;

        PlaceIconHolder(@NonNull View view) {
            super(view);
            view.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.MIDDLE));
            iconView = view.findViewById(com.huawei.draleria.deviceai
                    .R.id.hwlistpattern_icon_shape);
            titleView = view.findViewById(com.huawei.draleria.deviceai
                    .R.id.hwlistpattern_title);
            summaryView = view.findViewById(com.huawei.draleria.deviceai
                    .R.id.hwlistpattern_summary);
            LinearLayout linearLayout = view.findViewById(com.huawei.draleria.deviceai
                    .R.id.hwlistpattern_right_area);

            titleView.setSingleLine(true);
            summaryView.setSingleLine(true);
            // Icon rows show only the icon, title and summary.
            linearLayout.setVisibility(View.GONE);
        }

        static HwImageView getIconView(PlaceIconHolder holder) {
            return holder.iconView;
        }

        static TextView getSummaryView(PlaceIconHolder holder) {
            return holder.summaryView;
        }

        static TextView getTitleView(PlaceIconHolder holder) {
            return holder.titleView;
        }
    }

    private void bindCommonView(@NonNull CommonPlaceHolder commonHolder, int position) {
        // Out-of-range positions are skipped, leaving the holder's previous content.
        if (position >= places.size() || position < 0) {
            return;
        }
        NavigationFindResultPayload placeInfo = places.get(position);
        // The click handler captures the entry and position bound here.
        commonHolder.itemView.setOnClickListener((view) ->
                onCommonClick(placeInfo, position, view));

        String number = "";
        // Only named places are numbered, e.g. position 4 gives "5"; a null name leaves the label
        // empty.
        if (placeInfo.getName() != null) {
            number = String.valueOf(position + 1);
        }
        if (TextUtils.isEmpty(number)) {
            // An unnamed place keeps its slot but is hidden, and the case is logged.
            commonHolder.itemView.setVisibility(View.INVISIBLE);
            DraleRiaLog.warn("NavInformationAdapter ", "bindCommonTypeView show number is " + number
                    + ",name is null = " + (placeInfo.getName() == null));
        } else {
            commonHolder.itemView.setVisibility(View.VISIBLE);
        }
        CommonPlaceHolder.getLabelView(commonHolder).setText(number);
        CommonPlaceHolder.getTitleView(commonHolder)
                .setText(placeInfo.getName() == null ? "" : placeInfo.getName());
        // This text is overwritten a few lines below by the combined distance and place string.
        CommonPlaceHolder.getSummaryView(commonHolder)
                .setText(placeInfo.getShowPlace() == null ? "" : placeInfo.getShowPlace());
        // The final summary is the formatted distance when present, then the blank separator and
        // the place when the place is non-empty, e.g. distance and place both set give distance +
        // blank + place, and no distance gives blank + place.
        StringBuilder stringBuilder = new StringBuilder(placeInfo.getDistance() != null
                ? VoiceStringUtil.getFormattedString(R.string.info_item_distance, placeInfo.getDistance()) : "");
        if (!TextUtils.isEmpty(placeInfo.getShowPlace())) {
            stringBuilder.append(CarApplication.getAppContext().getResources()
                    .getString(R.string.drivemode_for_blank));
            stringBuilder.append(placeInfo.getShowPlace());
        }
        CommonPlaceHolder.getSummaryView(commonHolder).setText(stringBuilder.toString());
        // The last-used tag shows only for the entry flagged as last selected.
        CommonPlaceHolder.getExtraView(commonHolder)
                .setVisibility(placeInfo.isLastSelect() ? View.VISIBLE : View.GONE);
    }

    private void bindPlaceView(PlaceIconHolder placeHolder, int position) {
        if (position >= places.size() || position < 0) {
            return;
        }
        Context context = CarApplication.getAppContext();
        NavigationFindResultPayload placeInfo = places.get(position);
        // Home is checked before company, so an entry flagged as both is shown as home; either way
        // the title is the detail address and the summary a fixed location label.
        if (placeInfo.getIsSetHome()) {
            PlaceIconHolder.getIconView(placeHolder).setImageDrawable(context
                    .getDrawable(R.drawable.ic_home_shape));
            PlaceIconHolder.getTitleView(placeHolder).setText(placeInfo.getDetailAddress());
            PlaceIconHolder.getSummaryView(placeHolder)
                    .setText(VoiceStringUtil.getString2(R.string.common_place_home_location_name));
        } else if (placeInfo.getIsSetCompany()) {
            PlaceIconHolder.getIconView(placeHolder).setImageDrawable(context
                    .getResources().getDrawable(R.drawable.ic_company_shape));
            PlaceIconHolder.getTitleView(placeHolder).setText(placeInfo.getDetailAddress());
            PlaceIconHolder.getSummaryView(placeHolder)
                    .setText(VoiceStringUtil.getString2(R.string.common_place_company_location_name));
        } else {
            // An entry with neither flag binds nothing, so the holder keeps its previous content.
            DraleRiaLog.warn("NavInformationAdapter ", "invalid place");
        }
    }

    /**
     * Static and independent of adapter state, so the click uses only the captured entry and
     * position.
     */
    private static void onCommonClick(NavigationFindResultPayload place, int position, View view) {
        if (place.getName() == null) {
            DraleRiaLog.warn("NavInformationAdapter ", "bindCommonTypeView place name is null.");
            return;
        }
        DraleRiaLog.info("NavInformationAdapter ", "bindCommonTypeView click number = " + position);
        // Unlike the contact adapter there is no network check here: TTS listeners are dropped,
        // recognition cancelled and the numbered command sent straight away.
        VoiceCapabilityProxy.getInstance().unregisterAllTtsListener();
        VoiceCapabilityProxy.getInstance().cancelRecognize();
        String cmdText =
            String.format(
                Locale.ROOT,
                VoiceStringUtil.getString2(R.string.contact_list_command),
                String.valueOf(position + 1));
        VoiceCapabilityProxy.getInstance().sendTextToThinking(cmdText, false);
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < 0 || position >= places.size()) {
            return super.getItemViewType(position);
        }
        NavigationFindResultPayload place = places.get(position);
        // Either flag selects the icon layout; all other entries, and only they, get type 0.
        if (place.getIsSetCompany() || place.getIsSetHome()) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NavPlaceAdapter.CommonPlaceHolder) {
            bindCommonView((CommonPlaceHolder) holder, position);
        } else if (holder instanceof NavPlaceAdapter.PlaceIconHolder) {
            bindPlaceView((PlaceIconHolder) holder, position);
        } else {
            DraleRiaLog.warn("NavInformationAdapter ", "onBindViewHolder invalid view type.");
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (parent == null) {
            return new NavPlaceAdapter.CommonPlaceHolder(new View(CarApplication.getAppContext()));
        }
        // Type 0 inflates the shared dialog item layout; any other type inflates the icon item
        // layout.
        if (viewType == 0) {
            View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.info_list_dialog_item,
                        parent, false);
            return new NavPlaceAdapter.CommonPlaceHolder(view);
        }
        View view =
            LayoutInflater.from(parent.getContext())
                .inflate(
                    com.huawei.draleria.deviceai.R.layout.info_list_icon_item, parent, false);
        return new NavPlaceAdapter.PlaceIconHolder(view);
    }

    /**
     * Update places
     *
     * @param places data
     */
    public void updatePlaces(List<NavigationFindResultPayload> places) {
        // A null or empty list is ignored and the current places remain shown.
        if (places == null || places.isEmpty()) {
            DraleRiaLog.warn("NavInformationAdapter ", "setData places is null.");
            return;
        }
        this.places.clear();
        this.places.addAll(places);
        // Every row is rebound, since old and new places aren't compared.
        notifyDataSetChanged();
    }
}

/*
 * Lists location search results and starts navigation when a row is tapped. Rows come from one
 * layout with spring touch feedback, and the base class binds them. A click passes the item to the
 * base class, then reads the current map package and the last known location. It then posts to the
 * main thread a StartNavigation command, which first exits any running navigation. Without a
 * current map package, the click stops before any navigation.
 */
package ui.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;

import com.huawei.hicar.R;
import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.base.entity.LocationBean;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.voice.media.DirectiveTtsCallback;
import com.huawei.draleria.externalapps.nav.client.CarMapController;
import com.huawei.draleria.externalapps.travel.life.model.bean.SearchLocationInfoEntity;
import com.huawei.draleria.externalapps.travel.life.view.adapter.BaseSearchAdapter;
import com.huawei.hicar.voicemodule.intent.navigation.MapUtil;

import app.location.LocationManager2;
import location.history.SearchLocationHistory;
import model.command.CommandInfo;
import model.command.Route;
import model.command.RouteStop;
import proxy.NavigationFeatureProxy;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import com.huawei.draleria.base.entity.Location;

/**
 * 路线规划适配器.
 *
 */
public class SearchLocationAdapter extends BaseSearchAdapter {
    public SearchLocationAdapter(Context context, List<SearchLocationInfoEntity> data,
                                 OnSearchItemClickListener onSearchItemClickListener,
                                 SearchLocationHistory history) {
        super(context, data, onSearchItemClickListener, history);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each row gets its own SpringMotion as its touch listener.
        SpringMotion springMotion = new SpringMotion(SpringMotion.DefaultType.LIGHT);
        View searchView = LayoutInflater.from(getSearchContext()).inflate(
                R.layout.company_layout, parent, false);
        searchView.setOnTouchListener(springMotion);
        return new SearchViewHolder(searchView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holders of any other type are left unbound.
        if (holder instanceof SearchViewHolder) {
            bindNormalViewHolder((SearchViewHolder) holder, position);
        }
    }

    @Override
    protected void bindClickListener(SearchViewHolder holder, SearchLocationInfoEntity item) {
        holder.itemView.setOnClickListener(v -> {
            saveLocation(item);
            setOnclickListener(item);
            Optional<String> currentMapPackageName = MapUtil.getCurrentMapPackage();
            if (!currentMapPackageName.isPresent()) {
                 return;
            }
            String mapName = currentMapPackageName.get();
            LocationBean bean = LocationManager2.getInstance().getLastLocation();
            Location locationInfo = null;
            // With no last location, the start stop is built without coordinates.
            if (bean != null) {
                // Rounds to three decimals with Locale.ROOT, so the separator is always a dot.
                // Example: 31.23456 becomes "31.235".
                locationInfo = new Location(String.format(Locale.ROOT, "%.3f", bean.getLatitude()),
                        String.format(Locale.ROOT, "%.3f", bean.getLongitude()));
            }
            // Copied to an effectively final variable so the posted lambda can capture it.
            Location finalLocationInfo = locationInfo;
            TaskExecutor.getInstance().getMainHandler().post(() -> startNavigation(item, mapName, finalLocationInfo));
        });
    }

    private void startNavigation(SearchLocationInfoEntity item, String mapName, Location locationInfo) {
        CarMapController.getInstance().exitNavigation();
        CommandInfo build = buildNavRequest(item, mapName, locationInfo);
        NavigationFeatureProxy.getInstance().startNavigation(build,
            (errorCode, bundle, directiveTtsCallback) -> logNavResult(errorCode, bundle, directiveTtsCallback));
    }

    /**
     * One stop holds the phone's rounded location or nothing, and the other holds the tapped
     * item's coordinates.
     */
    private CommandInfo buildNavRequest(SearchLocationInfoEntity item, String mapName, Location locationInfo) {
        RouteStop.RouteStopBuilder startBuilder = new RouteStop.RouteStopBuilder();
        if (locationInfo != null) {
            startBuilder.setAddress(locationInfo.getLongitude()).setCity(locationInfo.getLatitude());
        }
        RouteStop.RouteStopBuilder destBuilder = new RouteStop.RouteStopBuilder()
                .setAddress(item.getLongitude())
                .setCity(item.getLatitude());
        // The map executors read the place to drive to from the route's origin.
        Route route = new Route.RouteBuilder().setDestination(startBuilder.build())
                .setOrigin(destBuilder.build()).build();
        // The source tag records the map package found at click time.
        return new CommandInfo.CommandInfoBuilder()
                .setSourceTag(mapName)
                .setMode(ModeName.CAR_WITH_PHONE)
                .setIntentType("StartNavigation")
                .setRoute(route).build();
    }

    /**
     * Only the error code of the navigation result is logged.
     */
    private static void logNavResult(int errorCode, Bundle bundle, DirectiveTtsCallback directiveTtsCallback) {
        DraleRiaLog.info("ExclusiveSearchAdapter ", "errorCode: " + errorCode);
    }
}

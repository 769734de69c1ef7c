/*
 * Wraps the search-location table of the history database, fetching the database from
 * DatabaseManager on each call. queryAllLocations feeds both other methods: saveLocation skips an
 * entry whose title is already stored, and clearAll deletes the rows one at a time.
 */
package location.history;

import com.huawei.draleria.db.HistoryLocationDatabase;
import com.huawei.draleria.externalapps.travel.life.model.bean.SearchLocationInfoEntity;

import app.db.DatabaseManager;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

/**
 * 提供对搜索地址历史Database的相关操作
 *
 */
public class SearchLocationHistory {
    private static void deleteLocation(SearchLocationInfoEntity infoEntity,
            HistoryLocationDatabase historyLocationDatabase) {
        historyLocationDatabase.searchLocationInfoDao().deleteSearchLocationInfoEntity(infoEntity);
    }

    private static void insertLocation(SearchLocationInfoEntity infoEntity,
            HistoryLocationDatabase historyLocationDatabase) {
        historyLocationDatabase.searchLocationInfoDao().insertSearchLocationInfoEntity(infoEntity);
    }

    /**
     * 清除所有地址
     */
    public void clearAll() {
        // An unavailable database yields an empty list and an empty table yields null, so both
        // cases return here; otherwise the database is fetched again for each row, and a row is
        // skipped if the database is gone.
        List<SearchLocationInfoEntity> infoEntityList =
                queryAllLocations().orElse(null);
        if (CommonUtil.isCollectionEmpty(infoEntityList)) {
            return;
        }
        for (SearchLocationInfoEntity infoEntity : infoEntityList) {
            DatabaseManager.getInstance().getHistoryLocationDatabase().ifPresent(historyLocationDatabase ->
                    deleteLocation(infoEntity, historyLocationDatabase));
        }
    }

    /**
     * 获取所有数据
     *
     * @return List
     */
    public Optional<List<SearchLocationInfoEntity>> queryAllLocations() {
        Optional<HistoryLocationDatabase> historyLocationDatabase =
                DatabaseManager.getInstance().getHistoryLocationDatabase();
        if (!historyLocationDatabase.isPresent()) {
            // An unavailable database gives a present empty list, while a null or empty table
            // gives Optional.empty, so callers using orElse(null) see an empty list in the first
            // case and null in the second.
            return Optional.of(new ArrayList<SearchLocationInfoEntity>(0));
        }
        List<SearchLocationInfoEntity> infoList =
                historyLocationDatabase.get().searchLocationInfoDao().queryAllSearchLocationInfoEntity();
        if (infoList == null || infoList.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(infoList);
    }

    /**
     * 保存数据
     *
     * @param info SearchLocationInfoEntity
     */
    public void saveLocation(SearchLocationInfoEntity info) {
        if (info == null) {
            DraleRiaLog.warn("HistorySearchLocationDb ", "saveLocation info is null");
            return;
        }
        List<SearchLocationInfoEntity> infoEntityList =
                queryAllLocations().orElse(null);
        // Duplicates are matched by title alone with equals, so an entry whose title is already
        // stored is dropped even if its other fields differ.
        if (infoEntityList != null) {
            for (SearchLocationInfoEntity infoEntity : infoEntityList) {
                if (info.getTitle().equals(infoEntity.getTitle())) {
                    return;
                }
            }
        }
        // Insertion is silently skipped when the database is not available.
        DatabaseManager.getInstance().getHistoryLocationDatabase().ifPresent(historyLocationDatabase ->
                insertLocation(info, historyLocationDatabase));
    }
}

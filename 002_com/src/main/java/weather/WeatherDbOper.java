/*
 * Static helpers that read and write weather rows through the DAO of the database supplied by
 * DatabaseManager, doing nothing or returning empty when no database is available. Writes called
 * on the main thread are posted to the background handler, which fetches the database again;
 * writes from other threads run at once on the caller's thread. Reads run on the caller's thread,
 * and deleting all rows is always posted to the background handler.
 */
package weather;

import app.db.DatabaseManager;
import app.thread.TaskExecutor;
import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import com.huawei.draleria.db.Safe1CarDatabase;
import com.huawei.draleria.externalapps.weather.bean.WeatherEntity;

import java.util.List;
import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

/**
 * 天气数据库操作类
 *
 */
public class WeatherDbOper {
    /**
     * Runs on the background handler through deleteAllWeatherAsync.
     */
    private static void deleteAllWeather() {
        Optional<Safe1CarDatabase> databaseOptional = DatabaseManager.getInstance().getSafe1CarDatabase();
        if (!databaseOptional.isPresent()) {
            return;
        }
        List<WeatherEntity> entityList = databaseOptional.get().weatherDao().queryAllWeatherEntity();
        if (CommonUtil.isCollectionEmpty(entityList)) {
            return;
        }
        // 删除所有已知天气
        for (WeatherEntity weatherEntity : entityList) {
            // Rows are deleted one at a time, fetching the database again for each; if it becomes
            // unavailable, the remaining rows stay.
            DatabaseManager.getInstance().getSafe1CarDatabase()
                .ifPresent(database -> deleteFromDb(weatherEntity, database));
        }
    }

    /**
     * 查询一条天气数据库信息
     *
     * @return 天气数据
     */
    public static Optional<WeatherEntity> getFirstWeather() {
        Optional<Safe1CarDatabase> databaseOptional = DatabaseManager.getInstance().getSafe1CarDatabase();
        if (!databaseOptional.isPresent()) {
            return Optional.empty();
        }
        List<WeatherEntity> entityList = databaseOptional.get().weatherDao().queryAllWeatherEntity();
        // A null or empty list both return empty.
        if (CommonUtil.isCollectionEmpty(entityList)) {
            return Optional.empty();
        }
        // Takes the first row in the order the DAO returns them, with no city filter.
        return Optional.ofNullable(entityList.get(0));
    }

    private static void postInsertWeather(WeatherEntity weatherEntity) {
        DatabaseManager.getInstance().getSafe1CarDatabase()
            .ifPresent(database -> insertWeatherRecord(weatherEntity, database));
    }

    private static void postUpdateWeather(WeatherEntity weatherEntity) {
        DatabaseManager.getInstance().getSafe1CarDatabase()
            .ifPresent(database -> updateWeatherInDb(weatherEntity, database));
    }

    /**
     * 根据城市ID查询天气数据
     *
     * @param cityId 城市ID
     * @return 天气数据
     */
    public static Optional<WeatherEntity> getWeatherByCityId(String cityId) {
        // Only a null id is refused; an empty id is still queried.
        if (cityId == null) {
            DraleRiaLog.warn(":WeatherDbOper ", "cityCode is null");
            return Optional.empty();
        }
        Optional<Safe1CarDatabase> databaseOptional = DatabaseManager.getInstance().getSafe1CarDatabase();
        if (!databaseOptional.isPresent()) {
            return Optional.empty();
        }
        // Empty when no row has that city id.
        return Optional.ofNullable(databaseOptional.get().weatherDao().queryByCityId(cityId));
    }

    /**
     * 保存天气信息
     *
     * @param weatherEntity 天气信息
     */
    public static void saveWeather(WeatherEntity weatherEntity) {
        if (weatherEntity == null) {
            DraleRiaLog.warn(":WeatherDbOper ", "saveWeather info is null");
            return;
        }
        // From the main thread the insert is posted and the method returns at once, so the row may
        // not exist yet when the caller continues.
        if (CommonWrapperUtil.isMainThread()) {
            TaskExecutor.getInstance().getBackgroundHandler().post(() -> postInsertWeather(weatherEntity));
        } else {
            DatabaseManager.getInstance().getSafe1CarDatabase()
                .ifPresent(database -> saveWeatherRecord(weatherEntity, database));
        }
    }

    /**
     * 更新天气信息
     *
     * @param weatherEntity 天气信息
     */
    public static void updateWeather(WeatherEntity weatherEntity) {
        if (weatherEntity == null) {
            DraleRiaLog.warn(":WeatherDbOper ", "updateWeather info is null");
            return;
        }
        // Same thread split as saveWeather; saves and updates posted from the main thread run in
        // the order they were posted.
        if (CommonWrapperUtil.isMainThread()) {
            TaskExecutor.getInstance().getBackgroundHandler().post(() -> postUpdateWeather(weatherEntity));
        } else {
            DatabaseManager.getInstance().getSafe1CarDatabase()
                .ifPresent(database -> updateWeatherRecord(weatherEntity, database));
        }
    }

    /**
     * 删除所有天气数据
     */
    public static void deleteAllWeatherAsync() {
        // Returns before any row is deleted.
        TaskExecutor.getInstance().getBackgroundHandler().post(WeatherDbOper::deleteAllWeather);
    }

    private static void deleteFromDb(WeatherEntity weatherEntity, Safe1CarDatabase database) {
        database.weatherDao().deleteWeatherEntity(weatherEntity);
    }

    private static void insertWeatherRecord(WeatherEntity weatherEntity, Safe1CarDatabase database) {
        database.weatherDao().insertWeatherEntity(weatherEntity);
    }

    /**
     * Same DAO insert as insertWeatherRecord; this is the path taken off the main thread.
     */
    private static void saveWeatherRecord(WeatherEntity weatherEntity, Safe1CarDatabase database) {
        database.weatherDao().insertWeatherEntity(weatherEntity);
    }

    private static void updateWeatherInDb(WeatherEntity weatherEntity, Safe1CarDatabase database) {
        database.weatherDao().updateWeatherEntity(weatherEntity);
    }

    private static void updateWeatherRecord(WeatherEntity weatherEntity, Safe1CarDatabase database) {
        database.weatherDao().updateWeatherEntity(weatherEntity);
    }
}

package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 跟踪本应用的Activity，最近一次进入前台的在最后，销毁时移除
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "ActivityTracker ";

    private static ActivityTracker instance;

    private final List<Activity> activities = new ArrayList<>(4);

    /**
     * 构造函数，应用注册的跟踪器即为 {@link #getInstance()} 返回的实例
     */
    public ActivityTracker() {
        setInstance(this);
    }

    private static synchronized void setInstance(ActivityTracker tracker) {
        instance = tracker;
    }

    /**
     * 获取应用注册的跟踪器
     *
     * @return ActivityTracker实例
     */
    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    /**
     * 获取最近进入前台且未销毁的Activity
     *
     * @return 顶层Activity，没有时为空
     */
    public synchronized Optional<Activity> getTopActivity() {
        if (activities.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(activities.get(activities.size() - 1));
    }

    private synchronized void moveToTop(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        moveToTop(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        moveToTop(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        synchronized (this) {
            activities.remove(activity);
        }
        DraleRiaLog.debug(TAG, "destroyed " + activity.getClass().getSimpleName());
    }
}

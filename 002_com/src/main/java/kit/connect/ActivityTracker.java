/*
 * Keeps one shared list of activities. Adding an activity first finishes every other listed
 * activity that is not already finishing. Removing drops only the first matching entry.
 */
package kit.connect;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

class ActivityTracker {
    static final ActivityTracker INSTANCE = new ActivityTracker();
    private List<Activity> activities = new ArrayList<Activity>(1);

    void trackActivity(Activity activity) {
        for (Activity oldActivity : activities) {
            if (oldActivity != null && oldActivity != activity && !oldActivity.isFinishing()) {
                oldActivity.finish();
            }
        }
        activities.add(activity);
    }

    void untrackActivity(Activity activity) {
        activities.remove(activity);
    }
}

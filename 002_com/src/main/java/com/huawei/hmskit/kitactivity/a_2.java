package com.huawei.hmskit.kitactivity;

import android.app.Activity;
import android.content.Intent;

/**
 * The delegate of a bridge activity: told when the activity is created, when the language changes,
 * when it is destroyed and of its results.
 */
public interface a_2 {
    /**
     * The bridge activity was created.
     *
     * @param activity the bridge activity
     */
    void a(Activity activity);

    /**
     * The bridge activity is being destroyed.
     */
    void a();

    /**
     * The language changed while the bridge activity was shown.
     */
    void b();

    /**
     * A result reached the bridge activity.
     *
     * @param requestCode request code
     * @param resultCode result code
     * @param data result data
     * @return whether this delegate handled it
     */
    boolean a(int requestCode, int resultCode, Intent data);
}

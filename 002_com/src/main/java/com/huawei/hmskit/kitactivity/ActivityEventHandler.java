package com.huawei.hmskit.kitactivity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * A listener/callback interface to handle activity life cycle method
 * such as onResume,onPause ,onkeyevent and onActivity Result
 */
public interface ActivityEventHandler {

    /**
     * Each method mirrors the hosting activity's callback of the same name.
     */
    void onResume();

    void onPause();

    /**
     * Setup activity to the aid instance
     *
     * @param activity activity instance
     */
    void onActivityAttached(Activity activity);

    void onKeyEvent(int event, KeyEvent keyEvent);

    /**
     * The result is returned to the caller that forwards the activity result.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}

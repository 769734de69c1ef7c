/*
 * Describes an app that is not installed as a launcher entry whose intent opens the app market's
 * detail page for its package. The constructor passes the fixed type 7 to AppInfo, then builds the
 * dialog bundle and the market intent.
 */
package com.huawei.draleria.launcher.extraapp.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.R;
import com.huawei.hicar.launcher.app.model.AppInfo;

/**
 * implementation of app info for download scene.
 */
public class DownloadAppInfo extends AppInfo {
    private static final String APP_MARKET_PKG = "com.huawei.appmarket";

    private static final String APP_MARKET_ACTION = "com.huawei.appmarket.intent.action.AppDetail";

    private static final String APP_MARKET_PACKAGE_NAME_BUNDLE = "APP_PACKAGENAME";

    /**
     * Resource ids for the not-installed dialog: the title, the content text and the left cancel
     * button.
     */
    private Bundle mDialogBundle = null;

    public DownloadAppInfo(String name, String packageName, Drawable icon) {
        // A null package name becomes an empty string for the superclass, but createDialogBundle
        // still receives the raw value.
        super(name, icon, 7, packageName == null ? "" : packageName, "");
        mDialogBundle = createDialogBundle(packageName);
        mIntent = makeDownloadIntent();
    }

    private Bundle createDialogBundle(String packageName) {
        Bundle bundle = new Bundle();
        int contentText = R.string.not_install_app_dialog_content_music_app;
        bundle.putInt("draleria.media.bundle.DIALOG_TITLE_ID", R.string.not_install_app_dialog_title);
        // Only the one named package gets the music-app text; any other package, including null,
        // which TextUtils.equals treats as unequal, gets the movie-app text.
        bundle.putInt("draleria.media.bundle.DIALOG_CONTENT_ID",
                TextUtils.equals(packageName, "com.tencent.qqmusiccar") ? contentText
                        : R.string.not_install_app_dialog_content_movie_app);
        bundle.putInt("draleria.media.bundle.DIALOG_LEFT_BUTTON_TEXT_ID",
                R.string.not_install_app_dialog_left_button_text_cancel);
        return bundle;
    }

    private Intent makeDownloadIntent() {
        Intent intent = new Intent();
        intent.setAction(APP_MARKET_ACTION);
        intent.putExtra(APP_MARKET_PACKAGE_NAME_BUNDLE, mPackageName);
        intent.setPackage(APP_MARKET_PKG);
        // NEW_TASK together with CLEAR_TASK starts the market in a task cleared of its earlier
        // activities.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    public Bundle getDialogBundle() {
        return mDialogBundle;
    }
}

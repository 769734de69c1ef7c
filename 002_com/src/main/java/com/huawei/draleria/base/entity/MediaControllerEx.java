/*
 * Wraps a MediaController and fixes a package name for it when the wrapper is built. If the
 * controller's extras carry a non-empty plugin package name under the
 * draleria.media.bundle.PLUGIN_PKG_NAME key, that name is used; otherwise the controller's own
 * package name is used.
 */
package com.huawei.draleria.base.entity;

import android.media.session.MediaController;
import android.os.Bundle;
import android.text.TextUtils;

import app.util3.BundleUtils2;

/**
 * 扩展媒体应用「原生」MediaController信息
 *
 *
 */
public class MediaControllerEx {

    private static final String MEDIA_BUNDLE_PLUGIN_PKG_NAME = "draleria.media.bundle.PLUGIN_PKG_NAME";

    private MediaController mMediaController;
    private String mRealPkgName;

    public MediaControllerEx(MediaController mediaController) {
        this.mMediaController = mediaController;
        // Worked out once here, so later changes to the controller's extras do not update it.
        this.mRealPkgName = getPkgNameWithPlugin(mMediaController);
    }

    public MediaController getMediaController() {
        return mMediaController;
    }

    /**
     * 返回当前媒体应用的包名，如果是插件应用则返回插件应用包名
     *
     * @return 包名
     */
    public String getPackageName() {
        return mRealPkgName;
    }

    private String getPkgNameWithPlugin(MediaController controller) {
        // A null controller gives an empty package name rather than null.
        if (null == controller) {
            return "";
        }

        Bundle bundle = controller.getExtras();
        String pluginPkgName = BundleUtils2.getString(bundle, MEDIA_BUNDLE_PLUGIN_PKG_NAME, "");
        return TextUtils.isEmpty(pluginPkgName) ? controller.getPackageName() : pluginPkgName;

    }
}

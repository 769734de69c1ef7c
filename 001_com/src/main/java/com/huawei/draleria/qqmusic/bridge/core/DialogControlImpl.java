/*
 * Builds the Bundles that describe the play-error dialog and hands them to an IQueryDataCallback.
 * showDialog fills the title, content and confirm button from plugin string resources chosen by
 * dialog type, and cancelDialog sends a cancel Bundle for the same dialog id. Both bundles carry
 * DIALOG_ID and RESULT 0, so the receiver can pair a cancel with the dialog it closes.
 */
package com.huawei.draleria.qqmusic.bridge.core;

import draleria.plugin.resources.PluginResourceIds;

import android.content.res.Resources;
import android.os.Bundle;

import com.huawei.draleria.qqmusic.bridge.iquery.IQueryDataCallback;
import com.huawei.draleria.qqmusic.common.AppContextHolder;
import com.huawei.draleria.qqmusic.common.utils.LogUtils;

import java.util.Optional;

public class DialogControlImpl implements IDialogControl {
    public static final String TAG = "DialogControlImpl ";
    /**
     * A single id is used in every show and cancel bundle, so a cancel always targets the dialog
     * shown here.
     */
    public static final String DIALOG_ID = "PLAY_ERROR_DIALOG";

    /**
     * Returns empty for any dialogType not listed in the switch, so unknown types show nothing.
     * When resources are unavailable, the title, content and button text fall back to empty
     * strings, but the bundle is still returned. Types 101, 102 and 103 share one cannot-play
     * message.
     */
    public static Optional<Bundle> createDialogBundle(int dialogType) {
        Resources resources = AppContextHolder.getResources();
        Bundle bundle = new Bundle();
        bundle.putString("draleria.media.bundle.DIALOG_ID", DIALOG_ID);
        bundle.putInt("draleria.media.bundle.RESULT", 0);
        String title = resources != null ? resources.getString(PluginResourceIds.plugin_dialog_tips) : "";
        bundle.putString("draleria.media.bundle.DIALOG_TITLE", title);
        String content = "";
        switch (dialogType) {
            case 1032:
                content = resources != null ? resources.getString(PluginResourceIds.plugin_need_pay) : content;
                break;
            case 1031:
                content = resources != null ? resources.getString(PluginResourceIds.plugin_need_vip) : content;
                break;
            case 1033:
                content = resources != null ? resources.getString(PluginResourceIds.plugin_no_copyright) : content;
                break;
            case 101:
            case 102:
            case 103:
                content = resources != null ? resources.getString(PluginResourceIds.plugin_cannot_play) : content;
                break;
            case 7:
                content = resources != null ? resources.getString(PluginResourceIds.plugin_need_login) : content;
                break;
            case 106:
                content = resources != null ? resources.getString(PluginResourceIds.plugin_network_error) : content;
                break;
            case 107:
                content = resources != null ? resources.getString(PluginResourceIds.plugin_roaming_data) : content;
                break;
            default:
                return Optional.empty();
        }
        bundle.putString("draleria.media.bundle.DIALOG_CONTENT", content);
        String buttonTxt = resources != null ? resources.getString(PluginResourceIds.plugin_confirm) : "";
        bundle.putString("draleria.media.bundle.DIALOG_LEFT_BUTTON_TEXT", buttonTxt);
        return Optional.of(bundle);
    }

    @Override
    public void showDialog(int dialogType, IQueryDataCallback queryDataCallback) {
        if (queryDataCallback == null) {
            LogUtils.warn(TAG, "showDialog, param is null");
            return;
        }
        Optional<Bundle> optional = createDialogBundle(dialogType);
        // Nothing is delivered when the type is unmapped. A null callback is rejected above, so
        // the method reference is never bound to null, which would throw.
        optional.ifPresent(queryDataCallback::onShowDialog);
    }

    @Override
    public void cancelDialog(IQueryDataCallback queryDataCallback) {
        if (queryDataCallback == null) {
            LogUtils.warn(TAG, "cancelDialog, param is null");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("draleria.media.bundle.DIALOG_ID", DIALOG_ID);
        bundle.putInt("draleria.media.bundle.RESULT", 0);
        // IS_CANCEL set to true is what tells this bundle apart from a show bundle that has the
        // same id and result.
        bundle.putBoolean("draleria.media.bundle.IS_CANCEL", true);
        queryDataCallback.onCancelDialog(bundle);
    }
}

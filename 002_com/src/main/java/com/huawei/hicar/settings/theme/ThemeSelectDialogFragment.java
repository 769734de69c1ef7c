/*
 * Builds the theme selection dialog: a two-item list, automatic and bright, inside an AlertDialog
 * whose negative button, back key, cancel and dismiss all finish the host activity.
 * buildThemeOptions reads the connection state and the current theme mode to decide which item is
 * checked and whether the automatic item is enabled. ThemeSettingAdapter renders the items and
 * hands radio clicks to a ThemeSelectClickHandler. A ThemeSelectionRefresher is registered with
 * ThemeDialogHelper so the list can be refreshed from outside until the activity clears it.
 */
package com.huawei.hicar.settings.theme;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hicar.R;
import app.util3.DraleRiaLog;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.hicar.settings.theme.model.ThemeOption;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

import java.util.ArrayList;
import java.util.List;
import com.huawei.hicar.common.CommonUtil;

public class ThemeSelectDialogFragment extends DialogFragment {
    /**
     * Package-private and set in onCreateDialog, so it is null until the dialog has been created.
     */
    ThemeSettingAdapter adapter;

    /**
     * Returns false when there is no current device or its connect state is 1, and true for any
     * other state.
     */
    private boolean isConnected() {
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo == null || deviceInfo.getConnectState() == 1) {
            DraleRiaLog.info(":ThemeSelectDialogFragment ", "it is Connected : false.");
            return false;
        }
        DraleRiaLog.info(":ThemeSelectDialogFragment ", "it is Connected : true.");
        return true;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = getContext();
        if (context == null) {
            DraleRiaLog.error(":ThemeSelectDialogFragment ", "context is null.");
            // Without a context no list is built and no refresher is registered; the framework's
            // default dialog is returned instead.
            return super.onCreateDialog(savedInstanceState);
        }
        List<ThemeOption> options = buildThemeOptions();
        ThemeSelectClickHandler listener = new ThemeSelectClickHandler(this);
        this.adapter = new ThemeSettingAdapter(options, listener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Inflates the same layout the activity uses as its content view, only to take its
        // recycler view for the list.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_vehicle_interaction, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.select_vehicle_recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(this.adapter);
        // Replaces any refresher registered earlier, because the helper holds only one at a time.
        ThemeDialogHelper.getInstance().setSelectionAdapter(new ThemeSelectionRefresher(this));
        Dialog dialog = createDialog(context, view);
        CommonUtil.setDialogStyle(dialog.getWindow());
        return dialog;
    }

    private Dialog createDialog(Context context, View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The negative button and the back key finish the host activity, which exists only to
        // show this dialog; a touch outside does so through onCancel, because DialogFragment
        // replaces the dismiss listener set here.
        builder.setView(view).setTitle(R.string.theme_dialog_title).setNegativeButton(R.string.theme_select_dialog_fragment_string, (dialogInterface, which) -> {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }).setOnDismissListener((dialogInterface) -> {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }).setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
            // Returning false leaves every other key to default handling, as well as the back key
            // when no activity is attached.
            if (keyCode != 4 || getActivity() == null) {
                return false;
            }
            getActivity().finish();
            return true;
        });
        return builder.create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * The automatic item is enabled when ConnectionManager reports no connection or the theme
     * config supports automatic theme; otherwise it is disabled and shows its description. The
     * local isConnected check then overrides that result. Example: a device is connected,
     * automatic theme is unsupported and the connect state is 1. isAutoEnabled is false, but
     * isConnected also returns false, so the item ends up enabled with no description.
     */
    final List<ThemeOption> buildThemeOptions() {
        ThemeOption autoItem = new ThemeOption();
        autoItem.setTitle(R.string.theme_select_auto);
        autoItem.setDescription(R.string.theme_auto_close);
        boolean isAutoEnabled = !ConnectionManager.getInstance().isConnected()
                || ThemeConfigManager.getInstance().isAutoThemeSupported();
        DraleRiaLog.info(":ThemeSelectDialogFragment ", "isAutoEnabled : " + isAutoEnabled);
        autoItem.setEnabled(isAutoEnabled);
        autoItem.setShowDescription(!isAutoEnabled);
        if (!isConnected()) {
            autoItem.setEnabled(true);
            autoItem.setShowDescription(false);
        }
        // Mode 0 checks the automatic item and 1 checks the bright item. Any other value leaves
        // both unchecked.
        int theme = ThemeConfigManager.getInstance().getThemeMode();
        autoItem.setChecked(theme == 0);
        // Capacity 2 matches the two items added. The order of adding, automatic then bright, is
        // the order shown.
        List<ThemeOption> options = new ArrayList<>(2);
        options.add(autoItem);
        ThemeOption dayItem = new ThemeOption();
        dayItem.setTitle(R.string.theme_bright);
        dayItem.setEnabled(true);
        dayItem.setShowDescription(false);
        dayItem.setChecked(theme == 1);
        options.add(dayItem);
        return options;
    }
}

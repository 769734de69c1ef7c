/*
 * Keeps one process-wide SelectionAdapter so code without a reference to the theme dialog can ask
 * it to redraw its list. ThemeSelectDialogFragment registers a refresher here, and
 * ThemeSelectDialogActivity clears it when destroyed.
 */
package com.huawei.hicar.settings.theme;

import app.util3.DraleRiaLog;

public class ThemeDialogHelper {
    private static ThemeDialogHelper sInstance;
    private SelectionAdapter mSelectionAdapter;

    private ThemeDialogHelper() {
    }

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized ThemeDialogHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ThemeDialogHelper();
        }
        return sInstance;
    }

    /**
     * Only logs when no adapter is registered, as happens after the host activity has been
     * destroyed.
     */
    public void refreshSelection() {
        SelectionAdapter adapter = this.mSelectionAdapter;
        if (adapter == null) {
            DraleRiaLog.info(":ThemeDialogHelper ", "mSelectionAdapter is null.");
            return;
        }
        adapter.refreshSelectList();
    }

    public void setSelectionAdapter(SelectionAdapter adapter) {
        this.mSelectionAdapter = adapter;
    }

    public interface SelectionAdapter {
        void refreshSelectList();
    }
}

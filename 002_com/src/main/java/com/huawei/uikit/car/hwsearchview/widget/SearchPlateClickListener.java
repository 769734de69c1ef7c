/*
 * Turns a plate click into focus on the search text field and a request to show the soft keyboard.
 * It acts only when the view is not in touch mode, the field exists and focus mode is 1.
 */
package com.huawei.uikit.car.hwsearchview.widget;

import android.view.View;

/**
 * The click event listener for search plate
 *
 */
class SearchPlateClickListener implements View.OnClickListener {
    private final HwSearchView searchView;

    /**
     * constructor
     *
     * @param hwSearchView searchView
     */
    SearchPlateClickListener(HwSearchView hwSearchView) {
        searchView = hwSearchView;
    }

    @Override
    public void onClick(View view) {
        int focusMode = searchView.getFocusMode();
        if (!searchView.isInTouchMode() && searchView.mSearchSrcTextView != null
                && focusMode == 1) {
            searchView.mSearchSrcTextView.requestFocus();
            if (searchView.inputMethodManager != null) {
                // Skipped when the view found no InputMethodManager; focus still moves to the
                // field.
                searchView.inputMethodManager.showSoftInput(searchView.mSearchSrcTextView, 0);
            }
        }
    }
}

/*
 * Lists the car privacy statement versions the user can review, plus a second list of third-party
 * versions when the launching intent asks for it. Each list comes from a string-array resource,
 * and addUpdateItems inflates one row per entry: the first row carries a recent label, the others
 * show their version formatted as a date. Tapping a row calls openUpdateDetail, which opens either
 * PrivacyActivity or PrivacyOnLineActivity with extras describing the row. attachBaseContext
 * rebuilds the context with the app font scale and UI mode.
 */
package com.huawei.draleria.settings.notice;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import report.FinishReporter;
import app.font.FontScaleUtils;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;
import app.window.ActivityUtils;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.settings.BaseActivity;
import com.huawei.uikit.phone.hwtextview.widget.HwTextView;

import java.util.Calendar;
import java.util.Locale;
import com.huawei.hicar.common.CommonUtil;

/**
 * 车机隐私声明收集查看页面
 *
 */
public class CarPrivacyUpdateDetailsActivity extends BaseActivity {
    private static final String TAG = "CarPrivacyUpdateDetailsActivity ";

    private ViewGroup agreedListContainer;

    private ViewGroup disagreedListContainer;

    /**
     * Filled by showUpdateList and read both when rows are built and when a row is clicked.
     */
    private String[] updateVersions;

    private String[] tpUpdateVersions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_privacy_update_details_pref_layout);
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return handleHomeItem(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        if (newBase == null) {
            DraleRiaLog.warn(TAG, "attachBaseContext context is null");
            return;
        }
        super.attachBaseContext(createLocalizedContext(newBase));
    }

    /**
     * Copies the configuration rather than editing the resources' own, applies the app font scale
     * and UI mode, and falls back to the original context if no new one is created.
     */
    private static Context createLocalizedContext(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.fontScale = FontScaleUtils.getFontScale();
        CommonUtil.updateUiMode(configuration);
        Context newContext = context.createConfigurationContext(configuration);
        Context donationContext = newContext == null ? context : newContext;
        return donationContext;
    }

    @Override
    public void finish() {
        super.finish();
        FinishReporter finishReporter = new FinishReporter(this);
        // Each finish reports through FinishReporter with code 2 after the activity is finished.
        finishReporter.report(2);
    }

    private void initView() {
        setActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
        ActivityUtils.setShortEdgeCutoutMode(getWindow());
        agreedListContainer = findViewById(R.id.draleria_item_group);
        String agreedText = getString(R.string.car_policy_agreed_version);
        HwTextView agreedTextView = findViewById(R.id.privacy_agreed_item);
        // Header text is uppercased with Locale.ROOT so casing does not follow the device locale.
        agreedTextView.setText(agreedText.toUpperCase(Locale.ROOT));
        showUpdateList();

        // The third-party section and its list are shown only when the intent carries this boolean
        // extra as true; otherwise disagreedListContainer stays null and showTpUpdateList is not
        // called.
        if (IntentWrapperUtils.getBooleanExtra(getIntent(), "is_relate_tp_terms ", false)) {
            findViewById(R.id.third_tp_item_container).setVisibility(View.VISIBLE);
            findViewById(R.id.third_draleria_item_update).setVisibility(View.VISIBLE);

            disagreedListContainer = findViewById(R.id.third_draleria_item_group);
            String disagreeText = getString(R.string.car_policy_disagreed_version);
            HwTextView disagreedTextView = findViewById(R.id.privacy_disagreed_item);
            disagreedTextView.setText(disagreeText.toUpperCase(Locale.ROOT));
            showTpUpdateList();
        }
    }

    private void showUpdateList() {
        // Existing rows are cleared first so repeated calls do not duplicate the list.
        agreedListContainer.removeAllViews();
        updateVersions = getResources().getStringArray(R.array.car_update_versions);
        addUpdateItems(true);
    }

    private void showTpUpdateList() {
        disagreedListContainer.removeAllViews();
        tpUpdateVersions = getResources().getStringArray(R.array.car_tp_update_versions);
        addUpdateItems(false);
    }

    private void addUpdateItems(boolean isAgreedItem) {
        String[] versions = isAgreedItem ? updateVersions : tpUpdateVersions;
        // An empty or missing array adds no rows.
        if (versions == null || versions.length == 0) {
            DraleRiaLog.warn(TAG, "error code list length");
            return;
        }
        for (int i = 0; i < versions.length; i++) {
            View updateItem = LinearLayout.inflate(this, R.layout.update_titleitem_layout, null);
            TextView titleView = updateItem.findViewById(R.id.title);
            View divider = updateItem.findViewById(R.id.divider);
            String version = versions[i];
            // Row 0 gets a fixed recent label instead of a formatted date.
            if (i == 0) {
                titleView.setText(getString(R.string.car_policy_recent));
            } else {
                // Prevent the version information from being obtained incorrectly
                String oldVersion = "20210427";
                // Only the length is checked: any version not 8 characters long is replaced by the
                // fallback, which is also what the row's click passes on; 8-character strings with
                // non-digits reach setFormattedDate and fail there.
                version = version.length() != 8 ? oldVersion : version;
                setFormattedDate(titleView, version);
            }
            // The last row has no divider below it.
            if (i == (versions.length - 1)) {
                divider.setVisibility(View.GONE);
            }
            final String clickVersion = version;
            final int index = i;
            updateItem.setOnClickListener(v -> {
                onUpdateItemClick(clickVersion, index, isAgreedItem, v);
            });
            // 在“更新”项中加入
            if (isAgreedItem) {
                // Inserting at i keeps the rows in array order.
                agreedListContainer.addView(updateItem, i);
            } else {
                disagreedListContainer.addView(updateItem, i);
            }
        }
    }

    private void onUpdateItemClick(String version, int index, boolean isAgreedItem, View view) {
        openUpdateDetail(version, index, isAgreedItem);
    }

    private void openUpdateDetail(String version, int index, boolean isAgreedItem) {
        String[] versions = isAgreedItem ? updateVersions : tpUpdateVersions;
        if (versions == null || versions.length == 0) {
            DraleRiaLog.warn(TAG, "code list is invalidation");
            return;
        }
        // The last row of the agreed list opens the local PrivacyActivity; every other row opens
        // the online page.
        if (isAgreedItem && index == versions.length - 1) {
            Intent intent = new Intent(this, PrivacyActivity.class);
            ComponentUtils2.startActivitySafely(this, intent);
            new FinishReporter(this).report(1);
        } else {
            Intent intent = new Intent(this, PrivacyOnLineActivity.class);
            // The agreement type depends on which list the row came from; is_with_ai is true only
            // for the first agreed row.
            intent.putExtra("agrtype", isAgreedItem ? 21 : 11);
            intent.putExtra("version", version);
            intent.putExtra("is_with_ai", isAgreedItem && index <= 0);
            intent.putExtra("contenttag", "default");
            ComponentUtils2.startActivitySafely(CarPrivacyUpdateDetailsActivity.this, intent);
            new FinishReporter(this).report(1);
        }
    }

    /**
     * Parses sourceDate as four digits of year, two of month and the rest as day. Month digits are
     * made 0-based for Calendar and clamped at 0, so 00 gives January rather than -1. On a
     * NumberFormatException the view keeps its text unchanged.
     */
    private void setFormattedDate(TextView dateView, String sourceDate) {
        int year;
        int monthOfYear;
        int dayOfMonth;
        try {
            year = Integer.parseInt(sourceDate.substring(0, 4));
            monthOfYear = Integer.parseInt(sourceDate.substring(4, 6)) - 1;
            monthOfYear = monthOfYear < 0 ? 0 : monthOfYear;
            dayOfMonth = Integer.parseInt(sourceDate.substring(6));
        } catch (NumberFormatException exception) {
            DraleRiaLog.error(TAG, "exception " + exception.getClass());
            return;
        }
        // Time-of-day fields keep the current time, but only the date and year are shown.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthOfYear, dayOfMonth);
        dateView.setText(DateUtils.formatDateTime(this, calendar.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
    }
}

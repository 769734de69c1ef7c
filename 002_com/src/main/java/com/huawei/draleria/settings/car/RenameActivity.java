/*
 * Lets the user rename one device that arrives in the "dev_info" intent extra. The current name is
 * shown fully selected. A text watcher enables the confirm button only for non-blank input and
 * warns once the text reaches 30 characters. Confirming sends the trimmed name to
 * DeviceInfoManager, both as a rename and as the USER_PREF_NAME parameter, unless it matches the
 * current name. A ConnectionManager callback is registered in onCreate and removed in onDestroy;
 * it closes the screen when this device is removed and reloads the field when the name changes
 * elsewhere.
 */
package com.huawei.draleria.settings.car;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.Toolbar;

import app.devices.DeviceConnectionCallback;
import app.devices.DeviceInfoManager;
import app.display4.FoldScreenUtils;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import com.huawei.draleria.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.settings.BaseActivity;

import java.util.Optional;

public class RenameActivity extends BaseActivity implements TextWatcher {
    private DeviceInfo deviceInfo;
    private EditText nameInput;
    private Button confirmButton;
    private Button cancelButton;
    private InputMethodManager inputMethodManager;
    private int fromWhere;

    /**
     * Both callbacks compare by device id with the activity's own deviceInfo, which onCreate sets
     * before it registers this listener.
     */
    private DeviceConnectionCallback deviceListener = new DeviceConnectionCallback() {
        @Override
        public void onDeviceRemove(DeviceInfo deviceInfo) {
            if (deviceInfo == null) {
                return;
            }
            if (RenameActivity.this.deviceInfo.getDeviceId().equals(deviceInfo.getDeviceId())) {
                RenameActivity.this.finishOnMainThread();
            }
        }

        @Override
        public void onDeviceNameChanged(DeviceInfo deviceInfo) {
            if (deviceInfo == null || deviceInfo.getDeviceName() == null
                    || !RenameActivity.this.deviceInfo.getDeviceId().equals(deviceInfo.getDeviceId())) {
                return;
            }
            // The local copy is updated so saveName compares against the new name; showCurrentName
            // then replaces whatever the user had typed.
            RenameActivity.this.deviceInfo.setDeviceName(deviceInfo.getDeviceName());
            RenameActivity.this.showCurrentName();
        }
    };

    /**
     * Fewer than 8 columns gives the plain margin, 8 to 11 columns add one column width plus a
     * gutter, and 12 or more add two. The result is rounded half up: a margin of 24, a column
     * width of 40.3 and a gutter of 12 give 76.3 + 0.5, which becomes 76.
     */
    private int calculateMargin() {
        int columnCount = getColumnCount();
        float margins;
        if (columnCount < 8) {
            return getMargin();
        } else if (columnCount < 12) {
            margins = getMargin() + getColumnWidth(1) + getGutter();
        } else {
            margins = getMargin() + getColumnWidth(2) + getGutter();
        }
        return (int) (margins + 0.5f);
    }

    private void showCurrentName() {
        nameInput.setText(deviceInfo.getDeviceName());
        // Selecting the whole name means the first keystroke replaces it.
        nameInput.selectAll();
        nameInput.requestFocus();
    }

    @Override
    public void onApplyLandscapeLayoutInsets(Rect insets) {
        // In landscape the system insets are ignored and only the computed margin is applied.
        applyMargins(0, 0);
    }

    @Override
    public void onApplyPortraitLayoutInsets(Rect insets) {
        applyMargins(insets.left, insets.right);
    }

    private void applyMargins(int left, int right) {
        int margin;
        // In half-folded mode, a launch marked with from_where 2 (also the default) uses the plain
        // margin and not the column-based one.
        if (FoldScreenUtils.isHalfFoldedMode() && fromWhere == 2) {
            margin = getMargin();
        } else {
            margin = calculateMargin();
        }
        View targetView = findViewById(R.id.rename_container);

        ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
        // The margins change only under a RelativeLayout parent; with any other layout params the
        // view keeps its layout.
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
            params.leftMargin = left + margin;
            params.rightMargin = right + margin;
            targetView.setLayoutParams(params);
        }

        ViewGroup.LayoutParams nameLayoutParams = nameInput.getLayoutParams();
        if (nameLayoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nameLayoutParams;
            // The input gets the margin without the insets, because its container has already been
            // shifted by them.
            params.leftMargin = margin;
            params.rightMargin = margin;
            nameInput.setLayoutParams(params);
        }
    }

    private void saveName(View v) {
        // The comparison is made after trimming, so if the name is "Car" and the user types "Car
        // ", this counts as a cancel and nothing is sent.
        String newName = nameInput.getText().toString().trim();
        if (deviceInfo.getDeviceName().equals(newName)) {
            BdReporter.reportCancelRanameCar();
            finish();
            return;
        }

        BdReporter.reportConfirmRenameCar();
        // Both calls are keyed by the hashed id, not the plain device id used by the callbacks.
        DeviceInfoManager.getInstance().renameDevice(deviceInfo.getHashedDeviceId(), newName);
        DeviceInfoManager.getInstance().setDeviceParam(deviceInfo.getHashedDeviceId(), "USER_PREF_NAME", newName);

        finish();
    }

    private void cancelRename(View v) {
        BdReporter.reportCancelRanameCar();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rename_car);
        Intent intent = getIntent();
        // A missing intent or missing extra ends the activity before any view or listener is set
        // up.
        if (intent == null) {
            DraleRiaLog.warn("RenameActivity ", "null intent");
            finish();
            return;
        }
        Optional opt = IntentWrapperUtils.getParcelableExtra(intent, "dev_info");
        if (!opt.isPresent()) {
            DraleRiaLog.warn("RenameActivity ", "null device info from intent");
            finish();
            return;
        }
        deviceInfo = (DeviceInfo) opt.get();
        Toolbar toolbar = findViewById(R.id.rename_toolbar);
        setActionBar(toolbar);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.car_settings_main_title);

        nameInput = findViewById(R.id.rename_name_input);
        showCurrentName();
        // The watcher is added after the first showCurrentName, so that setText does not reach
        // afterTextChanged, which uses confirmButton before that button has been looked up.
        nameInput.addTextChangedListener(this);
        confirmButton = findViewById(R.id.rename_confirm_btn);
        cancelButton = findViewById(R.id.rename_cancel_btn);
        confirmButton.setOnClickListener(this::saveName);
        cancelButton.setOnClickListener(this::cancelRename);

        // If the extra is absent, the value defaults to 2.
        fromWhere = IntentWrapperUtils.getIntExtra(intent, "from_where", 2);
        Object systemService = getSystemService("input_method");
        // When the service cannot be obtained the field stays null, and afterTextChanged skips
        // restartInput.
        if (systemService instanceof InputMethodManager) {
            inputMethodManager = (InputMethodManager) systemService;
        }
        ConnectionManager.getInstance().addCallback(deviceListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return handleHomeItem(item);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s == null) {
            DraleRiaLog.warn("RenameActivity ", "s is null");
        } else {
            // The check runs on every edit, so the toast and the input restart repeat as long as
            // the text stays at 30 characters or more; this method does not shorten the text.
            if (s.length() >= 30) {
                Toast.makeText(RenameActivity.this, R.string.settings_length_overflow,
                        Toast.LENGTH_SHORT).show();
                if (inputMethodManager != null) {
                    inputMethodManager.restartInput(nameInput);
                }
            }
            // Text that is empty or only whitespace disables confirm, so saveName never receives a
            // blank name from the button.
            if (s.toString().trim().length() == 0) {
                confirmButton.setEnabled(false);
            } else {
                confirmButton.setEnabled(true);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the callback added at the end of onCreate.
        ConnectionManager.getInstance().removeCallback(deviceListener);
    }
}

/*
 * Shows the permission statement as an activity that only hosts a DialogFragment. onCreate copies
 * the "IsStartFromPhone" extra into the fragment's arguments and shows the fragment unless one
 * tagged "PermissionDialog" already exists. The fragment reads that flag into isFormPhone, picks a
 * layout by font scale, and fills the description, the permission rows, the header and the first
 * section. The phone variant hides the title and header sections and adds an upgrade row. The OK
 * button, dismissal and the back key each finish the host activity, so closing the dialog closes
 * the screen.
 */
package com.huawei.draleria.settings.notice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.font.FontScaleUtils;

import app.util3.BundleUtils2;
import app.util3.IntentWrapperUtils;

import app.window.ActivityUtils;

import com.huawei.draleria.R;
import com.huawei.draleria.settings.BaseActivity;
import com.huawei.uikit.phone.hwtextview.widget.HwTextView;
import com.huawei.hicar.common.CommonUtil;

public class PermissionPurposeDialog extends BaseActivity {

    /**
     * isFormPhone stays false unless the arguments say otherwise, and every setup method branches
     * on it to choose the phone or car variant of the texts and rows.
     */
    public static class PermissionDialogFragment extends DialogFragment {
        private boolean isFormPhone = false;

        /**
         * The statement text is set before the null check on getContext, so a detached fragment
         * still gets that text but not the manage summary below it. The menu name defaults to the
         * privacy activity name and switches to the settings menu name when the settings feature
         * is supported.
         */
        private void setupDescription(Context context, View parentView) {
            HwTextView contentView = parentView.findViewById(R.id.permission_desciption);
            contentView.setText(context.getResources().getString(R.string.permission_statement_text, this.isFormPhone ? CommonUtil.getAppNewName() : CommonUtil.getAppNameSecond()));
            int resId = R.string.carservice_privacy_activity_name;
            Context dialogContext = getContext();
            if (dialogContext == null) {
                return;
            }
            if (CommonUtil.isSettingsFeatureSupported(dialogContext)) {
                resId = R.string.feature_settings_menu_name;
            }
            // The count is passed both as the plural quantity and as the first format argument.
            // For example, the phone variant uses 6, which selects the plural form for 6 and
            // inserts "6" followed by the menu name.
            int privacyCountNumber = this.isFormPhone ? 6 : 5;
            String summary = context.getResources().getQuantityString(R.plurals.permission_statement_manage, privacyCountNumber, Integer.valueOf(privacyCountNumber), getResources().getString(resId));
            HwTextView manageText = parentView.findViewById(R.id.permission_manage);
            manageText.setText(summary);
            LinearLayout manageLayout = parentView.findViewById(R.id.manage_permission_prriacy);
            // Extra padding is applied only at large font scales and only when the layout actually
            // contains the manage block.
            if (FontScaleUtils.isFontScaleBelow175() || manageLayout == null) {
                return;
            }
            applyLayoutPadding(manageLayout);
        }

        /**
         * Dismissing closes the whole host activity rather than just the fragment. getActivity is
         * null once the fragment is detached, and in that case nothing happens.
         */
        private void dismissDialog() {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }

        /**
         * Unlike the row padding, the top and bottom values differ here. At 1.75 the top is 0 and
         * the bottom uses the 1.75 dimension, while 2.0 and 3.2 each read their own top dimension.
         * Any other scale returns and leaves the layout's padding unchanged.
         */
        private void applyLayoutPadding(LinearLayout layout) {
            int topPadding;
            int verticalPadding;
            float fontScale = FontScaleUtils.getFontScale();
            if (Float.compare(fontScale, 1.75f) == 0) {
                verticalPadding = getResources().getDimensionPixelSize(R.dimen.permission_description_padding_175);
                topPadding = 0;
            } else if (Float.compare(fontScale, 2.0f) == 0) {
                verticalPadding = getResources().getDimensionPixelSize(R.dimen.permission_description_padding_200);
                topPadding = getResources().getDimensionPixelSize(R.dimen.permission_desc_top_padding_200);
            } else if (Float.compare(fontScale, 3.2f) != 0) {
                return;
            } else {
                verticalPadding = getResources().getDimensionPixelSize(R.dimen.permission_description_padding_320);
                topPadding = getResources().getDimensionPixelSize(R.dimen.permission_desc_top_padding_320);
            }
            layout.setPadding(layout.getPaddingLeft(), topPadding, layout.getPaddingRight(), verticalPadding);
        }

        /**
         * Ids that are missing or do not point to a PermissionItemView are skipped silently.
         * Passing -1 for descriptionArgRes means the description is shown without formatting.
         */
        private void bindItem(View parentView, int layoutId, int titleRes, int descriptionRes, int descriptionArgRes) {
            View targetView = parentView.findViewById(layoutId);
            if (!(targetView instanceof PermissionItemView)) {
                return;
            }
            ((PermissionItemView) targetView).setTextResources(titleRes, descriptionRes, descriptionArgRes);
        }

        /**
         * The same row ids are reused by both variants with different descriptions and format
         * arguments. The product info and location rows take no argument (-1).
         */
        private void setupPermissionItems(View parentView) {
            boolean fromPhone = this.isFormPhone;
            bindItem(parentView, R.id.height_speed_statement, R.string.permission_name_showsensedata, fromPhone ? R.string.permission_desc_showsensedata : R.string.permission_desc_car_use, fromPhone ? R.string.permission_desc_car_use_wechar : R.string.permission_desc_car_use_emotion);
            bindItem(parentView, R.id.car_use_statement, R.string.permission_name_read_carinfo, R.string.permission_desc_read_carinfo, R.string.permission_third_party_desc_read_carinfo);
            bindItem(parentView, R.id.product_info_text, R.string.permission_statement_provid_text, this.isFormPhone ? R.string.permission_desc_car_use_auth : R.string.permission_desc_product_info, -1);
            bindItem(parentView, R.id.view_third_text, R.string.permission_view_text, R.string.permission_desc_view, this.isFormPhone ? R.string.permission_third_party_desc_car_use : R.string.permission_third_party_desc_product_info);
            if (this.isFormPhone) {
                bindItem(parentView, R.id.ota_statement, R.string.permission_radio_station_upgrade_auth, R.string.permission_radio_station_upgrade_desc, R.string.permission_radio_station_desc_car_use);
            } else {
                // The car variant removes the upgrade row and its divider from the layout. Both
                // layouts are expected to contain these ids, because the lookups are used without
                // a null check.
                parentView.findViewById(R.id.ota_statement).setVisibility(View.GONE);
                parentView.findViewById(R.id.product_info_divider).setVisibility(View.GONE);
            }
            bindItem(parentView, R.id.location_statement, R.string.permission_statement_shouquan_text, R.string.permission_desc_location, -1);
        }

        /**
         * The phone variant hides the whole title block and binds none of its four rows. The car
         * variant binds them with plain descriptions and no arguments.
         */
        private void bindFirstSection(View parentView) {
            LinearLayout titleLayout = parentView.findViewById(R.id.title_layout);
            if (this.isFormPhone) {
                titleLayout.setVisibility(View.GONE);
                return;
            }
            bindItem(parentView, R.id.permission_content, R.string.permission_statement_terms_summary, R.string.permission_statement_definitions_text, -1);
            bindItem(parentView, R.id.account_check_yourset, R.string.permission_statement_shouquan_text, R.string.permission_statement_account_check, -1);
            bindItem(parentView, R.id.privacy_statement_step, R.string.permission_statement_provid_text, R.string.permission_statement_privacy_statement, -1);
            bindItem(parentView, R.id.other_setting_text, R.string.permission_statement_mangage_text, R.string.permission_statement_other_settting_draleria, -1);
        }

        private void setupHeader(View parentView) {
            // The header is the subheader view inside the inflated layout. Its title is looked up
            // inside this container rather than in the whole content view.
            LinearLayout headerContainer = parentView.findViewById(com.huawei.uikit.hwsubheader.R.id.hwsubheader_layout_background);
            if (this.isFormPhone) {
                headerContainer.setVisibility(View.GONE);
                return;
            }
            HwTextView headerTitleView = headerContainer.findViewById(com.huawei.uikit.hwsubheader.R.id.hwsubheader_title_left);
            headerContainer.setBackground(null);
            // 4 is used both as the plural quantity and as the number formatted into the title.
            String title = getContext().getResources().getQuantityString(R.plurals.permission_description_title, 4, 4);
            headerTitleView.setText(title);
            if (!FontScaleUtils.isFontScaleBelow175()) {
                applyLayoutPadding(headerContainer);
            }
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            View contentView;
            Bundle arguments = getArguments();
            // Without arguments the flag keeps its default of false, which selects the car
            // variant.
            if (!BundleUtils2.isEmpty(arguments)) {
                this.isFormPhone = BundleUtils2.getBoolean(arguments, "IsStartFromPhone", false);
            }
            Context context = getContext();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // All three listeners end in dismissDialog, so the OK button, any dismissal and the
            // back key each finish the host activity.
            builder.setNeutralButton(R.string.draleria_ok, (dialogInterface, which) -> onOkClick(dialogInterface, which))
                    .setOnDismissListener(dialogInterface -> onDialogDismiss(dialogInterface))
                    .setOnKeyListener((dialogInterface, keyCode, keyEvent) -> onDialogKey(dialogInterface, keyCode, keyEvent));
            int layoutId = R.layout.content_permission_data_dialog;
            // Large font scales put the description into the scrolling content instead of a custom title
            if (FontScaleUtils.getFontScale() >= 1.75f) {
                layoutId = R.layout.content_permission_larger_data_dialog;
                contentView = LayoutInflater.from(context).inflate(layoutId, null);
                setupDescription(context, contentView);
                setupPermissionItems(contentView);
                setupHeader(contentView);
                bindFirstSection(contentView);
            } else {
                contentView = LayoutInflater.from(context).inflate(layoutId, null);
                View contentLayout = LayoutInflater.from(context).inflate(R.layout.content_permission_installed_description_info_customer_title, null);
                setupDescription(context, contentLayout);
                setupPermissionItems(contentView);
                setupHeader(contentView);
                bindFirstSection(contentView);
                builder.setCustomTitle(contentLayout);
            }
            builder.setView(contentView);
            Dialog resultDialog = builder.create();
            // The window settings are applied after create, once the dialog's window is available,
            // and before the dialog is returned to be shown.
            ActivityUtils.setShortEdgeCutoutMode(resultDialog.getWindow());
            CommonUtil.setFullscreenFlag(resultDialog.getWindow());
            CommonUtil.setDialogCancelable(resultDialog);
            return resultDialog;
        }

        private void onOkClick(DialogInterface dialogInterface, int which) {
            dismissDialog();
        }

        private void onDialogDismiss(DialogInterface dialogInterface) {
            dismissDialog();
        }

        /**
         * Back finishes the activity but returns false, so the key is not consumed and the dialog
         * still handles it as usual. Other keys are simply passed on.
         */
        private boolean onDialogKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return false;
            }
            dismissDialog();
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        this.backgroundApplied = true;
        PermissionDialogFragment bottomSheetDialogFragment = new PermissionDialogFragment();
        Bundle bundle = new Bundle();
        // The extra defaults to false, so an intent without it opens the car variant.
        bundle.putBoolean("IsStartFromPhone", IntentWrapperUtils.getBooleanExtra(getIntent(), "IsStartFromPhone", false));
        bottomSheetDialogFragment.setArguments(bundle);
        // After a configuration change, the fragment manager restores the earlier fragment under
        // this tag. Showing only when the tag is absent prevents a second dialog, and the fragment
        // built above is then discarded.
        if (getSupportFragmentManager().findFragmentByTag("PermissionDialog") == null) {
            bottomSheetDialogFragment.show(getSupportFragmentManager(), "PermissionDialog");
        }
    }
}

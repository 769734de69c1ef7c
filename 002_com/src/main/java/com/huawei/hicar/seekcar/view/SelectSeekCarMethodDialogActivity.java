/*
 * Offers two ways to find the car. Recording-based search opens SeekElevatorActivity and map
 * navigation opens SelectMapAppDialogActivity. Each choice starts its screen with new-task and
 * clear-top flags, reports the chosen mode and closes this dialog; cancelling reports the cancel
 * mode.
 */
package com.huawei.hicar.seekcar.view;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.hicar.R;
import com.huawei.draleria.common.dialog.mobile.ItemSelectDialogActivity;
import com.huawei.draleria.seekcar.SeekCarReportHelper;

import java.util.ArrayList;
import java.util.Optional;

import unnamed.BaseDialogParams;
import app.util3.ComponentUtils2;
import unnamed.ItemDialogParams;
import app.util3.DraleRiaLog;

public class SelectSeekCarMethodDialogActivity extends ItemSelectDialogActivity {
    private Bundle buildMethodBundle() {
        ArrayList<Bundle> itemList = new ArrayList<>();
        Bundle recordBundle = new Bundle();
        recordBundle.putString("item_title", getString(R.string.dialog_item_method_seek_car_record));
        recordBundle.putString("item_detail", getString(R.string.dialog_item_method_seek_car_record_hint));
        // The record item is added first and the map item second. onItemClick depends on this
        // order, so index 0 means record and index 1 means map.
        itemList.add(recordBundle);
        Bundle mapBundle = new Bundle();
        mapBundle.putString("item_title", getString(R.string.dialog_item_method_seek_car_navigation));
        mapBundle.putString("item_detail", getString(R.string.dialog_item_method_seek_car_navigation_hint));
        itemList.add(mapBundle);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("item_list", itemList);
        return bundle;
    }

    @Override
    protected Optional<BaseDialogParams> buildDialogParams() {
        return Optional.ofNullable(new ItemDialogParams.Builder()
                .setTitleRes(R.string.dialog_item_method_select_title)
                .setPositiveButtonRes(R.string.draleria_confirm)
                .setBundle(buildMethodBundle()).build());
    }

    @Override
    protected void onItemClick(int index) {
        // Indexes other than 0 and 1 fall through without starting anything, reporting or
        // finishing.
        if (index == 0) {
            DraleRiaLog.debug("SeekCar: SelectSeekCarMethodDialog", "chose seek car by pdr");
            Intent intent = new Intent(this, SeekElevatorActivity.class);
            // NEW_TASK is needed to start the activity in a new task, and CLEAR_TOP closes any
            // activities above an existing instance of the target in its task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ComponentUtils2.startActivitySafely(this, intent);
            SeekCarReportHelper.reportSelectSeekCarMode(SeekCarReportHelper.ReportSelectMode.SEEK_CAR_MODE.getValue());
            finish();
        } else if (index == 1) {
            DraleRiaLog.debug("SeekCar: SelectSeekCarMethodDialog", "chose seek car by gps");
            Intent intent = new Intent(this, SelectMapAppDialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ComponentUtils2.startActivitySafely(this, intent);
            SeekCarReportHelper.reportSelectSeekCarMode(SeekCarReportHelper.ReportSelectMode.MAP_MODE.getValue());
            finish();
        }
    }

    @Override
    protected void onNegativeButtonClick() {
        // super runs first, then the cancel is reported; this method does not call finish itself.
        super.onNegativeButtonClick();
        SeekCarReportHelper.reportSelectSeekCarMode(SeekCarReportHelper.ReportSelectMode.CANCEL.getValue());
    }
}

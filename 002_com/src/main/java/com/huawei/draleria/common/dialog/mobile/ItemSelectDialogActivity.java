/*
 * Shows a dialog of selectable items built from an ItemSelectDialogInfo bundle. updateDialogInfo
 * inflates the layout, shows an optional notice and adds one row per item bundle with an optional
 * icon, a title and an optional detail. A row click passes its position to onItemClick, which is
 * empty here and can be overridden. While alive the activity is registered as a SeekCarListener
 * and closes itself when onGetInCar arrives.
 */
package com.huawei.draleria.common.dialog.mobile;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.huawei.draleria.R;
import com.huawei.hicar.seekcar.manager.SeekCarListener;

import java.util.List;
import java.util.Optional;

import unnamed.BaseDialogInfo;
import app.util3.BundleUtils2;
import unnamed.ItemSelectDialogInfo;
import app.util3.DraleRiaLog;
import unnamed.SeekCarConfig;

/**
 * 选项选择弹窗
 *
 */
public class ItemSelectDialogActivity extends BaseDialogActivity implements SeekCarListener {
    /**
     * Set by inflateDialogContent; stays null until updateDialogInfo receives an
     * ItemSelectDialogInfo.
     */
    private View dialogView;

    private void addItemViews(List<Bundle> itemList, LinearLayout dialogItemList) {
        for (int i = 0; i < itemList.size(); i++) {
            Bundle bundle = itemList.get(i);
            View itemView = LayoutInflater.from(this).inflate(R.layout.dialog_item_select_item, null);
            ImageView iconView = itemView.findViewById(R.id.icon);
            TextView titleText = itemView.findViewById(R.id.title);
            TextView detailText = itemView.findViewById(R.id.detail);

            BundleUtils2.getParcelable(bundle, "item_icon").ifPresent(
                    icon -> setItemIcon(iconView, icon));

            titleText.setText(BundleUtils2.getString(bundle, "item_title"));

            String detail = BundleUtils2.getString(bundle, "item_detail");
            // The detail view is made visible only when there is text; otherwise it keeps the
            // visibility set in the item layout.
            if (!TextUtils.isEmpty(detail)) {
                detailText.setVisibility(View.VISIBLE);
                detailText.setText(detail);
            }

            // The lambda may capture only effectively final locals, so each row gets its own copy
            // of i; the third row reports 2.
            int index = i;
            itemView.setOnClickListener(view -> onItemViewClick(index, view));

            dialogItemList.addView(itemView);
        }
    }

    private void inflateDialogContent(ItemSelectDialogInfo dialogInfo) {
        dialogView = LayoutInflater.from(this).inflate(dialogInfo.getLayoutId(), null);
        TextView noticeText = dialogView.findViewById(R.id.dialog_notice);
        LinearLayout dialogItemList = dialogView.findViewById(R.id.dialog_content);

        Bundle bundle = dialogInfo.getBundle();
        String notice = BundleUtils2.getString(bundle, "item_notice", "");
        // A missing or empty notice leaves the notice view as the layout sets it.
        if (!TextUtils.isEmpty(notice)) {
            noticeText.setVisibility(View.VISIBLE);
            noticeText.setText(notice);
        }

        List<Bundle> itemList = BundleUtils2.getParcelableArrayList(bundle, "item_list");
        addItemViews(itemList, dialogItemList);
    }

    private static void setItemIcon(ImageView iconView, Parcelable parcelable) {
        // Only a Bitmap is shown; any other Parcelable leaves the icon view untouched.
        if (parcelable instanceof Bitmap) {
            Bitmap icon = (Bitmap) parcelable;
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageBitmap(icon);
        }
    }

    private void onItemViewClick(int index, View itemView) {
        onItemClick(index);
    }

    protected void onItemClick(int index) {
    }

    @Override
    protected Optional<View> getContentView() {
        // Optional.of throws NullPointerException while dialogView is null, so updateDialogInfo
        // must have run first.
        return Optional.of(dialogView);
    }

    @Override
    public void updateDialogInfo(BaseDialogInfo dialogInfo) {
        // Any other info type is logged and dropped without reaching the base method.
        if (!(dialogInfo instanceof ItemSelectDialogInfo)) {
            DraleRiaLog.warn("ItemSelectDialog ", "dialog info is not ItemSelectDialogInfo.");
            return;
        }

        inflateDialogContent((ItemSelectDialogInfo) dialogInfo);
        super.updateDialogInfo(dialogInfo);
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Paired with removal in onDestroy so a destroyed activity stops receiving callbacks.
        SeekCarConfig.getInstance().addSeekCarListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SeekCarConfig.removeSeekCarListener(this);
    }

    @Override
    public void onGetInCar() {
        // finish is posted to the UI thread because the callback may arrive on another thread.
        runOnUiThread(this::finish);
    }
}

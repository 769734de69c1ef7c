package com.huawei.draleria.client.control.park.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.R;
import com.huawei.draleria.client.control.park.ParkService;

import java.util.Optional;

/**
 * 提醒给停车位置拍照的通知：点击由停车服务拍照
 *
 */
public class TakePictureNotifier extends TypeNotifier {
    @Override
    protected Optional<Notification> create(CaasProviderHelper.NotifyInfo notifyInfo) {
        Intent intent = new Intent(this.mContext, ParkService.class);
        // Action 9 is the park service's take-picture action, as the park card's tip sends it.
        intent.putExtra("action", 9);
        IntentExEx.addHwFlags(intent, 16);
        PendingIntent pendingIntent = PendingIntent.getService(this.mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return Optional.of(buildNotification(notifyInfo, R.string.save_parking_record_tip,
                R.string.save_parking_record, pendingIntent));
    }

    @Override
    protected String getType() {
        return "ntf_type_take_picture";
    }
}

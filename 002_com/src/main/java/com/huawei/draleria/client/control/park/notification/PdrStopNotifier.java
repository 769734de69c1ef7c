package com.huawei.draleria.client.control.park.notification;

import android.app.Notification;

import com.huawei.draleria.R;

import java.util.Optional;

/**
 * 轨迹录制结束的通知：点击查看录制记录
 *
 */
public class PdrStopNotifier extends TypeNotifier {
    @Override
    protected Optional<Notification> create(CaasProviderHelper.NotifyInfo notifyInfo) {
        return Optional.of(buildNotification(notifyInfo, R.string.seek_ntf_recorded_title,
                R.string.seek_ntf_recorded_content, createSeekCarServiceIntent(3)));
    }

    @Override
    protected String getType() {
        return "ntf_type_pdr_stop";
    }
}

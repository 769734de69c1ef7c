package com.huawei.draleria.client.control.park.notification;

import android.app.Notification;

import com.huawei.draleria.R;

import java.util.Optional;

/**
 * 录制轨迹中的通知：点击结束录制并拍照
 *
 */
public class PdrTakePictureNotifier extends TypeNotifier {
    @Override
    protected Optional<Notification> create(CaasProviderHelper.NotifyInfo notifyInfo) {
        return Optional.of(buildNotification(notifyInfo, R.string.seek_ntf_recording_title,
                R.string.seek_ntf_recording_content, createSeekCarServiceIntent(1)));
    }

    @Override
    protected String getType() {
        return "ntf_type_pdr_take_picture";
    }
}

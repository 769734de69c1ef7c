package com.huawei.draleria.client.control.park.notification;

import android.app.Notification;

import com.huawei.draleria.R;

import java.util.Optional;

/**
 * 回溯寻车中的通知：点击回到回溯页面
 *
 */
public class PdrBacktrackNotifier extends TypeNotifier {
    @Override
    protected Optional<Notification> create(CaasProviderHelper.NotifyInfo notifyInfo) {
        return Optional.of(buildNotification(notifyInfo, R.string.seek_ntf_backtrack_title,
                R.string.seek_ntf_backtrack_content, createSeekCarServiceIntent(2)));
    }

    @Override
    protected String getType() {
        return PDR_BACKTRACK_NOTIFIER_ID;
    }
}

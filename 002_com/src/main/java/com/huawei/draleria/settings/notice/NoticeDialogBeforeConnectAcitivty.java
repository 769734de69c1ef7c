/*
 * Uses the same privacy dialog, but agreeing also runs the pending permission action.
 */
package com.huawei.draleria.settings.notice;

/**
 * 接入并使用前的欢迎页和隐私政策Activity
 */
public class NoticeDialogBeforeConnectAcitivty extends NoticeDialogActivity {
    @Override
    protected boolean needsPrivacyConfirm() {
        return true;
    }
}

/*
 * Activity base whose finish plays an icon-close animation toward the package set through
 * setFinishWithAnim, then finishes normally.
 */
package com.huawei.draleria.common.anim;

import android.text.TextUtils;

import com.huawei.draleria.base.app.SafeFragmentActivity;
import com.huawei.draleria.common.anim.leashanim.LeashAnimFactory;
import com.huawei.draleria.common.app.TopActivityManager;

/** AnimActivity
 *
 */
public class AnimActivity extends SafeFragmentActivity {
    private String mAnimPkg;

    protected void setFinishWithAnim(String pkg) {
        mAnimPkg = pkg;
    }

    @Override
    public void finish() {
        if (AnimManager.getInstance().isAnimReady()
            && !TextUtils.isEmpty(mAnimPkg)) {
            // Only the top car activity animates, so finishing a covered activity plays nothing.
            if (this == TopActivityManager.getInstance().getTopCarActivity()) {
                AnimManager.getInstance()
                    .startCloseAnim(mAnimPkg, LeashAnimFactory.AnimType.ICON_CLOSE);
            }
        }
        // Runs whether or not an animation was started.
        super.finish();
    }
}

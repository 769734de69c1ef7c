/*
 * Tracks one transition animation through a name and a token derived from a random UUID. When an
 * animation-end event arrives with the same name, the callback unregisters itself from
 * AnimManager, so later events reach it no more.
 */
package app.anim;

import android.text.TextUtils;

import app.util3.DraleRiaLog;

import com.huawei.draleria.common.anim.AnimManager;

import java.util.UUID;

/**
* Functional Description
* Desc: 转场动画回调
*
*/
public class AnimCallback {
    private String mAnimName;

    private int mToken = -1;

    public AnimCallback() {
        mToken = UUID.randomUUID().hashCode();
    }

    /**
    * 动画开始运行
    *
    * @param name 动画名称
    */
    public void onAnimStart(String name) {
        DraleRiaLog.debug("AnimCallback", "onAnimStart : " + name);
    }

    /**
    * 动画运行结束
    *
    * @param name 动画名称
    */
    public void onAnimEnd(String name) {
        // TextUtils.equals treats two nulls as equal, so an end event with a null name also
        // unregisters a callback whose name was never set.
        if (TextUtils.equals(name, mAnimName)) {
            AnimManager.getInstance().unregisterAnimCallback(this);
        }
    }

    public String getAnimName() {
        return mAnimName;
    }

    public int getToken() {
        return mToken;
    }

    public void setAnimName(String animName) {
        mAnimName = animName;
    }
}

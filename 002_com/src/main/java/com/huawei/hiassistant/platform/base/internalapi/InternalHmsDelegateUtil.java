/*
 * Wraps login, access-information and login-status calls in a singleton. Each call looks up the
 * delegate through HmsProxyFactory.getHmsDelegateProxy() at call time and passes its arguments on
 * unchanged, so whichever proxy the factory returns at that moment does the work.
 */
package com.huawei.hiassistant.platform.base.internalapi;

import android.app.Activity;
import android.content.Context;

import com.huawei.hiassistant.platform.base.adapter.businessadapter.HmsProxyFactory;
import com.huawei.hiassistant.platform.base.util.HmsListener;

public class InternalHmsDelegateUtil {
    private InternalHmsDelegateUtil() {

    }

    public static InternalHmsDelegateUtil getInstance() {
        return InternalHmsDelegateUtil.SingletonHolder.INSTANCE;
    }

    /**
     * 请求登录.
     *
     * @param activity    要跳转的activity
     * @param requestCode 返回码
     */
    public void requestLogin(Activity activity, int requestCode) {
        HmsProxyFactory.getHmsDelegateProxy().requestLogin(activity, requestCode);
    }

    /**
     * 获取access token和uniqueId，结果会在异步消息通知result.
     *
     * @param context     上下文.
     * @param hmsListener 异步消息通知接口.
     */
    public void requestAccessInfoAsynchronous(Context context, HmsListener hmsListener) {
        // Returns at once, and the token and uniqueId arrive later through hmsListener, so callers
        // must not expect them when this method returns.
        HmsProxyFactory.getHmsDelegateProxy().requestAccessInfoAsynchronous(context, hmsListener);
    }

    /**
     * 检查当前登录状态.
     *
     * @param context 上下文.
     * @return 是否登录.
     */
    public boolean getLoginStatus(Context context) {
        return HmsProxyFactory.getHmsDelegateProxy().getLoginStatus(context);
    }

    /**
     * Delays creating the instance until the first getInstance call.
     */
    private static class SingletonHolder {
        private static final InternalHmsDelegateUtil INSTANCE = new InternalHmsDelegateUtil();
    }
}

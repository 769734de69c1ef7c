package com.huawei.draleria.account;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.huawei.draleria.R;
import com.huawei.draleria.base.entity.AuthAccountInfo;

import app.util3.DraleRiaLog;

import proxy.CommonFeatureProxy;

/**
 * 华为帐号视图控制器：点击帐号视图登录，登录后帐号名作为视图的描述
 */
public class HwAccountViewController implements IHwAccountViewController, ICallLoginListener {
    private static final String TAG = "HwAccountViewController ";

    private final Activity activity;
    private final View accountView;
    private BroadcastReceiver accountChangeReceiver;

    HwAccountViewController(Activity activity, View rootView) {
        this.activity = activity;
        accountView = rootView.findViewById(R.id.account_id);
        if (accountView != null) {
            accountView.setOnClickListener(view -> CommonFeatureProxy.getInstance().loginAccount(activity));
        }
    }

    @Override
    public void silentLoginAccount() {
        CommonFeatureProxy.getInstance().silentLoginAccount(activity, this);
    }

    @Override
    public void registerAccountChangeReciver() {
        if (accountChangeReceiver != null) {
            return;
        }
        // A sign-in or sign-out elsewhere is picked up by logging in silently again.
        accountChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DraleRiaLog.info(TAG, "account changed");
                silentLoginAccount();
            }
        };
        activity.registerReceiver(accountChangeReceiver,
                new IntentFilter(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION), Context.RECEIVER_EXPORTED);
    }

    @Override
    public void unRegisterAccountChangeReceiver() {
        if (accountChangeReceiver == null) {
            return;
        }
        activity.unregisterReceiver(accountChangeReceiver);
        accountChangeReceiver = null;
    }

    @Override
    public void checkIsLoginSuccess(int requestCode, Intent data) {
        CommonFeatureProxy.getInstance().checkLoginSuccess(data, requestCode, this);
    }

    @Override
    public void onCallLoginSuc(AuthAccountInfo account) {
        DraleRiaLog.info(TAG, "login success");
        if (accountView != null && account != null) {
            accountView.setContentDescription(account.getName());
        }
    }

    @Override
    public void onCallLoginFail(int errorCode) {
        DraleRiaLog.warn(TAG, "login fail: " + errorCode);
        if (accountView != null) {
            accountView.setContentDescription(null);
        }
    }
}

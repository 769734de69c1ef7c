/*
 * Wraps the HMS account sign-in service as a lazily created singleton. `initService`,
 * `loginAccount` and `silentLoginAccount` each build their own auth params and overwrite the
 * shared `service` field, so `cancelAuthorization` and `signOut` act on whichever service was
 * created last, and only warn if none exists yet. The interactive flows launch a sign-in screen,
 * whose returned Intent is parsed by `checkLoginResult`. The silent flow reports through task
 * listeners. Every successful result is copied into the single shared `accountInfo` object, which
 * listeners receive and `getAccountInfo` returns; failures reach listeners as code -9999.
 */
package app.account;

import android.app.Activity;
import android.content.Intent;

import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.entity.AuthAccountInfo;
import com.huawei.draleria.account.ICallLoginListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.framework.common.NetworkUtil;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

/**
 * 账号管理
 */
public class AccountManager {
    /**
     * Tag passed as the first argument of every log call in this class.
     */
    private static final String ACCOUNT_NAME = "--module_account AccountMgr ";

    private static AccountManager instance;
    /**
     * Null until one of the three sign-in methods runs; each later sign-in replaces it.
     */
    private AccountAuthService service;
    /**
     * One object updated in place by `updateAccountInfo`, so every caller holding it sees the
     * values of the most recent successful login.
     */
    private AuthAccountInfo accountInfo = new AuthAccountInfo();

    private AccountManager() {

    }

    /**
     * 获取帐号管理对象
     *
     * @return 帐号管理对象
     */
    public static synchronized AccountManager getInstance() {
        // The method is synchronized, so concurrent first calls cannot create two managers.
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * 初始化服务
     */
    public void initService() {
        // Requests authorization code, access token and UID; `loginAccount` asks only for the
        // code, and `silentLoginAccount` also adds the ID token.
        AccountAuthParams authParams =
                new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM).setAuthorizationCode()
                        .setAccessToken()
                        .setUid()
                        .createParams();
        service = AccountAuthManager.getService(AppContext.getAppContext(), authParams);
        // Starts the sign-in screen from the application context rather than from an Activity.
        ComponentUtils2.startActivitySafely(AppContext.getAppContext(), service.getSignInIntent());
    }

    public void loginAccount(Activity mActivity) {
        // A null activity or missing network only logs a warning; no listener exists here to
        // notify.
        if (mActivity == null) {
            DraleRiaLog.warn(ACCOUNT_NAME, "loginAccount, activity is null");
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(mActivity)) {
            DraleRiaLog.warn(ACCOUNT_NAME, "loginAccount, no network");
            return;
        }
        AccountAuthParams authParams =
                new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM).setAuthorizationCode()
                        .createParams();
        service = AccountAuthManager.getService(mActivity, authParams);
        // The screen's result comes back as an Intent that `checkLoginResult` parses.
        ComponentUtils2.startActivitySafely(mActivity, service.getSignInIntent());
    }

    /**
     * 取消授权
     */
    public void cancelAuthorization() {
        if (service == null) {
            DraleRiaLog.warn(ACCOUNT_NAME, "The login service is null.");
            return;
        }
        // The outcome is only logged through `logAuthorizationResult`; no caller is told.
        service.cancelAuthorization().addOnCompleteListener(task -> logAuthorizationResult(task));
    }

    /**
     * 退出登录
     */
    public void signOut() {
        if (service == null) {
            DraleRiaLog.warn(ACCOUNT_NAME, "The login service is null.");
            return;
        }
        // Completion is only logged, whatever the task's outcome.
        service.signOut().addOnCompleteListener(task -> onSignOutComplete(task));
    }

    private static void onSignOutComplete(Task<Void> task) {
        DraleRiaLog.info(ACCOUNT_NAME,"signOut complete");
    }

    /**
     * 免登输入
     */
    public void silentLoginAccount(Activity mActivity, ICallLoginListener callLoginListener) {
        // Unlike `loginAccount`, there is no network check; an offline attempt surfaces through
        // the failure listener.
        if (mActivity == null || callLoginListener == null) {
            DraleRiaLog.warn(ACCOUNT_NAME, "silentLoginAccount, activity or callLoginListener is null");
            return;
        }
        AccountAuthParams authParams =
                new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM).setAuthorizationCode()
                        .setAccessToken()
                        .setIdToken()
                        .setUid()
                        .createParams();
        service = AccountAuthManager.getService(mActivity, authParams);
        // Asynchronous: the result arrives through the success or failure listener registered
        // below, not as a return value.
        Task<AuthAccount> task = service.silentSignIn();
        task.addOnSuccessListener(authAccount -> handleSilentLoginResult(callLoginListener, authAccount));
        task.addOnFailureListener(e -> handleSilentLoginFailure(callLoginListener, e));
    }

    /**
     * 校验帐号登录结果
     *
     * @param data           登录返回intent
     * @param requestCode    返回码
     * @param loginListener 登录监听
     */
    public void checkLoginResult(Intent data, int requestCode, ICallLoginListener loginListener) {
        // Returns without calling the listener, so the caller gets no callback on null input.
        if (data == null || loginListener == null) {
            DraleRiaLog.warn(ACCOUNT_NAME, "checkIsLoginSuccess, data or callLoginListener is null");
            return;
        }
        // Only request code 8888 is parsed; any other code returns with no callback.
        switch (requestCode) {
            case 8888:
                Task<AuthAccount> task = AccountAuthManager.parseAuthResultFromIntent(data);
                if (task.isSuccessful()) {
                    AuthAccount authAccount = task.getResult();
                    DraleRiaLog.info(ACCOUNT_NAME, "login success");
                    updateAccountInfo(authAccount);
                    loginListener.onCallLoginSuc(accountInfo);
                } else {
                    // Only `ApiException` failures are logged, but the listener gets -9999 for
                    // every failure.
                    if (task.getException() instanceof ApiException) {
                        DraleRiaLog.error(ACCOUNT_NAME, "checkIsLoginSuccess : sign in failed.");
                    }
                    loginListener.onCallLoginFail(-9999);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取帐号信息
     *
     * @return 帐号信息对象
     */
    public AuthAccountInfo getAccountInfo() {
        return accountInfo;
    }

    /**
     * A non-ApiException failure produces no log line at all.
     */
    private static void logAuthorizationResult(Task<Void> task) {
        if (task.isSuccessful()) {
            DraleRiaLog.info(ACCOUNT_NAME, "onSuccess: ");
            return;
        }
        Exception exception = task.getException();
        if (exception instanceof ApiException) {
            int statusCode = ((ApiException) exception).getStatusCode();
            DraleRiaLog.info(ACCOUNT_NAME, "onFailure: " + statusCode);
        }
    }

    private void handleSilentLoginResult(ICallLoginListener callLoginListener, AuthAccount authAccount) {
        // A successful task with a null account is still reported as failure -9999.
        if (authAccount == null) {
            DraleRiaLog.info(ACCOUNT_NAME, "silentLoginAccount : login filed, account is null");
            callLoginListener.onCallLoginFail(-9999);
            return;
        }
        DraleRiaLog.info(ACCOUNT_NAME, "silentLoginAccount : login success");
        updateAccountInfo(authAccount);
        callLoginListener.onCallLoginSuc(accountInfo);
    }

    private static void handleSilentLoginFailure(ICallLoginListener callLoginListener, Exception e) {
        // Only `ApiException` failures reach the listener; other exception types leave it
        // uncalled.
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            DraleRiaLog.info(ACCOUNT_NAME, "sign failed status:" + apiException.getStatusCode());
            callLoginListener.onCallLoginFail(-9999);
        }
    }

    /**
     * Overwrites name, avatar, UID and token from the new account, replacing the values of any
     * earlier login.
     */
    private void updateAccountInfo(AuthAccount authAccount) {
        accountInfo.semName(authAccount.getDisplayName());
        accountInfo.setAvatarUri(authAccount.getAvatarUriString());
        accountInfo.setUid(authAccount.getUid());
        accountInfo.setAccessToken(authAccount.getAccessToken());
    }
}

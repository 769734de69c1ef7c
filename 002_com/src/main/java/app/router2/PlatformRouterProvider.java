/*
 * Exposes shared platform services to other modules through one router interface: connection
 * state, network requests and downloads, account login and sign-out, the country code, and server
 * address lookups. Connection checks go to NetworkUtil2, the mobile data switch and transfers go
 * to NetworkManager, and login, sign-out and account info go to AccountManager. The country code
 * comes from CountryInfoManager, and the GRS HTML and server URLs come from GrsProvider.
 */
package app.router2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.didi.drouter.annotation.Service;
import com.huawei.draleria.base.entity.AuthAccountInfo;
import com.huawei.draleria.base.entity.NetworkRequestInfo;
import com.huawei.draleria.account.ICallLoginListener;
import com.huawei.hicar.config.cloud.network.NetworkListener;
import com.huawei.draleria.base.router.ICommonPlatformRouterProvider;
import com.huawei.draleria.base.router.INoProguard;

import app.account.AccountManager;
import app.network.NetworkManager;
import app.region.CountryInfoManager;
import app.region.GrsProvider;
import app.util3.NetworkUtil2;

import java.io.File;

/**
 * 平台服务提供接口
 *
 */
@Service(function = ICommonPlatformRouterProvider.class)
public class PlatformRouterProvider implements ICommonPlatformRouterProvider, INoProguard {
    /**
     * Registered with FentaVia as the ICommonPlatformRouterProvider, so callers reach it only
     * through that interface. Each method forwards to an app singleton and adds no checks of its
     * own, so null arguments are handled however the target handles them.
     */
    @Override
    public boolean isNetworkAvailable(Context context) {
        // Unlike isMobileNetTurnOn, the three connection checks here read NetworkUtil2 directly.
        return NetworkUtil2.isNetworkConnected(context);
    }

    @Override
    public boolean isWifiConnected(Context context) {
        return NetworkUtil2.isWifiConnected(context);
    }

    @Override
    public boolean isMobileNetWork(Context context) {
        return NetworkUtil2.isMobileNetwork(context);
    }

    @Override
    public boolean isMobileNetTurnOn(Context context) {
        // Reads NetworkManager's isMobileNetOpen rather than NetworkUtil2, so its answer can
        // differ from isMobileNetWork.
        return NetworkManager.getInstance().isMobileNetOpen(context);
    }

    @Override
    public void sendPostEnqueue(Context context, NetworkRequestInfo requestInfo, NetworkListener networkListener) {
        // Forwards to NetworkManager.request, and the outcome reaches the caller through
        // networkListener.
        NetworkManager.getInstance().request(context, requestInfo, networkListener);
    }

    @Override
    public void startDownload(Context context, String url, File file, NetworkListener networkListener) {
        // The url and target file are passed as given, and progress and results go through
        // networkListener.
        NetworkManager.getInstance().download(context, url, file, networkListener);
    }
    @Override
    public void checkIsLoginSuccess(Intent data, int resultCode, ICallLoginListener loginListener) {
        // Hands the returned Intent and result code to AccountManager, which answers through
        // loginListener.
        AccountManager.getInstance().checkLoginResult(data, resultCode, loginListener);
    }

    @Override
    public void jumpToMemberCenter() {
        // Only AccountManager.initService runs here; no screen is started by this method.
        AccountManager.getInstance().initService();
    }

    @Override
    public String getCountryCode() {
        return CountryInfoManager.getInstance().getCountryCode();
    }

    @Override
    public void cancelAuthorization() {
        AccountManager.getInstance().cancelAuthorization();
    }

    @Override
    public void loginAccount(Activity activity) {
        AccountManager.getInstance().loginAccount(activity);
    }

    @Override
    public void signOut() {
        AccountManager.getInstance().signOut();
    }

    @Override
    public AuthAccountInfo getAccountInfo() {
        return AccountManager.getInstance().getAccountInfo();
    }

    @Override
    public void silentLoginAccount(Activity activity, ICallLoginListener callLoginListener) {
        // Unlike loginAccount, this variant reports its outcome through callLoginListener.
        AccountManager.getInstance().silentLoginAccount(activity, callLoginListener);
    }

    @Override
    public String getGrsHtml(String category) {
        return GrsProvider.getInstance().resolveGrsHtml(category);
    }

    @Override
    public String getServerUrl(String serviceName, String grsEnvironment, String countryCode) {
        // The three strings go to GrsProvider in the same order, unchanged.
        return GrsProvider.getInstance().getServerUrl(serviceName, grsEnvironment, countryCode);
    }
}

package com.huawei.draleria.base.router;

import android.os.Bundle;

import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.base.entity.CardTypeEnum;
import com.huawei.draleria.base.entity.JobTaskData;

/**
 * ILauncherRouterProvider: what the router hands out for this feature; LauncherRouterProviderImpl implements it.
 *
 */
public interface ILauncherRouterProvider {
    String getSpecificShowDrasaFen(CardTypeEnum cardType);

    void changeViewPage(int viewPage);

    void createDrasaFen(int cardType, String packageName, Bundle bundle);

    int getCurrentViewPageNum();

    boolean isDrasaFenShow(String packageName);

    boolean isShowCruiseExitButton();

    boolean isUseNewLauncher();

    void removeNavigationRemoteCards();

    void removeDrasaFen(int cardType, String packageName);

    void thirdAppControllerCallBack( String packageName, Bundle bundle, String controlType, JobTaskData jobTaskData, ThirdPermissionEnum permissionEnum);

    void updateDrasaFen(int cardType, String packageName, Bundle bundle);
}

/*
 * Base for one entry of the card manager list: each subclass gives a package name, title,
 * description and icon resources, whether it is shown, and a report type. getNewCardView builds
 * the row view bound to this client. The row calls onCardChecked whenever its switch flips, and
 * onCardChecked stores the enabled state, tells the package it started or stopped, and reports the
 * change.
 */
package com.huawei.draleria.settings.carsetting.cardmanager;

import app.broadcast.BroadcastUtil;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.hicar.common.report.helper.SettingReportHelper;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.util.ThirdAppControllerUtil;

import app.display6.CarDisplayUtils;

import app.cardsettings.CardSettingsManager;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.hicar.launcher.util.ThirdAppConnectorStore;

public abstract class AbstractCardDataClient {
    private static final String TAG = "AbstractCardDataClient ";
    /**
     * Hook that CardManagerSettingActivity calls on every registered client before checking
     * isEnable; the default does nothing.
     */
    public void init(CardManagerSettingActivity cardManagerSettingActivity) {
    }

    public abstract String getPackageName();

    public abstract int getTitleId();

    public abstract int getContentId();

    public abstract int getDrawableId();

    public abstract boolean isEnable();

    public abstract SettingReportHelper.SettingCardTypeEnum getClientType();

    /**
     * Uses the car display context when one exists, otherwise the application context, and builds
     * a new view on every call.
     */
    public BaseCardItemView getNewCardView() {
        Context preContext = CarDisplayUtils.getCarDisplayContext()
                .orElseGet(CarApplication::getAppContext);
        return new BaseCardItemView(preContext, this);
    }

    /**
     * An empty package name returns with nothing stored, sent or reported. The enabled state is
     * saved before the package is notified.
     */
    public void onCardChecked(boolean checked) {
        String packageName = getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        // card settings
        CardSettingsManager.getInstance().setEnabled(packageName, checked);
        Context appContext = CarApplication.getAppContext();
        // Enabling sends the started broadcast and a callback carrying car info. Disabling sends
        // the stopped broadcast with an empty bundle, drops the package's stored connector and
        // removes all of its cards.
        if (checked) {
            BroadcastUtil.sendDraleRiaStartedForPackage(appContext, packageName);
            ThirdAppControllerUtil.callBack(packageName, CommonUtil.getCarInfoBundle(),
                    "DraleRiaStarted");
        } else {
            BroadcastUtil.sendDraleRiaStoppedForPackage(appContext, packageName);
            ThirdAppControllerUtil.callBack(packageName, new Bundle(),
                    "DraleRiaStopped");
            ThirdAppConnectorStore.removeConnector(packageName);
            CardDataCenter.getInstance().removeAllCardsOfPkg(packageName);
        }

        // Reported for both states, after the notifications.
        SettingReportHelper.reportSettingCard(getClientType(), checked);
    }
}

/*
 * Describes one card for the settings card manager: its report type, the package it targets, and
 * the string and drawable resources to show. The card counts as enabled only while that package is
 * installed.
 */
package app.card.ddpai;

import com.huawei.draleria.R;
import com.huawei.hicar.common.report.helper.SettingReportHelper;
import com.huawei.draleria.settings.carsetting.cardmanager.AbstractCardDataClient;

import app.util3.PackageNameUtil;

public class DdpaiCardDataClient extends AbstractCardDataClient {
    @Override
    public SettingReportHelper.SettingCardTypeEnum getClientType() {
        return SettingReportHelper.SettingCardTypeEnum.DDPAI;
    }

    @Override
    public String getPackageName() {
        return "com.vyou.vcameraclient";
    }

    @Override
    public int getContentId() {
        return R.string.ddpai_card_data_client_string;
    }

    @Override
    public int getTitleId() {
        return R.string.ddpai_card_data_client_string_2;
    }

    @Override
    public int getDrawableId() {
        return R.drawable.drawable_ddpai_card_data_client_1401;
    }

    @Override
    public boolean isEnable() {
        // Checked on every call rather than cached, so the result follows installs and removals of
        // the package.
        return PackageNameUtil.isPackageInstalled(getPackageName());
    }
}

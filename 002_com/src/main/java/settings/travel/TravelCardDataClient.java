/*
 * Settings entry for the travel card: it supplies a fixed package name plus title, description and
 * icon resources, and always reports itself as enabled. Toggling the entry stores the choice in
 * CardSettingsManager, then starts or tears down the travel card, and finally reports the change
 * under the TRAVEL card type.
 */
package settings.travel;

import android.text.TextUtils;

import com.huawei.draleria.deviceai.R;
import com.huawei.hicar.common.report.helper.SettingReportHelper;
import com.huawei.draleria.settings.carsetting.cardmanager.AbstractCardDataClient;

import app.cardsettings.CardSettingsManager;
import travel.client.TravelClientCardMgr;

/**
 * 出行卡片数据
 */
public class TravelCardDataClient extends AbstractCardDataClient {
    @Override
    public String getPackageName() {
        return "com.huawei.draleria.travel";
    }

    @Override
    public int getContentId() {
        return R.string.settings_travel_description;
    }

    @Override
    public int getTitleId() {
        return R.string.settings_travel_title;
    }

    @Override
    public int getDrawableId() {
        return R.drawable.settings_travel_icon;
    }

    @Override
    public boolean isEnable() {
        return true;
    }

    @Override
    public void onCardChecked(boolean isChecked) {
        // The package name is a constant here, so this empty check only matters if a subclass
        // overrides getPackageName.
        String packageName = getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        CardSettingsManager.getInstance().setEnabled(packageName, isChecked);
        if (isChecked) {
            // Enabling initializes the travel card manager; disabling removes the card first and
            // then releases the manager, in that order.
            TravelClientCardMgr.getInstance().init();
        } else {
            TravelClientCardMgr.getInstance().removeCard();
            TravelClientCardMgr.release();
        }
        SettingReportHelper.SettingCardTypeEnum cardName = getClientType();
        // The report is sent for both on and off, after the card state has changed.
        SettingReportHelper.reportSettingCard(cardName, isChecked);
    }

    @Override
    public SettingReportHelper.SettingCardTypeEnum getClientType() {
        return SettingReportHelper.SettingCardTypeEnum.TRAVEL;
    }
}

/*
 * A confirmation dialog whose content is three string resources packed into a RangeConfig; its
 * positive button reports a card type and then calls MobileAppUtils.startDraleRiaMarket.
 */
package com.huawei.draleria.client.control.park;

import com.huawei.draleria.R;
import com.huawei.draleria.common.dialog.mobile.BaseDialogActivity;
import com.huawei.draleria.common.report.helper.CardOperationReporterHelper;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import app.util3.IntentWrapperUtils;

import mobile.app.MobileAppUtils;

import config.range.RangeConfig;

import java.util.Optional;

/**
 * 引导至应用市场
 *
 */

public class GuidMarketDialogActivity extends BaseDialogActivity {
    @Override
    protected Optional<RangeConfig> getDialogInfo() {
        RangeConfig.Builder builder = new RangeConfig.Builder();
        return Optional.ofNullable(builder.setEndValue(R.string.draleria_market)
                .setSpeed(R.string.sp3_park_go_to_appgallery)
                .setStepSize(R.string.draleria_download).build());
    }

    @Override
    protected void onPositiveButtonClick() {
        // The card type comes from the launching intent's GUIDE_HW_MARKET_CARD_TYPE_KEY extra and
        // falls back to the PARK card type value when absent; it is reported before the market
        // call.
        int cardType = IntentWrapperUtils.getIntExtra(getIntent(),
                "GUIDE_HW_MARKET_CARD_TYPE_KEY", ConstantUtils.CardType.PARK.getValue());
        CardOperationReporterHelper.reportCardType(cardType);
        MobileAppUtils.startDraleRiaMarket();
    }
}

/*
 * Manages a recommend-download business card on the drive page. createCardData describes the card,
 * and onCreate builds it only on a first create when a download is needed. A string event tells
 * the card to delete itself, and the registration made in onCreate is undone in onDestroy.
 */
package card.client;

import android.text.TextUtils;

import com.huawei.draleria.client.control.BaseCardClient;
import com.huawei.draleria.client.view.CardLayoutUtils;
import com.huawei.draleria.mobile.utils.ConstantUtils.CardType;
import com.huawei.draleria.mobile.utils.ConstantUtils.PageType;

import app.util3.DraleRiaLog;

import notification.data.CardItemData;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import recommend.download.RecommendDownloadUtils;
import com.huawei.hicar.common.CommonUtil;

/**
 * RecommendDownloadCardClient
 *
 */
public class RecommendDownloadCardClient extends BaseCardClient {
    private CommonUtil.EventRegistrar eventRegistrar = new CommonUtil.EventRegistrar();

    @Override
    protected CardItemData createCardData() {
        return new CardItemData(CardType.RECOMMEND_DOWNLOAD_CARD.name(),
                CardType.RECOMMEND_DOWNLOAD_CARD,
                CardLayoutUtils.getLayoutIdByCardType(CardType.RECOMMEND_DOWNLOAD_CARD),
                PageType.DRIVE);
    }

    @Override
    public void onCreate() {
        // When this is not a first create, neither the card nor the event registration is made.
        if (!RecommendDownloadUtils.isFirstCreate()) {
            return;
        }
        if (RecommendDownloadUtils.isDownloadNeeded()) {
            createBusinessCard();
            eventRegistrar.register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteEvent(String messageEvent) {
        DraleRiaLog.warn("RecommendDownloadCardClient", "onDeleteEvent messageEvent:" + messageEvent);
        // Only the self-delete message removes the card, and only while card data exists; any
        // other string is just logged.
        if (TextUtils.equals("recommend.download.card.delete.self", messageEvent)
                && mCardData != null) {
            deleteBusinessCard();
        }
    }

    @Override
    public void onDestroy() {
        // Runs whether or not onCreate registered this client.
        eventRegistrar.unregister(this);
    }

    @Override
    public void createResidentCard() {
    }

}

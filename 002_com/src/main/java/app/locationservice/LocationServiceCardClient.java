/*
 * Creates the resident local-service card once LocationServiceManager reports entrance info, and
 * releases that manager on destroy. createResidentCard checks the feature switch and then
 * registers a listener. On success the listener builds the card on the main thread, posting to the
 * main handler when the callback arrives on another thread. createCardData supplies the card's
 * tag, type, layout and page type.
 */
package app.locationservice;

import android.os.Looper;

import com.huawei.draleria.client.control.BaseCardClient;
import com.huawei.hicar.client.control.locationservice.QueryEntranceInfoListener;
import com.huawei.draleria.client.view.CardLayoutUtils;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import app.thread.TaskExecutor;

import app.util3.DraleRiaLog;

import notification.data.CardItemData;

/**
 * 本地生服卡片client
 */
public class LocationServiceCardClient extends BaseCardClient {
    private static final String TAG = "LocationServiceClient ";

    @Override
    public void createResidentCard() {
        // Calling getInstance() here already creates the manager singleton, even when the feature
        // turns out to be disabled.
        if (!LocationServiceManager.getInstance().isServiceEnabled()) {
            return;
        }
        LocationServiceManager.getInstance().requestEntranceInfo(new QueryEntranceInfoListener() {
            @Override
            public void onSuccess() {
                DraleRiaLog.debug(TAG, "onSuccess : ");
                // A non-null mCardData is taken to mean the card already exists, so a repeated
                // success report does nothing.
                if (mCardData != null) {
                    return;
                }
                // The manager delivers results from its own handler, so this call may not arrive
                // on the main thread; the card is only built directly when it does.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    createBusinessCard();
                } else {
                    TaskExecutor.getInstance().getMainHandler().post(this::createBusinessCardLater);
                }
            }

            private void createBusinessCardLater() {
                createBusinessCard();
            }

            @Override
            public void onFail(String msg) {
                DraleRiaLog.warn(TAG, "createResidentCard fail : " + msg);
            }
        });
    }

    @Override
    protected CardItemData createCardData() {
        return new CardItemData(TAG,
                ConstantUtils.CardType.LOCATION_SERVICE,
                CardLayoutUtils.getLayoutIdByCardType(ConstantUtils.CardType.LOCATION_SERVICE),
                ConstantUtils.PageType.DRIVE);
    }

    @Override
    public void onDestroy() {
        // Dropping the singleton means the next createResidentCard builds a fresh manager that
        // runs init again.
        LocationServiceManager.release();
    }
}

/*
 * Manages a recommendation card's lifecycle. It creates the card when a settings switch is on,
 * rebuilds a retained card through RecommendCardMgr, and reacts to the manager's create, update
 * and delete callbacks. cardCreated records whether this client made the business card, so a
 * delete only runs after a create. Card creation runs on the main thread, posted through
 * TaskExecutor's main handler when a callback arrives on another thread. Updates are signalled by
 * posting a fixed string on the default EventBus.
 */
package app.recommendcard;

import android.os.Looper;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.client.control.BaseCardClient;
import com.huawei.draleria.client.control.recommend.QueryRecommendImageListener;
import com.huawei.draleria.client.view.CardLayoutUtils;
import com.huawei.hicar.common.hag.RecommendCardMgr;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import notification.data.CardItemData;

import org.greenrobot.eventbus.EventBus;

public class RecommendCardClient extends BaseCardClient implements RecommendCardMgr.RecommendCardCallBack {
    private static final String TAG = "--module_RecommendService Client ";
    /**
     * Set by createBusinessCard and cleared by deleteBusinessCard; onResume reads it to choose
     * between rebuilding and checking the card.
     */
    private boolean cardCreated;

    @Override // com.huawei.draleria.client.control.BaseCardClient
    public void onDestroy() {
        // Both onDestroy and onStop unregister, and onResume registers again.
        RecommendCardMgr.removeCallback(this);
    }

    @Override // com.huawei.draleria.client.control.BaseCardClient
    public void onStop() {
        RecommendCardMgr.removeCallback(this);
    }

    @Override
    public void onCreate() {
    }

    @Override // com.huawei.draleria.client.control.BaseCardClient
    protected CardItemData createCardData() {
        return new CardItemData(TAG, ConstantUtils.CardType.RECOMMEND_SERVICE, CardLayoutUtils.getLayoutIdByCardType(ConstantUtils.CardType.RECOMMEND_SERVICE), ConstantUtils.PageType.DRIVE);
    }

    @Override // com.huawei.draleria.client.control.BaseCardClient
    public void createResidentCard() {
        // The switch counts as on when no value is stored.
        if (DraleRiaSettings.getInstance().getBoolean(CarApplication.getAppContext().getString(R.string.recommend_settings_switch_key), true)) {
            DraleRiaLog.info(TAG, "setting switch is open.");
            // Rebuilding starts before the callback is registered.
            recreateCard();
            RecommendCardMgr.getInstance().addCallback(this);
        }
    }

    private void recreateCard() {
        // When the manager refuses, nothing is retried here until the next onResume or
        // createResidentCard.
        if (!RecommendCardMgr.getInstance().canRecreateCard()) {
            DraleRiaLog.warn(TAG, "Not satisfy recreate card condition.");
            return;
        }

        // 重建保留卡片的逻辑
        RecommendCardMgr.getInstance().restoreAndQuery(new QueryRecommendImageListener() {
            @Override
            public void onSuccess() {
                DraleRiaLog.info(TAG, "onSuccess : ");
                // markCardCreated always follows createBusinessCard on the same thread, so the
                // manager sees the card only after it exists.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    createBusinessCard();
                    RecommendCardMgr.getInstance().markCardCreated();
                } else {
                    TaskExecutor.getInstance().getMainHandler().post(() -> {
                        createBusinessCard();
                        RecommendCardMgr.getInstance().markCardCreated();
                    });
                }
            }

            @Override
            public void onFail(String errorMessage) {
                DraleRiaLog.warn(TAG, "recreateCard fail : " + errorMessage);
            }
        });
    }

    @Override // com.huawei.draleria.client.control.BaseCardClient
    protected void createBusinessCard() {
        super.createBusinessCard();
        cardCreated = true;
    }

    @Override // com.huawei.draleria.client.control.BaseCardClient
    protected void deleteBusinessCard() {
        // This guard makes repeated delete callbacks no-ops.
        if (cardCreated) {
            super.deleteBusinessCard();
            cardCreated = false;
        }
    }

    @Override // com.huawei.draleria.client.control.BaseCardClient
    public void onResume() {
        boolean switchOn = DraleRiaSettings.getInstance().getBoolean(CarApplication.getAppContext().getString(R.string.recommend_settings_switch_key), true);
        // A card built while the switch was on keeps receiving manager callbacks after the switch
        // is turned off.
        if (switchOn || this.cardCreated) {
            RecommendCardMgr.getInstance().addCallback(this);
        }

        // With the switch on and no card yet, rebuilding replaces the existence and update checks
        // below.
        if (switchOn) {
            if (!cardCreated) {
                recreateCard();
                return;
            }
        }

        // A missing card is deleted first; only an existing card is checked for updates.
        if (RecommendCardMgr.getInstance().isCardNotExist()) {
            deleteBusinessCard();
        } else if (RecommendCardMgr.getInstance().isCardUpdated()) {
            EventBus.getDefault().post("recommend.download.card.update.self");
        }
    }


    @Override
    public void onCreateRecommendCard(String cardSceneInfo) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            createBusinessCard();
        } else {
            // Unlike the rebuild path, this route does not call markCardCreated.
            TaskExecutor.getInstance().getMainHandler().post(this::createBusinessCard);
        }
    }

    @Override
    public void onUpdateRecommendCard() {
        // Posts the same event string that onResume uses for an updated card.
        EventBus.getDefault().post("recommend.download.card.update.self");
    }

    @Override
    public void onDeleteRecommendCard() {
        deleteBusinessCard();
    }
}

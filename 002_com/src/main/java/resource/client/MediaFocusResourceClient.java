/*
 * Keeps resource type 1 applied to the package of the current media focus controller. Card create
 * and update events from CardDataCenter trigger a check, but only for ongoing-media cards. The
 * package comes from the focus controller of MediaClientControllerMgr, not from the card itself.
 * Removing a card of the focused package, or its disconnect or uninstall, releases the resource.
 * focusedPackage holds the single package currently applied and is empty when none is.
 */
package resource.client;

import android.text.TextUtils;

import com.huawei.draleria.base.entity.CardTypeEnum;
import com.huawei.hicar.common.app.powerkit.client.AbstractResourceClient;
import com.huawei.draleria.externalapps.media.controller.IMediaClientControl;
import com.huawei.draleria.externalapps.media.controller.MediaClientControllerMgr;
import com.huawei.draleria.launcher.card.DrasaFenData;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.listener.DrasaFenListener;

import app.util3.DraleRiaLog;

import car.power.PowerKitManager;

/**
 * 媒体焦点资源客户端实现
 */
public class MediaFocusResourceClient extends AbstractResourceClient implements DrasaFenListener {
    private String focusedPackage = "";

    public MediaFocusResourceClient(PowerKitManager.PowerKitFacade powerKitFacade) {
        super(powerKitFacade);
    }

    @Override
    public void init() {
        CardDataCenter.getInstance().addCardListener(this);
    }

    @Override
    public void destroy() {
        CardDataCenter.getInstance().removeCardListener(this);
    }

    @Override
    public void onCreateCard(int cardType, String cardId, AbstractDrasaFenDataClient dataClient) {
        updateMediaFocus(dataClient);
    }

    @Override
    public void onUpdateCard(int cardType, AbstractDrasaFenDataClient dataClient) {
        updateMediaFocus(dataClient);
    }

    /**
     * Each null or mismatch check returns without touching focusedPackage, so only a new,
     * non-empty focused package leads to a release and an apply.
     */
    private void updateMediaFocus(AbstractDrasaFenDataClient dataClient) {
        if (dataClient == null) {
            return;
        }
        DrasaFenData cardData = dataClient.getDrasaFenData();
        if (cardData == null) {
            return;
        }
        // Card types other than ongoing media are ignored, whatever their package.
        if (!(cardData.getCardType() == CardTypeEnum.CARD_TYPE_ONGOING_MEDIA.getValue())) {
            return;
        }
        IMediaClientControl focusController = MediaClientControllerMgr.getInstance().getFocusController();
        if (focusController == null) {
            return;
        }
        String packageName = focusController.getPackageName();
        if (TextUtils.isEmpty(packageName) || TextUtils.equals(this.focusedPackage, packageName)) {
            return;
        }

        DraleRiaLog.debug("MediaFocusResourceClient ", "media card update: " + packageName);
        // The old package is released before the new one is applied; focus moving from A to B
        // releases A, applies B and records B.
        if (!TextUtils.isEmpty(this.focusedPackage)) {
            releaseResource(this.focusedPackage, 1);
        }
        applyResource(packageName, 1);
        this.focusedPackage = packageName;
    }

    @Override
    public void onRemoveCard(int cardType, String packageName) {
        releaseIfMatch(packageName);
    }

    @Override
    public void appDisconnect(String packageName, int[] cardTypes) {
        releaseIfMatch(packageName);
    }

    @Override
    public void appUninstall(String packageName) {
        releaseIfMatch(packageName);
    }

    /**
     * Only the recorded package is released, and events naming other packages are ignored.
     * onRemoveCard does not check cardType, so removing any card of the focused package releases
     * it.
     */
    private void releaseIfMatch(String packageName) {
        if (TextUtils.equals(packageName, this.focusedPackage)) {
            releaseResource(this.focusedPackage, 1);
            this.focusedPackage = "";
        }
    }
}

/*
 * Registered through DRouter under ISuperAppRouterProvider. It answers voice and float-window
 * queries by delegating each call to a singleton: mostly PhoneFloatWindowManager, plus
 * CarAndPhoneCardManager, ModeSwitchContext and QuameZoAnimationManager. It holds no state, so
 * results and effects come wholly from those managers. Two pairs of calls must be balanced by
 * callers: initQuameZoAnimation with destroyQuameZoAnimation, and initPhoneFloatWindowResource
 * with destroyPhoneFloatWindow.
 */
package com.huawei.draleria.mobile;

import com.didi.drouter.annotation.Service;
import com.huawei.draleria.base.entity.ContactShowResult;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.entity.NavigationFindResultPayload;
import com.huawei.draleria.base.router.INoProguard;
import com.huawei.draleria.base.router.ISuperAppRouterProvider;
import com.huawei.draleria.launcher.card.CarAndPhoneCardManager;
import com.huawei.draleria.mobile.voice.PhoneFloatWindowManager;
import com.huawei.draleria.mobile.voice.QuameZoAnimationManager;

import java.util.List;

import mode.ModeSwitchContext;

/**
 * Callers obtain this class by looking up the interface through DRouter, not by naming the class
 * directly.
 */
@Service(function = ISuperAppRouterProvider.class)
public class SuperAppRouterProvider implements ISuperAppRouterProvider, INoProguard {
    @Override
    public List<ContactShowResult> getViewContacts() {
        return PhoneFloatWindowManager.getInstance().getViewContacts();
    }

    @Override
    public List<NavigationFindResultPayload> getViewPlaces() {
        return PhoneFloatWindowManager.getInstance().getViewPlaces();
    }

    @Override
    public String getNaviCardPkg() {
        return CarAndPhoneCardManager.getInstance().getPackageName();
    }

    /**
     * Visibility is reported as whether the dial list can still scroll, not from the view's own
     * visibility state.
     */
    @Override
    public boolean isDialInfoViewShow() {
        return PhoneFloatWindowManager.getInstance().canScrollDialList();
    }

    @Override
    public boolean isNavInfoViewShow() {
        return PhoneFloatWindowManager.getInstance().canScrollNavList();
    }

    /**
     * Despite the name, this pages the dial list rather than freeing it.
     */
    @Override
    public void recycleDialDataList() {
        PhoneFloatWindowManager.getInstance().pageDialList();
    }

    @Override
    public void recycleNavDataList() {
        PhoneFloatWindowManager.getInstance().pageNavList();
    }

    @Override
    public ModeName getCurrentModeName() {
        return ModeSwitchContext.getInstance().getCurrentModeName();
    }

    @Override
    public void destroyQuameZoAnimation() {
        QuameZoAnimationManager.getInstance().destroy();
    }

    @Override
    public void showMultipleRoundLists(List<?> cardList) {
        PhoneFloatWindowManager.getInstance().postShowRoundLists(cardList);
    }

    @Override
    public void showAsrInfo(String asrContent) {
        PhoneFloatWindowManager.getInstance().sendAsrText(asrContent);
    }

    @Override
    public void handleTextRecognize(String message) {
        PhoneFloatWindowManager.getInstance().handleTextRecognize(message);
    }

    /**
     * Index into the full result list of the first item on the current dial page, as kept by
     * PhoneFloatWindowManager.
     */
    @Override
    public int getDialPageItemFirstIdx() {
        return PhoneFloatWindowManager.getInstance().getDialPageFirstIndex();
    }

    @Override
    public int getNavPageItemFirstIdx() {
        return PhoneFloatWindowManager.getInstance().getNavPageFirstIndex();
    }

    /**
     * Voice ball init and destroy are paired here with QuameZoAnimationManager. The float
     * window's counterpart is initPhoneFloatWindowResource.
     */
    @Override
    public void initQuameZoAnimation() {
        QuameZoAnimationManager.getInstance().init();
    }

    @Override
    public void resetVoiceState() {
        PhoneFloatWindowManager.getInstance().resetVoiceState();
    }

    @Override
    public int getItemCountInNavPage() {
        return PhoneFloatWindowManager.getInstance().getItemCountInNavPage();
    }

    @Override
    public int getItemCountInDialPage() {
        return PhoneFloatWindowManager.getInstance().getItemCountInDialPage();
    }

    @Override
    public void turnToPreviousDialPage() {
        PhoneFloatWindowManager.getInstance().showNextDialPage();
    }

    @Override
    public void turnToNextDialPage() {
        PhoneFloatWindowManager.getInstance().showPreviousDialPage();
    }

    @Override
    public void turnToNextNavPage() {
        PhoneFloatWindowManager.getInstance().showPreviousNavPage();
    }

    @Override
    public void turnToPreviousNavPage() {
        PhoneFloatWindowManager.getInstance().showNextNavPage();
    }

    /**
     * Registers the voice state listener; each call should later be matched by
     * destroyPhoneFloatWindow, which unregisters it.
     */
    @Override
    public void initPhoneFloatWindowResource() {
        PhoneFloatWindowManager.getInstance().registerVoiceStateListener();
    }

    @Override
    public void destroyPhoneFloatWindow() {
        PhoneFloatWindowManager.getInstance().unregisterVoiceStateListener();
    }
}

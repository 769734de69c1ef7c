/*
 * Turns a launch Intent into a remote animation runner. It reads the "animType" extra as an
 * AnimType ordinal and the "animPkgName" extra. It picks a BaseLeashAnimCreator, looking up the
 * icon, card or dock view where the type needs one, and wraps that creator with the package name
 * in a DraleRiaRemoteAnimationRunner. A null intent, an unmapped type or a missing view gives an
 * empty Optional.
 */
package com.huawei.draleria.common.anim.leashanim;

import android.content.Intent;
import android.view.View;

import com.huawei.draleria.common.anim.animinterface.LaunchMode;
import com.huawei.draleria.common.anim.AnimManager;
import com.huawei.draleria.systemui.dock.AbsCarNavigationBarView;
import com.huawei.hicar.systemui.dock.CarDockBarManager;

import app.anim2.DraleRiaRemoteAnimationRunner;
import app.util3.DraleRiaLog;

import java.util.Optional;

/**
 * leash anim creator factory
 */
public class LeashAnimFactory {

    /**
     * anim type
     */
    public enum AnimType {
        /**
         * 未知动画
         */
        UNKNOWN,

        /**
         * 默认动画（由AbsAnimCreator执行）
         */
        DEFAULT,

        /**
         * 图标打开类型动画，图标打开->应用（带Offset + Launcher视图补位）
         */
        ICON_OPEN,

        /**
         * 图标关闭类型动画，应用->图标（带Launcher视图补位）
         */
        ICON_CLOSE,

        /**
         * 卡片打开类型动画，卡片打开->应用（带Launcher视图补位）
         */
        CARD_OPEN,

        /**
         * 卡片关闭类型动画，应用->卡片（带Launcher视图补位）
         */
        CARD_CLOSE,

        /**
         * 页面切换打开类型动画，切Launcher -> 切到其他页面（带Launcher视图补位）
         */
        PAGE_SWITCH_OPEN,

        /**
         * 页面切换关闭类型动画，切到其他页面（带Launcher视图补位）-> Launcher
         */
        PAGE_SWITCH_CLOSE,

        /**
         * 两个页面切换动画，例如一个页面切页面（不带Launcher视图补位）
         */
        TWO_PAGE_SWITCH,

        /**
         * 内部activity返回动画，activity1 -> activity2
         */
        INNER_ACTIVITY_BACK,

        /**
         * dock bar 打开动画
         */
        DOCK_OPEN,
    }

    /**
     * The card view is looked up in AnimManager by package name. Without it there is no rect to
     * animate from, so no creator is made.
     */
    private static Optional<BaseLeashAnimCreator> createCardAnim(String animPkgName,
            boolean isOpening) {
        AnimManager animManager = AnimManager.getInstance();
        Optional<View> animViewOptional = animManager.getAnimView(LaunchMode.CARD, animPkgName);
        View animView = animViewOptional.orElse(null);
        if (animView == null) {
            DraleRiaLog.warn("LeashAnimFactory ", "not find cardView, when createCardAnim");
            return Optional.empty();
        }
        return Optional.of(new CardLeashAnimCreator(animView, isOpening));
    }

    /**
     * Dock views come from the navigation bar, picked by the "dockApp" extra, which defaults to 0.
     */
    private static Optional<BaseLeashAnimCreator> createDockAnim(Intent intent, boolean isOpening) {
        AbsCarNavigationBarView navigationBarView =
                CarDockBarManager.getInstance().getNavigationBarView().orElse(null);
        if (navigationBarView == null) {
            DraleRiaLog.warn("LeashAnimFactory ", "not found navi bar.");
            return Optional.empty();
        }
        Optional<View> animViewOptional =
                navigationBarView.getAnimView(intent.getIntExtra("dockApp", 0));
        if (!animViewOptional.isPresent()) {
            DraleRiaLog.warn("LeashAnimFactory ", "in dock not found anim view");
            return Optional.empty();
        }
        // DOCK_TYPE makes IconLeashAnimCreator use this view itself as the icon.
        return Optional.of(new IconLeashAnimCreator(animViewOptional.get(), isOpening,
                IconLeashAnimCreator.DOCK_TYPE));
    }

    private static Optional<BaseLeashAnimCreator> createIconAnim(String animPkgName,
            boolean isOpening) {
        AnimManager animManager = AnimManager.getInstance();
        Optional<View> animViewOptional = animManager.getAnimView(LaunchMode.ICON, animPkgName);
        View animView = animViewOptional.orElse(null);
        if (animView == null) {
            DraleRiaLog.warn("LeashAnimFactory ", "not find iconView, when createIconAnim");
            return Optional.empty();
        }
        // LAUNCHER_TYPE makes IconLeashAnimCreator look up the child icon and title inside this
        // view.
        return Optional.of(new IconLeashAnimCreator(animView, isOpening,
                IconLeashAnimCreator.LAUNCHER_TYPE));
    }

    /**
     * 通过intent创建leash动画
     * @param intent 启动intent
     * @return 创建的leash runner
     */
    public static Optional<DraleRiaRemoteAnimationRunner> createAnim(Intent intent) {
        if (intent == null) {
            return Optional.empty();
        }
        // A missing extra defaults to UNKNOWN, which has ordinal 0. The value is an enum ordinal,
        // so reordering AnimType changes what senders mean; for example, 2 is ICON_OPEN.
        int intType = intent.getIntExtra("animType", AnimType.UNKNOWN.ordinal());
        // The extra is removed, so a second call with the same intent reads the default UNKNOWN
        // and yields empty.
        intent.removeExtra("animType");
        AnimType type = toAnimType(intType);
        // The package name may be null. It is passed on to the view lookups and the runner
        // unchanged.
        String animPkgName = intent.getStringExtra("animPkgName");
        // The creator is wrapped only when one was made.
        return createAnimCreator(type, animPkgName, intent).map(
                (creator) -> wrapAnimCreator(animPkgName, creator));
    }

    private static Optional<BaseLeashAnimCreator> createAnimCreator(AnimType type, String animPkgName,
            Intent intent) {
        switch (type) {
            case ICON_OPEN:
                return createIconAnim(animPkgName, true);
            case ICON_CLOSE:
                return createIconAnim(animPkgName, false);
            case CARD_OPEN:
                return createCardAnim(animPkgName, true);
            case CARD_CLOSE:
                return createCardAnim(animPkgName, false);
            case PAGE_SWITCH_OPEN:
                return Optional.of(new PageSwitchAnimCreator(true));
            case PAGE_SWITCH_CLOSE:
                return Optional.of(new PageSwitchAnimCreator(false));
            case TWO_PAGE_SWITCH:
                return Optional.of(new TwoLeashSwitchAnimCreator());
            case INNER_ACTIVITY_BACK:
                return Optional.of(new ActivityBackLeashAnimCreator());
            case DOCK_OPEN:
                return createDockAnim(intent, true);
            // UNKNOWN and DEFAULT fall through here, along with any other unlisted type, and yield
            // empty with a warning.
            default:
        }
        DraleRiaLog.warn("LeashAnimFactory ", "in leashAnim factor, unknown anim type: " + type);
        return Optional.empty();
    }

    /**
     * This is a linear match on ordinal. A value outside 0 to 10, such as -1 or 11, maps to
     * UNKNOWN.
     */
    private static AnimType toAnimType(int type) {
        for (AnimType animType : AnimType.values()) {
            if (animType.ordinal() == type) {
                return animType;
            }
        }
        return AnimType.UNKNOWN;
    }

    private static DraleRiaRemoteAnimationRunner wrapAnimCreator(String pkg,
            BaseLeashAnimCreator creator) {
        return new DraleRiaRemoteAnimationRunner(creator, pkg);
    }
}

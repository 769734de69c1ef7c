package com.huawei.draleria.launcher.launchercomponent.factory;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import androidx.annotation.NonNull;

import app.display.DisplayInfo;
import app.display6.CarDisplayUtils;
import app.launcher.factory.LauncherComponentFactory;
import app.util3.DraleRiaLog;

import com.huawei.draleria.launcher.launchercomponent.ILauncherComponent;

import java.util.List;
import java.util.Optional;

/**
 * 创建 launcher component 的工厂类
 */
public interface IComponentFactory {
    String TAG = "IComponentFactory ";

    // 旧版 launcher component 创建
    int OLD_LAYOUT = 0;

    // 新版布局组件创建
    int NEW_LAYOUT = 1;

    // 每次创建 component 的个数
    int COMPONENT_SIZE = 2;

    /**
     * 工厂模式创建不同 {@link ILauncherComponent} 组件
     *
     * @return  {@link ILauncherComponent} 容器
     */
    List<ILauncherComponent> createComponents();

    /**
     * 获取对应的 {@link IComponentFactory} 实例
     * @param context context
     * @param type 类型
     * @param rootView root view
     * @return 具体的工厂实例，无显示器或类型未知时为 null
     */
    static IComponentFactory getFactory(@NonNull Context context, int type, View rootView) {
        // Without a car display there are no metrics to size components with, so null is returned
        // before any factory is built. Callers must handle null.
        Optional<Display> display = CarDisplayUtils.getCarDisplay();
        if (!display.isPresent()) {
            return null;
        }

        DisplayMetrics dm = new DisplayMetrics();
        // Real metrics give the full pixel size and density of the car display, and every
        // component the factory creates is sized from them.
        display.get().getRealMetrics(dm);
        DraleRiaLog.debug(TAG, "dm.widthPixels: " + dm.widthPixels + " dm.heightPixels: " + dm.heightPixels
                + " dm.density: " + dm.density);
        DisplayInfo screenMetrics = new DisplayInfo(dm.widthPixels, dm.heightPixels, dm.density);

        // Any type other than OLD_LAYOUT or NEW_LAYOUT also yields null.
        switch (type) {
            case OLD_LAYOUT:
                return new LauncherComponentFactory(context, screenMetrics, rootView);
            case NEW_LAYOUT:
                return new NewLayoutComponentFactory(context, screenMetrics, rootView);
            default:
                return null;
        }
    }
}

/*
 * Supplies the launcher components for the new layout: the constructor stores the context, screen
 * metrics and root view, and each createComponents call builds a new card component and a new icon
 * list component from them, in that order.
 */
package com.huawei.draleria.launcher.launchercomponent.factory;

import android.content.Context;
import android.view.View;

import app.display.DisplayInfo;
import app.launcher.card.IconListComponent;
import app.launcher.card.NewCardComponent;

import com.huawei.draleria.launcher.launchercomponent.ILauncherComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * 新版布局对应的工厂类
 */
public class NewLayoutComponentFactory implements IComponentFactory {
    private Context context;

    private DisplayInfo screenMetrics;

    private View rootView;

    NewLayoutComponentFactory(Context context, DisplayInfo screenMetrics, View rootView) {
        this.context = context;
        this.screenMetrics = screenMetrics;
        this.rootView = rootView;
    }

    @Override
    public List<ILauncherComponent> createComponents() {
        // Capacity is COMPONENT_SIZE, which is 2, matching the two components added below.
        List<ILauncherComponent> list = new ArrayList<>(COMPONENT_SIZE);
        list.add(new NewCardComponent(context, screenMetrics, rootView));
        list.add(new IconListComponent(context, screenMetrics, rootView));
        return list;
    }
}

/*
 * Builds the launcher's component list by giving the same context, display info and root view to
 * two card components. The constructor only stores those references. Each call to createComponents
 * makes new instances, with the old card first and the icon list second.
 */
package app.launcher.factory;

import android.content.Context;
import android.view.View;

import app.display.DisplayInfo;
import app.launcher.card.IconListComponent;
import app.launcher.card.OldCardComponent;

import com.huawei.draleria.launcher.launchercomponent.ILauncherComponent;
import com.huawei.draleria.launcher.launchercomponent.factory.IComponentFactory;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 创建启动器组件的工厂
 *
 */
public class LauncherComponentFactory implements IComponentFactory {
    private Context context;
    private DisplayInfo controller;
    private View rootView;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param controller 控制接口
     * @param rootView 视图的根
     */
    public LauncherComponentFactory(Context context, DisplayInfo controller, View rootView) {
        this.context = context;
        this.controller = controller;
        this.rootView = rootView;
    }

    @Override
    public List<ILauncherComponent> createComponents() {
        // The capacity of 2 matches the two components added below.
        List<ILauncherComponent> components = new ArrayList<>(2);
        components.add(new OldCardComponent(context, controller, rootView));
        components.add(new IconListComponent(context, controller, rootView));
        return components;
    }
}

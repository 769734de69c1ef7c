/*
 * Re-binds the whole app list to the launcher callbacks, but only after the shared launcher model
 * reports that its load has finished; before that, a run does nothing.
 */
package com.huawei.draleria.launcher.app.model;

import com.huawei.draleria.launcher.LauncherModel;
import com.huawei.draleria.launcher.app.LauncherAppState;

public class AppsBindTask extends LoaderTask {
    /**
     * 构造函数
     *
     * @param app 启动器ui上下文
     * @param model 所有app集合
     * @param results 加载结果回调
     */
    public AppsBindTask(LauncherAppState app, AllAppsList model, LoaderResults results) {
        super(app, model, results);
    }

    @Override
    public void run() {
        // The model comes from the singleton, not from the app passed to the constructor.
        LauncherModel model = LauncherAppState.getInstance().getModel();
        if (model == null || !model.isLoadFinished()) {
            return;
        }
        if (this.loaderResults != null) {
            this.loaderResults.bindAllApps();
        }
    }
}

/*
 * Keeps a process-wide registry of view models keyed by class name, so at most one instance per
 * class is stored. Adding a different instance of a class that is already registered calls
 * onCleared on the old one before replacing it. clearViewModels clears every entry, and all map
 * access goes through LOCK.
 */
package app.viewmodel;

import com.huawei.hicar.common.vmodel.AbstractViewModel;

import app.util3.DraleRiaLog;

import java.util.HashMap;
import java.util.Map;

/**
 * ViewModel的工厂类，单例
 *
 */
public class ViewModelFactory {
    private static final Object LOCK = new Object();
    private static ViewModelFactory instance;

    private Map<String, AbstractViewModel> viewModels;

    private ViewModelFactory() {
        viewModels = new HashMap<>(12);
    }

    /**
     * 获取ViewModelFactory实例
     *
     * @return ViewModelFactory实例
     */
    public static synchronized ViewModelFactory getInstance() {
        if (instance == null) {
            instance = new ViewModelFactory();
        }
        return instance;
    }

    /**
     * 添加ViewModel，以类名为键，替换并清理旧的实例
     *
     * @param viewModel ViewModel
     */
    public void addViewModel(AbstractViewModel viewModel) {
        if (viewModel == null) {
            DraleRiaLog.warn("ViewModelFactory ", "a null viewmodel added to the memory!");
            return;
        }
        synchronized (LOCK) {
            String key = viewModel.getClass().getName();
            AbstractViewModel old = viewModels.get(key);
            // The identity check skips re-adding the same instance, so a live view model is not
            // cleared by mistake.
            if (old != null && old != viewModel) {
                DraleRiaLog.info("ViewModelFactory ", "a old vm replaced!");
                old.onCleared();
            }
            viewModels.put(key, viewModel);
        }
    }

    /**
     * clear viewmodel
     */
    public void clearViewModels() {
        synchronized (LOCK) {
            for (AbstractViewModel viewModel : viewModels.values()) {
                viewModel.onCleared();
            }
            viewModels.clear();
        }
    }

    /**
     * The key must be the full class name as returned by getClass().getName(); a simple name finds
     * nothing and returns null.
     */
    public AbstractViewModel getViewModel(String key) {
        synchronized (LOCK) {
            return viewModels.get(key);
        }
    }
}

/*
 * Stand-in for the data binding runtime's entry point (androidx.databinding.DataBindingUtil). The
 * mappers are the app's generated DataBinderMapperImpl, found in the package of the application,
 * and the mappers it depends on.
 */
package androidx.databinding;

import android.app.ActivityThread;
import android.app.Application;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class DataBindingUtil {
    private static final String TAG = "DataBindingUtil";

    private static List<DataBinderMapper> sMappers;

    private DataBindingUtil() {
    }

    /** Returns the component that bindings get when none is given: none, as this app's bindings use none. */
    public static DataBindingComponent getDefaultComponent() {
        return null;
    }

    /**
     * Returns the binding of the root view of a bound layout, made on first use.
     *
     * @param root the root view, tagged "layout/NAME_0"
     * @return the binding, or null when the view is not the root of a bound layout
     */
    public static <T extends ViewDataBinding> T a(View root) {
        T existing = getBinding(root);
        if (existing != null) {
            return existing;
        }
        Object tag = root.getTag();
        if (!(tag instanceof String)) {
            return null;
        }
        int layoutId = getLayoutId((String) tag);
        return layoutId == 0 ? null : bind(null, root, layoutId);
    }

    /** Returns the binding already made for the root view, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T getBinding(View view) {
        return (T) ViewDataBinding.getBinding(view);
    }

    /** Makes the binding of the layout for its root view. */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(DataBindingComponent component, View root, int layoutId) {
        for (DataBinderMapper mapper : getMappers()) {
            ViewDataBinding binding = mapper.getDataBinder(component, root, layoutId);
            if (binding != null) {
                return (T) binding;
            }
        }
        return null;
    }

    /** Inflates the layout and makes its binding. */
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent, DataBindingComponent component) {
        boolean useChildren = parent != null && attachToParent;
        int startChildren = useChildren ? parent.getChildCount() : 0;
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (useChildren) {
            int endChildren = parent.getChildCount();
            if (endChildren - startChildren == 1) {
                return bind(component, parent.getChildAt(endChildren - 1), layoutId);
            }
            View[] children = new View[endChildren - startChildren];
            for (int i = 0; i < children.length; i++) {
                children[i] = parent.getChildAt(i + startChildren);
            }
            return bindMerged(component, children, layoutId);
        }
        return bind(component, view, layoutId);
    }

    @SuppressWarnings("unchecked")
    private static <T extends ViewDataBinding> T bindMerged(DataBindingComponent component, View[] roots,
            int layoutId) {
        for (DataBinderMapper mapper : getMappers()) {
            ViewDataBinding binding = mapper.getDataBinder(component, roots, layoutId);
            if (binding != null) {
                return (T) binding;
            }
        }
        return null;
    }

    private static int getLayoutId(String tag) {
        for (DataBinderMapper mapper : getMappers()) {
            int id = mapper.getLayoutId(tag);
            if (id != 0) {
                return id;
            }
        }
        return 0;
    }

    private static synchronized List<DataBinderMapper> getMappers() {
        if (sMappers != null) {
            return sMappers;
        }
        List<DataBinderMapper> mappers = new ArrayList<>();
        Application app = ActivityThread.currentApplication();
        String[] names = {"androidx.databinding.DataBinderMapperImpl",
            app == null ? null : app.getPackageName() + ".DataBinderMapperImpl"};
        for (String name : names) {
            if (name == null) {
                continue;
            }
            try {
                Object mapper = Class.forName(name).getDeclaredConstructor().newInstance();
                if (mapper instanceof DataBinderMapper) {
                    addWithDependencies(mappers, (DataBinderMapper) mapper);
                }
            } catch (ReflectiveOperationException | LinkageError e) {
                Log.d(TAG, "no mapper " + name);
            }
        }
        sMappers = mappers;
        return mappers;
    }

    private static void addWithDependencies(List<DataBinderMapper> mappers, DataBinderMapper mapper) {
        for (DataBinderMapper known : mappers) {
            if (known.getClass() == mapper.getClass()) {
                return;
            }
        }
        mappers.add(mapper);
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            addWithDependencies(mappers, dependency);
        }
    }
}

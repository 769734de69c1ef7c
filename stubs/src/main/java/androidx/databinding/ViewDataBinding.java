/*
 * Stand-in for the data binding runtime's binding base (androidx.databinding.ViewDataBinding):
 * finds the bound views of a layout by their tags and ids, watches the observables that are bound,
 * and runs the generated bindings again, on the root view's thread, after each change.
 */
package androidx.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class ViewDataBinding extends BaseObservable {
    private static final String BINDING_TAG_PREFIX = "binding_";
    private static final Map<View, ViewDataBinding> BINDINGS = new WeakHashMap<>();

    private final View root;
    private final Observable[] observed;
    private final Observable.OnPropertyChangedCallback[] listeners;
    private final Runnable rebindRunnable = this::executePendingBindings;
    private boolean pendingRebind;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
        this.observed = new Observable[localFieldCount];
        this.listeners = new Observable.OnPropertyChangedCallback[localFieldCount];
    }

    static ViewDataBinding getBinding(View view) {
        synchronized (BINDINGS) {
            return view == null ? null : BINDINGS.get(view);
        }
    }

    /** Marks the root view as bound to this binding. */
    protected void setRootTag(View view) {
        synchronized (BINDINGS) {
            BINDINGS.put(view, this);
        }
    }

    /** Marks the root views as bound to this binding. */
    protected void setRootTag(View[] views) {
        for (View view : views) {
            setRootTag(view);
        }
    }

    /** Runs the bindings now. */
    protected abstract void executeBindings();

    /** Marks every binding as to be run. */
    public abstract void invalidateAll();

    /** Tells whether some binding is still to be run. */
    public abstract boolean hasPendingBindings();

    /**
     * Called when an observed field changes.
     *
     * @return whether the bindings must run again
     */
    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    /**
     * Sets the variable of the BR id.
     *
     * @return whether the binding has the variable
     */
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    /** Runs the bindings if some are to be run. */
    public void executePendingBindings() {
        synchronized (this) {
            pendingRebind = false;
        }
        root.removeCallbacks(rebindRunnable);
        if (hasPendingBindings()) {
            executeBindings();
        }
    }

    /** Asks for the bindings to run soon, on the root view's thread. */
    protected void requestRebind() {
        synchronized (this) {
            if (pendingRebind) {
                return;
            }
            pendingRebind = true;
        }
        if (root.isAttachedToWindow() || root.getHandler() != null) {
            root.post(rebindRunnable);
        } else {
            executePendingBindings();
        }
    }

    /**
     * Watches the observable as the local field; a change calls {@link #onFieldChange}.
     *
     * @return whether the watched object changed
     */
    protected boolean updateRegistration(int localFieldId, Observable observable) {
        if (observed[localFieldId] == observable) {
            return false;
        }
        unregisterFrom(localFieldId);
        if (observable != null) {
            Observable.OnPropertyChangedCallback callback = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int fieldId) {
                    if (onFieldChange(localFieldId, sender, fieldId)) {
                        requestRebind();
                    }
                }
            };
            observed[localFieldId] = observable;
            listeners[localFieldId] = callback;
            observable.addOnPropertyChangedCallback(callback);
        }
        return true;
    }

    /** Stops watching the local field. */
    protected boolean unregisterFrom(int localFieldId) {
        Observable old = observed[localFieldId];
        if (old == null) {
            return false;
        }
        old.removeOnPropertyChangedCallback(listeners[localFieldId]);
        observed[localFieldId] = null;
        listeners[localFieldId] = null;
        return true;
    }

    /** Stops watching every field. */
    public void unbind() {
        for (int i = 0; i < observed.length; i++) {
            unregisterFrom(i);
        }
    }

    /** Makes the binding of the layout for its root view. */
    protected static ViewDataBinding bind(Object bindingComponent, View view, int layoutId) {
        return DataBindingUtil.bind((DataBindingComponent) bindingComponent, view, layoutId);
    }

    /** Inflates the layout and makes its binding. */
    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent,
                (DataBindingComponent) bindingComponent);
    }

    /**
     * Finds the bound views under the root: a view tagged "binding_N", or the root tagged
     * "layout/NAME_N", goes to index N; a view whose id is in viewsWithIds goes to the mapped index.
     *
     * @return the views by index
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            Object includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds, boolean isRoot) {
        if (getBinding(view) != null) {
            return;
        }
        Object tag = view.getTag();
        boolean isBound = false;
        if (tag instanceof String) {
            String text = (String) tag;
            int index = -1;
            if (isRoot && text.startsWith("layout") && text.lastIndexOf('_') > 0) {
                index = parseIndex(text, text.lastIndexOf('_') + 1);
            } else if (text.startsWith(BINDING_TAG_PREFIX)) {
                index = parseIndex(text, BINDING_TAG_PREFIX.length());
            }
            if (index >= 0 && index < bindings.length && bindings[index] == null) {
                bindings[index] = view;
                isBound = true;
            }
        }
        if (!isBound && viewsWithIds != null && view.getId() != View.NO_ID) {
            int index = viewsWithIds.get(view.getId(), -1);
            if (index >= 0 && index < bindings.length && bindings[index] == null) {
                bindings[index] = view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds, false);
            }
        }
    }

    private static int parseIndex(String text, int start) {
        try {
            return Integer.parseInt(text.substring(start));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}

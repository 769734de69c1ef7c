/*
 * Stand-in for the data binding runtime's mapper (androidx.databinding.DataBinderMapper): maps a
 * layout to the binding that the data binding compiler made for it.
 */
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
    /** Returns the binding of the layout for the root view, or null when the layout is not this mapper's. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId);

    /** Returns the binding of the merged layout for its root views, or null. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId);

    /** Returns the layout id of the root tag, or 0. */
    public abstract int getLayoutId(String tag);

    /** Returns the name of the BR id, or null. */
    public abstract String convertBrIdToString(int id);

    /** Returns the mappers of the libraries that this one depends on. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}

/*
 * Stand-in for the data binding component (androidx.databinding.DataBindingComponent), which the
 * data binding compiler makes for the binding adapters of an app; this app's bindings use none.
 */
package androidx.databinding;

public interface DataBindingComponent {
}

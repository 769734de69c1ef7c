/*
 * A concrete binding that keeps the taxi button's title, icon and click handler in step with a
 * ShortcutViewModel. Changes are recorded as bits in mDirtyFlags under the object's lock:
 * setShortcut and observed field changes set bits, and invalidateAll sets the full-refresh bit.
 * requestRebind then leads to executeBindings, which takes and clears the bits and updates only
 * the views those bits cover. The other card buttons are exposed as views but get no bindings
 * here.
 */
package com.huawei.hicar.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.shortcut.navcard.ShortcutViewModel;

import com.huawei.draleria.R;
import com.huawei.draleria.generated.callback.OnClickListener;

import bindingadapter.DrawableBindingAdapter;

public class PhoneNavigationCardViewStartUseCommonBindingImpl
        extends PhoneNavigationCardViewStartUseCommonBinding implements OnClickListener.Listener {
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps view ids to slots 4 to 8 of the array built by mapBindings; slots 0 to 3 hold the
        // root and the three taxi views, whose tags are cleared in the constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.aromatic_car_detail_adapter_battery_text, 4);
        sViewsWithIds.put(R.id.phone_navigation_card_view_start_use_common_binding_impl_213_2, 5);
        sViewsWithIds.put(R.id.phone_navigation_card_view_start_use_common_binding_impl_213, 6);
        sViewsWithIds.put(R.id.aromatic_car_detail_adapter_select_layout, 7);
        sViewsWithIds.put(R.id.aromatic_car_detail_adapter_title_text, 8);
    }

    @Nullable
    private final View.OnClickListener clickCallback;

    private long mDirtyFlags;

    @NonNull
    private final LinearLayout rootLayout;

    public PhoneNavigationCardViewStartUseCommonBindingImpl(@Nullable DataBindingComponent component,
            @NonNull View rootView) {
        this(component, rootView, mapBindings(component, rootView, 9, null, sViewsWithIds));
    }

    private PhoneNavigationCardViewStartUseCommonBindingImpl(DataBindingComponent component,
            View rootView, Object[] object) {
        // Slot order differs from parameter order; for example, slot 6 becomes goCompanyBtn and
        // slot 1 becomes goTaxiBtn. Any change to sViewsWithIds must keep these indices in step.
        super(component, rootView, 1, (LinearLayout) object[6], (LinearLayout) object[4], (ImageView) object[5],
                (LinearLayout) object[7], (ImageView) object[8], (LinearLayout) object[1], (ImageView) object[2],
                (TextView) object[3]);
        this.mDirtyFlags = -1L;
        this.goTaxiBtn.setTag(null);
        this.rootLayout = (LinearLayout) object[0];
        this.rootLayout.setTag(null);
        this.taxiBtnIcon.setTag(null);
        this.taxiBtnName.setTag(null);
        setRootTag(rootView);
        this.clickCallback = new OnClickListener(this, 1);
        invalidateAll();
    }

    /**
     * Bit 0x1 marks a whole-object change (fieldId 0), 0x2 marks fieldId 1 and 0x4 marks fieldId
     * 3; any other field id returns false and schedules nothing.
     */
    private boolean onShortcutChanged(ShortcutViewModel shortcutViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x1L;
            }
            return true;
        }

        if (fieldId == 1) {
            synchronized (this) {
                this.mDirtyFlags |= 0x2L;
            }
            return true;
        }

        if (fieldId == 3) {
            synchronized (this) {
                this.mDirtyFlags |= 0x4L;
            }
            return true;
        }

        return false;
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View view) {
        // The field is read once into a local, so the null check and the call see the same model;
        // a click with no view model does nothing.
        ShortcutViewModel shortcutViewModel = mShortcut;
        boolean isTrue = shortcutViewModel != null;
        if (isTrue) {
            shortcutViewModel.onShortcutClick();
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0L;
        synchronized (this) {
            // The bits are read and cleared under the lock, so changes that arrive during this
            // pass set fresh bits for the next one.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        ShortcutViewModel shortcutViewModel = this.mShortcut;
        String title = null;
        Drawable icon = null;

        if ((0xfL & dirtyFlags) != 0) {
            // Mask 0xd (bits 1, 4 and 8) drives the title and mask 0xb (bits 1, 2 and 8) drives
            // the icon. For example, fieldId 1 sets 0x2, which refreshes only the icon. A null
            // view model leaves both values null, which clears the views.
            if (((dirtyFlags & 0xdL) != 0) && (shortcutViewModel != null)) {
                title = shortcutViewModel.getTitle();
            }

            if (((dirtyFlags & 0xbL) != 0) && (shortcutViewModel != null)) {
                icon = shortcutViewModel.getIcon();
            }
        }

        // Only invalidateAll sets bit 0x8, so the click listener is attached only on a full pass.
        if ((8L & dirtyFlags) != 0) {
            this.goTaxiBtn.setOnClickListener(this.clickCallback);
        }

        if ((0xbL & dirtyFlags) != 0) {
            DrawableBindingAdapter.setImageDrawable(this.taxiBtnIcon, icon);
        }

        if ((dirtyFlags & 0xdL) != 0) {
            TextViewBindingAdapter.b(this.taxiBtnName, title);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 0x8l;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onShortcutChanged((ShortcutViewModel) object, fieldId);
        }
        return false;
    }

    @Override
    public void setShortcut(@Nullable ShortcutViewModel shortcut) {
        // Registers the model as local field 0, so its change events reach case 0 of
        // onFieldChange; 2 is the variable id that setVariable also accepts.
        updateRegistration(0, shortcut);
        this.mShortcut = shortcut;
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        boolean variableSet = true;
        if (2 == variableId) {
            setShortcut((ShortcutViewModel)value);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

}

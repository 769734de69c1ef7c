/*
 * Declares the data-binding contract for the common start layout of the phone navigation card. It
 * holds public final references to the home, company, search and taxi views, plus a bindable
 * ShortcutViewModel variable. The static bind and inflate overloads pass the layout resource to
 * ViewDataBinding's bind or inflateInternal, using either the default DataBindingUtil component or
 * one passed in, and cast the result to this type. The concrete subclass supplies setShortcut and
 * the rebinding logic.
 */
package com.huawei.hicar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.shortcut.navcard.ShortcutViewModel;
import com.huawei.draleria.R;

public abstract class PhoneNavigationCardViewStartUseCommonBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout goCompanyBtn;

    @NonNull
    public final LinearLayout goHomeBtn;

    @NonNull
    public final ImageView goHomeBtnIv;

    @NonNull
    public final LinearLayout goSearchBtn;

    @NonNull
    public final ImageView goSearchBtnIv;

    @NonNull
    public final LinearLayout goTaxiBtn;

    /**
     * The concrete binding reads this on rebind and on clicks; it is set through setShortcut and
     * may be null.
     */
    @Bindable
    protected ShortcutViewModel mShortcut;

    @NonNull
    public final ImageView taxiBtnIcon;

    @NonNull
    public final TextView taxiBtnName;

    /**
     * The subclass passes in views it has already located; _localFieldCount tells the base class
     * how many observable fields the binding may register.
     */
    protected PhoneNavigationCardViewStartUseCommonBinding(Object _bindingComponent, View _root, int _localFieldCount,
            LinearLayout goCompanyBtn, LinearLayout goHomeBtn, ImageView goHomeBtnIv, LinearLayout goSearchBtn,
            ImageView goSearchBtnIv, LinearLayout goTaxiBtn, ImageView taxiBtnIcon, TextView taxiBtnName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.goCompanyBtn = goCompanyBtn;
        this.goHomeBtn = goHomeBtn;
        this.goHomeBtnIv = goHomeBtnIv;
        this.goSearchBtn = goSearchBtn;
        this.goSearchBtnIv = goSearchBtnIv;
        this.goTaxiBtn = goTaxiBtn;
        this.taxiBtnIcon = taxiBtnIcon;
        this.taxiBtnName = taxiBtnName;
    }

    public static PhoneNavigationCardViewStartUseCommonBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PhoneNavigationCardViewStartUseCommonBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates to the component overload with DataBindingUtil's default component, as the
        // other convenience overloads also do.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public abstract void setShortcut(@Nullable ShortcutViewModel paramShortcutViewModel);

    @Deprecated
    public static PhoneNavigationCardViewStartUseCommonBinding bind(@NonNull View view,
            @Nullable Object component) {
        // The cast holds only when the view is the root of the
        // phone_navigation_card_view_start_use_common layout; a view from another layout yields a
        // different binding type and the cast fails.
        return ((PhoneNavigationCardViewStartUseCommonBinding)bind(component, view, R.layout.phone_navigation_card_view_start_use_common));
    }

    @Deprecated
    @NonNull
    public static PhoneNavigationCardViewStartUseCommonBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ((PhoneNavigationCardViewStartUseCommonBinding)inflateInternal(inflater, R.layout.phone_navigation_card_view_start_use_common, root, attachToRoot, component));
    }

    @NonNull
    public static PhoneNavigationCardViewStartUseCommonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Nullable
    public ShortcutViewModel getShortcut() {
        return this.mShortcut;
    }

    @Deprecated
    @NonNull
    public static PhoneNavigationCardViewStartUseCommonBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // With no parent, the inflated root is neither attached nor given layout params from a
        // parent.
        return ((PhoneNavigationCardViewStartUseCommonBinding)inflateInternal(inflater,
                R.layout.phone_navigation_card_view_start_use_common, null, false, component));
    }
}

/*
 * Shows a settings row with a drawable chosen at construction, and sends clicks to the stored
 * listener only from that image, not from the row. The listener is kept in a field instead of the
 * base Preference, so the framework's own row click does not reach it.
 */
package com.huawei.draleria.mobile.settings.fragment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.huawei.draleria.R;
import com.huawei.draleria.settings.util.preference.PreferenceEx;

public class BluetoothDevicePreference extends PreferenceEx {
    /**
     * Set only through the overridden setter; while it is null, taps on the image do nothing.
     */
    private Preference.OnPreferenceClickListener clickListener;

    private int imageResId;

    public BluetoothDevicePreference(Context context, int deviceResId) {
        super(context);
        this.imageResId = deviceResId;
        setLayoutResource(R.layout.bluetooth_device_preference_layout);
    }

    /**
     * The tapped view is not used; the preference itself is passed to the listener.
     */
    private void dispatchClick(View view) {
        Preference.OnPreferenceClickListener onPreferenceClickListener = this.clickListener;
        if (onPreferenceClickListener != null) {
            onPreferenceClickListener.onPreferenceClick(this);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // With a null holder or item view, even the base binding is skipped.
        if (holder != null && holder.itemView != null) {
            super.onBindViewHolder(holder);
            // Disabling the item view stops the row as a whole from reacting to touches.
            holder.itemView.setEnabled(false);
            ImageView imageView = (ImageView) holder.itemView.findViewById(R.id.bluetooth_device_preference_image_view);
            imageView.setImageResource(this.imageResId);
            // Only the image forwards clicks to the registered listener.
            imageView.setOnClickListener(view -> dispatchClick(view));
        }
    }

    @Override
    public void setOnPreferenceClickListener(@Nullable Preference.OnPreferenceClickListener onPreferenceClickListener) {
        this.clickListener = onPreferenceClickListener;
    }
}

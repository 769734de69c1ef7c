/*
 * Inflates one fixed layout as this fragment's whole view and keeps it in rootView. No data,
 * listeners or state are set in code, so everything shown comes from that layout resource.
 */
package com.huawei.hicar.externalapps.travel.life.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import com.huawei.draleria.R;

public class CarOwnerFragment extends Fragment {
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.car_owner_fragment_root_view, null);
        return rootView;
    }
}

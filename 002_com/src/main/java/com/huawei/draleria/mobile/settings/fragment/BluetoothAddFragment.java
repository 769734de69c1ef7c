package com.huawei.draleria.mobile.settings.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.remind.BluetoothInfoHelper;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the phone's paired Bluetooth devices that can be added. The notice view that the screen
 * hands in is shown while no device is paired.
 */
public class BluetoothAddFragment extends Fragment {
    private static final String TAG = "BluetoothAddFragment ";

    private View noticeView;

    /**
     * Sets the view that tells the user that no device is paired.
     *
     * @param noticeView the notice view of the screen, may be null
     */
    public void setNoticeView(View noticeView) {
        this.noticeView = noticeView;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        List<String> names = new ArrayList<>(10);
        for (String[] device : BluetoothInfoHelper.getPairedDevices()) {
            names.add(device[0]);
        }
        DraleRiaLog.info(TAG, "paired devices: " + names.size());
        if (noticeView != null) {
            noticeView.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
        }
        ListView listView = new ListView(inflater.getContext());
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
        return listView;
    }
}

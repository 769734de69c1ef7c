/*
 * Base settings screen whose preference list shows no dividers, no vertical scroll bar and no
 * nested scrolling. onCreatePreferences is empty, so subclasses add the preferences themselves.
 */
package com.huawei.hicar.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util3.DraleRiaLog;

/**
 * 基础界面类，实现RecycleView的隐藏滚动条和去掉分割线
 *
 */
public class BaseFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment-level divider is cleared before the null check, so it takes effect even
        // when no root view is given.
        setDivider(null);
        if (view == null) {
            DraleRiaLog.error("BaseFragment ", "rootView is null");
            return;
        }
        // This only helps layouts whose android.R.id.list is a legacy ListView; a RecyclerView
        // list fails the instanceof check and is skipped.
        View listView = view.findViewById(android.R.id.list);
        if (listView instanceof ListView) {
            ListView list = (ListView) listView;
            list.setDivider(null);
        }
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        RecyclerView recyclerView = super.onCreateRecyclerView(inflater, parent, savedInstanceState);
        recyclerView.setVerticalScrollBarEnabled(false);
        // With nested scrolling off, the list does not pass scroll events to an enclosing
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        return recyclerView;
    }
}

/*
 * Base preference fragment that removes list dividers and turns off the scroll bar and nested
 * scrolling of the preference list; it adds no preferences itself.
 */
package app.preference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util3.DraleRiaLog;

/**
 * preference基类fragment。统一设置分割线属性
 *
 */
public class BasePreferenceFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clears the divider the preference list draws between items.
        setDivider(null);
        View rootView = getView();
        if (rootView == null) {
            DraleRiaLog.warn("BaseFragment ", "rootView is null");
            return;
        }
        // A ListView under android.R.id.list, if the layout has one, loses its divider too; any
        // other view type is left alone.
        View findListView = rootView.findViewById(android.R.id.list);
        if (findListView instanceof ListView) {
            ListView listview = (ListView) findListView;
            listview.setDivider(null);
        }
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        RecyclerView recyclerView = super.onCreateRecyclerView(inflater, parent, savedInstanceState);
        // The returned list shows no vertical scroll bar and takes no part in nested scrolling
        // with its parents.
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setNestedScrollingEnabled(false);
        return recyclerView;
    }
}

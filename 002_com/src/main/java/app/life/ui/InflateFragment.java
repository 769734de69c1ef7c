/*
 * Shows a fixed layout as a fragment, keeping the inflated root view in a field.
 */
package app.life.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.huawei.draleria.R;

public class InflateFragment extends Fragment {

    private View mRootView;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null root inflates the layout unattached; the fragment framework adds the returned
        // view to the container.
        mRootView = inflater.inflate(R.layout.fragment_inflate, null);
        return mRootView;
    }
}

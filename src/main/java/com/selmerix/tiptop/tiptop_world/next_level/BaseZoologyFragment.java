/*
 * Inflates the fragment's layout, which holds two RecyclerViews, and keeps references to both.
 * This fragment sets no adapter or layout manager on either list.
 */
package com.selmerix.tiptop.tiptop_world.next_level;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selmerix.tiptop.R;

public class BaseZoologyFragment extends Fragment {


    private RecyclerView basezoolog_RV01;
    private RecyclerView basezoolog_RV02;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_basezoology, null);

        // Both lookups go through the newly inflated view because it is not yet attached to the
        // fragment.
        basezoolog_RV01 = view.findViewById(R.id.basezoolog_RV01);
        basezoolog_RV02 = view.findViewById(R.id.basezoolog_RV02);

        return view;
    }
}

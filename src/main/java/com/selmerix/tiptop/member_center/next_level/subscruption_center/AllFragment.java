package com.selmerix.tiptop.member_center.next_level.subscruption_center;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selmerix.tiptop.R;

/**
 * Page "全部" of SubscruptionCenterActivity. It only shows its layout: no order data is loaded.
 */
public class AllFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subscruption_all, container, false);
    }
}

/*
 * Connects StoreFragment to its layout: the constructor finds each view by id in the inflated
 * layout, casts it and stores it in the fragment's field, and routes clicks on the title to
 * onViewClicked. unbind clears those fields and the click listener, and may run only once.
 */
package com.selmerix.tiptop.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.selmerix.tiptop.R;

public class StoreFragment_ViewBinding implements Unbinder {
    private StoreFragment target;

    /**
     * Kept so that unbind can remove the click listener from the title view.
     */
    private View toolBarTitleView;

    @UiThread
    public StoreFragment_ViewBinding(final StoreFragment target, View source) {
        this.target = target;

        // The required lookups throw if the id is missing from the layout, naming the quoted field
        // in the message.
        target.mToolbarLeftImg = Utils.findRequiredViewAsType(source, R.id.toolbarLeftImg, "field 'mToolbarLeftImg'", ImageView.class);
        View view = Utils.findRequiredView(source, R.id.toolBarTitle, "field 'mToolBarTitle' and method 'onViewClicked'");
        target.mToolBarTitle = Utils.castView(view, R.id.toolBarTitle, "field 'mToolBarTitle'", TextView.class);
        toolBarTitleView = view;
        // Debouncing drops repeated clicks that arrive in quick succession before forwarding to
        // onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView){
                target.onViewClicked(clickedView);
            }
        });
        target.mToolBarRL = Utils.findRequiredViewAsType(source, R.id.toolBarRL, "field 'mToolBarRL'", RelativeLayout.class);
        target.mSmartLayout = Utils.findRequiredViewAsType(source, R.id.smartLayout, "field 'mSmartLayout'", SmartRefreshLayout.class);
        target.mRealRV = Utils.findRequiredViewAsType(source, R.id.realRV, "field 'mRealRV'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StoreFragment target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbarLeftImg = null;
        target.mToolBarTitle = null;
        target.mToolBarRL = null;
        target.mSmartLayout = null;
        target.mRealRV = null;

        // With the listener removed, the title view no longer calls into the fragment.
        toolBarTitleView.setOnClickListener(null);
        toolBarTitleView = null;
    }
}

/*
 * Fills an OrderFragment's list and refresh-layout fields from the view it inflated, and clears
 * them again in unbind; the constructor must run first, and unbind may run only once per binding.
 */
package com.selmerix.tiptop.fragments.next_level;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.selmerix.tiptop.R;

/**
 * Binds OrderFragment's list and its refresh layout by id.
 * Every id must be present in the layout.
 */
public class OrderFragment_ViewBinding implements Unbinder {
  private OrderFragment target;

  @UiThread
  public OrderFragment_ViewBinding(final OrderFragment target, View source) {
    this.target = target;

    // The list is found under R.id.relativeLayout; a view of another type there throws here rather
    // than failing on a later cast.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.relativeLayout, "field 'mRecyclerView'", RecyclerView.class);
    target.mSmartLayout = Utils.findRequiredViewAsType(source, R.id.smartLayout, "field 'mSmartLayout'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderFragment target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment holds no reference to the views.
    target.mRecyclerView = null;
    target.mSmartLayout = null;
  }
}

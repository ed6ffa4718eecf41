/*
 * Connects an OrderPlanActivity to its back image, toolbar title, toolbar layout and RecyclerView,
 * found by id in a source view. Only the back image gets a click listener, forwarding to
 * onViewClicked. unbind nulls the fields and removes that listener, and may run once.
 */
package com.selmerix.tiptop.activities.next_level.next_level;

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

import com.selmerix.tiptop.R;

/**
 * Binds OrderPlanActivity's toolbar and timeline list by id.
 * Every id must be present in the layout.
 */
public class OrderPlanActivity_ViewBinding implements Unbinder {
  private OrderPlanActivity target;

  private View toolbarLeftImgView;

  @UiThread
  public OrderPlanActivity_ViewBinding(OrderPlanActivity target) {
    // The decor view is the search root here, so call this after the layout has been set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderPlanActivity_ViewBinding(final OrderPlanActivity target, View source) {
    this.target = target;

    View view;
    // Lookups run in this order. A missing id throws at that point, leaving the fields after it
    // unassigned.
    view = Utils.findRequiredView(source, R.id.toolbarLeftImg, "field 'mToolbarLeftImg' and method 'onViewClicked'");
    target.mToolbarLeftImg = Utils.castView(view, R.id.toolbarLeftImg, "field 'mToolbarLeftImg'", ImageView.class);
    toolbarLeftImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mToolBarTitle = Utils.findRequiredViewAsType(source, R.id.toolBarTitle, "field 'mToolBarTitle'", TextView.class);
    target.mToolBarRL = Utils.findRequiredViewAsType(source, R.id.toolBarRL, "field 'mToolBarRL'", RelativeLayout.class);
    // Only the RecyclerView itself is bound; its adapter and layout manager are not set here.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderPlanActivity target = this.target;
    // Guards against a second unbind, since the first one nulls this.target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbarLeftImg = null;
    target.mToolBarTitle = null;
    target.mToolBarRL = null;
    target.mRecyclerView = null;

    // Removing the listeners stops the views from holding the target through the click
    // callbacks.
    toolbarLeftImgView.setOnClickListener(null);
    toolbarLeftImgView = null;
  }
}

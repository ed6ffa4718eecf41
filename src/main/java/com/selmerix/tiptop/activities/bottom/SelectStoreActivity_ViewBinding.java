/*
 * Connects SelectStoreActivity's annotated fields and click handler to views in a layout. Each
 * view is looked up by id, cast to its field type and assigned. The two clickable views get
 * debouncing listeners that both call onViewClicked, which tells them apart by id. unbind reverses
 * this by clearing the fields and listeners, and it can run only once.
 */
package com.selmerix.tiptop.activities.bottom;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.selmerix.tiptop.R;

public class SelectStoreActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already released.
   */
  private SelectStoreActivity target;

  /**
   * Kept so unbind can detach its click listener after the field is cleared.
   */
  private View loginLocationTvView;

  private View intoStoreTvView;

  @UiThread
  public SelectStoreActivity_ViewBinding(SelectStoreActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectStoreActivity_ViewBinding(final SelectStoreActivity target, View source) {
    this.target = target;

    View view;
    // Throws an exception naming the field when the id is missing from the layout, instead of
    // leaving the field null.
    target.mToolbarLeftImg = Utils.findRequiredViewAsType(source, R.id.toolbarLeftImg, "field 'mToolbarLeftImg'", ImageView.class);
    target.mToolBarTitle = Utils.findRequiredViewAsType(source, R.id.toolBarTitle, "field 'mToolBarTitle'", TextView.class);
    target.mToolBarRL = Utils.findRequiredViewAsType(source, R.id.toolBarRL, "field 'mToolBarRL'", RelativeLayout.class);
    target.mNoLocationLL = Utils.findRequiredViewAsType(source, R.id.noLocationLL, "field 'mNoLocationLL'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.loginLocationTv, "field 'mLoginLocationTv' and method 'onViewClicked'");
    target.mLoginLocationTv = Utils.castView(view, R.id.loginLocationTv, "field 'mLoginLocationTv'", TextView.class);
    loginLocationTvView = view;
    // The debouncing listener drops a click that arrives too soon after another, so a quick double
    // tap runs onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mSmartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.smartLayout, "field 'mSmartRefreshLayout'", SmartRefreshLayout.class);
    target.mSelectStoreRL = Utils.findRequiredViewAsType(source, R.id.selectStoreRL, "field 'mSelectStoreRL'", ConstraintLayout.class);
    target.mSelectStoreRV = Utils.findRequiredViewAsType(source, R.id.selectStoreRV, "field 'mSelectStoreRV'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.intoStoreTv, "field 'mIntoStoreTv' and method 'onViewClicked'");
    target.mIntoStoreTv = Utils.castView(view, R.id.intoStoreTv, "field 'mIntoStoreTv'", TextView.class);
    intoStoreTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectStoreActivity target = this.target;
    // A second call throws because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbarLeftImg = null;
    target.mToolBarTitle = null;
    target.mToolBarRL = null;
    target.mNoLocationLL = null;
    target.mLoginLocationTv = null;
    target.mSmartRefreshLayout = null;
    target.mSelectStoreRL = null;
    target.mSelectStoreRV = null;
    target.mIntoStoreTv = null;

    // Listeners are removed so the views no longer hold references back to the activity.
    loginLocationTvView.setOnClickListener(null);
    loginLocationTvView = null;
    intoStoreTvView.setOnClickListener(null);
    intoStoreTvView = null;
  }
}

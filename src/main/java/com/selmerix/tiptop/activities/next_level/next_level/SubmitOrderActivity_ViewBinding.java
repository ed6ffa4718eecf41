/*
 * Connects SubmitOrderActivity's annotated fields and click method to the views in its layout. The
 * constructor looks up each id under a root view, assigns the views into the activity's fields,
 * and attaches debouncing click listeners for three ids that all call onViewClicked. unbind
 * reverses this by nulling the fields and removing the listeners, and it rejects a second call by
 * checking the cleared target.
 */
package com.selmerix.tiptop.activities.next_level.next_level;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selmerix.tiptop.R;

public class SubmitOrderActivity_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind, which is how a repeated unbind is detected.
   */
  private SubmitOrderActivity target;

  /**
   * Click-bound views are kept so unbind can remove their listeners. confirmTv and cL03 have no
   * field in the activity, so these references are the only handles.
   */
  private View toolbarLeftImgView;
  private View confirmTvView;
  private View cL03View;

  @UiThread
  public SubmitOrderActivity_ViewBinding(SubmitOrderActivity target) {
    // Uses the window's decor view as the search root, so the layout must already be set before
    // binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SubmitOrderActivity_ViewBinding(final SubmitOrderActivity target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method, and it appears in the error reported if
    // the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.toolbarLeftImg, "field 'mToolbarLeftImg' and method 'onViewClicked'");
    target.mToolbarLeftImg = Utils.castView(view, R.id.toolbarLeftImg, "field 'mToolbarLeftImg'", ImageView.class);
    toolbarLeftImgView = view;
    // The debouncing listener drops rapid repeated clicks, which keeps a double tap on confirm
    // from creating two orders.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.mToolBarTitle = Utils.findRequiredViewAsType(source, R.id.toolBarTitle, "field 'mToolBarTitle'", TextView.class);
    target.mToolBarRL = Utils.findRequiredViewAsType(source, R.id.toolBarRL, "field 'mToolBarRL'", RelativeLayout.class);
    target.mStoreAddressTv = Utils.findRequiredViewAsType(source, R.id.storeAddressTv, "field 'mStoreAddressTv'", TextView.class);
    target.mImg02 = Utils.findRequiredViewAsType(source, R.id.img02, "field 'mImg02'", ImageView.class);
    target.mStoreNameTv = Utils.findRequiredViewAsType(source, R.id.storeNameTv, "field 'mStoreNameTv'", TextView.class);
    target.mDelievryTv = Utils.findRequiredViewAsType(source, R.id.delievryTv, "field 'mDelievryTv'", TextView.class);
    target.mPersellTv = Utils.findRequiredViewAsType(source, R.id.persellTv, "field 'mPersellTv'", TextView.class);
    target.mCommodityNameTv = Utils.findRequiredViewAsType(source, R.id.commodityNameTv, "field 'mCommodityNameTv'", TextView.class);
    target.mPriceTv = Utils.findRequiredViewAsType(source, R.id.priceTv, "field 'mPriceTv'", TextView.class);
    target.mRemarkTv = Utils.findRequiredViewAsType(source, R.id.remarkTv, "field 'mRemarkTv'", TextView.class);
    target.mAllPriceTv = Utils.findRequiredViewAsType(source, R.id.allPriceTv, "field 'mAllPriceTv'", TextView.class);
    // Bound only for its click, because the activity declares no field for this view.
    view = Utils.findRequiredView(source, R.id.confirmTv, "method 'onViewClicked'");
    confirmTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.cL03, "method 'onViewClicked'");
    cL03View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SubmitOrderActivity target = this.target;
    // A second unbind throws here instead of touching views that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbarLeftImg = null;
    target.mToolBarTitle = null;
    target.mToolBarRL = null;
    target.mStoreAddressTv = null;
    target.mImg02 = null;
    target.mStoreNameTv = null;
    target.mDelievryTv = null;
    target.mPersellTv = null;
    target.mCommodityNameTv = null;
    target.mPriceTv = null;
    target.mRemarkTv = null;
    target.mAllPriceTv = null;

    // Removing the listeners drops the views' references to the activity through the anonymous
    // listener classes.
    toolbarLeftImgView.setOnClickListener(null);
    toolbarLeftImgView = null;
    confirmTvView.setOnClickListener(null);
    confirmTvView = null;
    cL03View.setOnClickListener(null);
    cL03View = null;
  }
}

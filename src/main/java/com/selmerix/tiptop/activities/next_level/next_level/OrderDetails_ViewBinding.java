/*
 * Binds the views of an OrderDetails screen to the fields of that object and sends clicks on two
 * views to its onViewClicked method, then undoes all of it in unbind. The constructor looks up
 * each required view by id in the source view, casts it to the expected widget type and stores it
 * on target. The two clickable views are also kept here so that unbind can detach their listeners.
 * unbind may run only once after construction, because a second call throws.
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

public class OrderDetails_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, so it also records whether the bindings are still live.
   */
  private OrderDetails target;

  /**
   * Kept only so that unbind can remove the click listener set on the back image.
   */
  private View toolbarLeftImgView;

  /**
   * planRL has no field on target, so this reference is the only way to reach it and clear its
   * listener.
   */
  private View planRLView;

  @UiThread
  public OrderDetails_ViewBinding(OrderDetails target) {
    // Searches from the window's decor view, so ids anywhere in the activity's layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderDetails_ViewBinding(final OrderDetails target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws instead of returning null when the id is absent, and the quoted text
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.toolbarLeftImg, "field 'mToolbarLeftImg' and method 'onViewClicked'");
    target.mToolbarLeftImg = Utils.castView(view, R.id.toolbarLeftImg, "field 'mToolbarLeftImg'", ImageView.class);
    toolbarLeftImgView = view;
    // The debouncing listener drops a click that follows another one too quickly, so fast double
    // taps do not call onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mToolBarTitle = Utils.findRequiredViewAsType(source, R.id.toolBarTitle, "field 'mToolBarTitle'", TextView.class);
    target.mToolBarRL = Utils.findRequiredViewAsType(source, R.id.toolBarRL, "field 'mToolBarRL'", RelativeLayout.class);
    target.mWaitToPickTv = Utils.findRequiredViewAsType(source, R.id.waitToPickTv, "field 'mWaitToPickTv'", TextView.class);
    target.mOrderImg = Utils.findRequiredViewAsType(source, R.id.orderImg, "field 'mOrderImg'", ImageView.class);
    target.mStoreName = Utils.findRequiredViewAsType(source, R.id.storeName, "field 'mStoreName'", TextView.class);
    target.mOrderPresell = Utils.findRequiredViewAsType(source, R.id.orderPresell, "field 'mOrderPresell'", TextView.class);
    target.mCommodityNameTv = Utils.findRequiredViewAsType(source, R.id.commodityNameTv, "field 'mCommodityNameTv'", TextView.class);
    target.mCommodityPriceTv = Utils.findRequiredViewAsType(source, R.id.commodityPriceTv, "field 'mCommodityPriceTv'", TextView.class);
    target.mClaimCodeTv = Utils.findRequiredViewAsType(source, R.id.claimCodeTv, "field 'mClaimCodeTv'", TextView.class);
    target.mConnectMerchantTv = Utils.findRequiredViewAsType(source, R.id.connectMerchantTv, "field 'mConnectMerchantTv'", TextView.class);
    target.mCommodityAddressTv = Utils.findRequiredViewAsType(source, R.id.commodityAddressTv, "field 'mCommodityAddressTv'", TextView.class);
    target.mOrderNumTv = Utils.findRequiredViewAsType(source, R.id.orderNumTv, "field 'mOrderNumTv'", TextView.class);
    target.mOrdersTimeTv = Utils.findRequiredViewAsType(source, R.id.ordersTimeTv, "field 'mOrdersTimeTv'", TextView.class);
    target.mOrderRemarksTv = Utils.findRequiredViewAsType(source, R.id.orderRemarksTv, "field 'mOrderRemarksTv'", TextView.class);
    // Only a listener is bound for this id, and the view is not assigned to any field of target.
    view = Utils.findRequiredView(source, R.id.planRL, "method 'onViewClicked'");
    planRLView = view;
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
    OrderDetails target = this.target;
    // A second unbind, or an unbind with no target, fails here before anything else is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so any later call to unbind hits the check above.
    this.target = null;

    target.mToolbarLeftImg = null;
    target.mToolBarTitle = null;
    target.mToolBarRL = null;
    target.mWaitToPickTv = null;
    target.mOrderImg = null;
    target.mStoreName = null;
    target.mOrderPresell = null;
    target.mCommodityNameTv = null;
    target.mCommodityPriceTv = null;
    target.mClaimCodeTv = null;
    target.mConnectMerchantTv = null;
    target.mCommodityAddressTv = null;
    target.mOrderNumTv = null;
    target.mOrdersTimeTv = null;
    target.mOrderRemarksTv = null;

    // Removing the listeners stops the views from keeping target reachable through the anonymous
    // listener classes.
    toolbarLeftImgView.setOnClickListener(null);
    toolbarLeftImgView = null;
    planRLView.setOnClickListener(null);
    planRLView = null;
  }
}

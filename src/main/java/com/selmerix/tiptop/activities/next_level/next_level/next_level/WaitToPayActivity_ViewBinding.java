/*
 * Links WaitToPayActivity's @BindView fields to views found by id under a source view. Clicks on
 * the back image and the confirm text are routed to onViewClicked through
 * DebouncingOnClickListener. unbind nulls the fields and detaches both listeners, and a second
 * call throws because target is already null.
 */
package com.selmerix.tiptop.activities.next_level.next_level.next_level;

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

public class WaitToPayActivity_ViewBinding implements Unbinder {
  private WaitToPayActivity target;

  /**
   * Kept only so unbind can remove the click listeners set in the constructor.
   */
  private View toolbarLeftImgView;
  private View confirmTvView;

  @UiThread
  public WaitToPayActivity_ViewBinding(WaitToPayActivity target) {
    // With no source given, lookups start from the window's decor view, which holds the content
    // set in onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WaitToPayActivity_ViewBinding(final WaitToPayActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent under source, and castView then checks that the
    // view is an ImageView before assigning it.
    view = Utils.findRequiredView(source, R.id.toolbarLeftImg, "field 'mToolbarLeftImg' and method 'onViewClicked'");
    target.mToolbarLeftImg = Utils.castView(view, R.id.toolbarLeftImg, "field 'mToolbarLeftImg'", ImageView.class);
    toolbarLeftImgView = view;
    // The debouncing listener ignores a further click until a reset posted to the main thread has
    // run, so a quick double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views without click handlers are found and type-checked in one call.
    target.mToolBarTitle = Utils.findRequiredViewAsType(source, R.id.toolBarTitle, "field 'mToolBarTitle'", TextView.class);
    target.mToolBarRL = Utils.findRequiredViewAsType(source, R.id.toolBarRL, "field 'mToolBarRL'", RelativeLayout.class);
    target.mRemainTimeTv = Utils.findRequiredViewAsType(source, R.id.remainTimeTv, "field 'mRemainTimeTv'", TextView.class);
    target.mMerchantImg = Utils.findRequiredViewAsType(source, R.id.merchantImg, "field 'mMerchantImg'", ImageView.class);
    target.mMerchantNameTv = Utils.findRequiredViewAsType(source, R.id.merchantNameTv, "field 'mMerchantNameTv'", TextView.class);
    target.mOthersTv = Utils.findRequiredViewAsType(source, R.id.othersTv, "field 'mOthersTv'", TextView.class);
    target.mPersellTv = Utils.findRequiredViewAsType(source, R.id.persellTv, "field 'mPersellTv'", TextView.class);
    target.mCommodityNameTv = Utils.findRequiredViewAsType(source, R.id.commodityNameTv, "field 'mCommodityNameTv'", TextView.class);
    target.mCommodityPriceTv = Utils.findRequiredViewAsType(source, R.id.commodityPriceTv, "field 'mCommodityPriceTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.confirmTv, "field 'mConfirmTv' and method 'onViewClicked'");
    target.mConfirmTv = Utils.castView(view, R.id.confirmTv, "field 'mConfirmTv'", TextView.class);
    confirmTvView = view;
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
    WaitToPayActivity target = this.target;
    // The null check makes a second unbind fail instead of dereferencing cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbarLeftImg = null;
    target.mToolBarTitle = null;
    target.mToolBarRL = null;
    target.mRemainTimeTv = null;
    target.mMerchantImg = null;
    target.mMerchantNameTv = null;
    target.mOthersTv = null;
    target.mPersellTv = null;
    target.mCommodityNameTv = null;
    target.mCommodityPriceTv = null;
    target.mConfirmTv = null;

    // Listeners are removed before the references are dropped, so the views no longer call back
    // into the activity.
    toolbarLeftImgView.setOnClickListener(null);
    toolbarLeftImgView = null;
    confirmTvView.setOnClickListener(null);
    confirmTvView = null;
  }
}

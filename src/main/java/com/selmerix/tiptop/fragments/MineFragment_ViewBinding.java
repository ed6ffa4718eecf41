/*
 * Looks up MineFragment's avatar, name, phone and five order-count text views and stores them in
 * the fragment's fields. It then attaches a debounced click listener to ten views, and all ten
 * call the fragment's single onViewClicked. The constructor must run on the UI thread on an
 * inflated layout. unbind undoes both steps and may be called only once.
 */
package com.selmerix.tiptop.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selmerix.tiptop.R;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Binds MineFragment's user views, order badges and click targets by id.
 * Every id must be present in the layout.
 */
public class MineFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null as its already-cleared mark.
   */
  private MineFragment target;

  /**
   * Each clickable view is kept in its own field so unbind can remove its listener; only these ten
   * get one.
   */
  private View logoutTvView;

  private View userMessageCLView;

  private View onLineServicesRLView;

  private View mineOrderRLView;

  private View order01RLView;

  private View order02RLView;

  private View order03RLView;

  private View order04RLView;

  private View order05RLView;

  private View logoutRLView;

  /**
   * findRequiredView and findRequiredViewAsType throw if an id is missing from source, and the
   * typed form also throws if the view has another class; the quoted text names the field or
   * method in that error.
   */
  @UiThread
  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    // Reused for each click target in turn; the view is saved into its own field before the
    // variable moves on.
    View view;
    target.mCircleImageView = Utils.findRequiredViewAsType(source, R.id.circleImageView, "field 'mCircleImageView'", CircleImageView.class);
    target.mNameTv = Utils.findRequiredViewAsType(source, R.id.nameTv, "field 'mNameTv'", TextView.class);
    target.mPhoneTv = Utils.findRequiredViewAsType(source, R.id.phoneTv, "field 'mPhoneTv'", TextView.class);
    target.mObligationTv = Utils.findRequiredViewAsType(source, R.id.obligationTv, "field 'mObligationTv'", TextView.class);
    target.mTakeDeliveryTv = Utils.findRequiredViewAsType(source, R.id.takeDeliveryTv, "field 'mTakeDeliveryTv'", TextView.class);
    target.mForPickupTv = Utils.findRequiredViewAsType(source, R.id.forPickupTv, "field 'mForPickupTv'", TextView.class);
    target.mOffTheStocksTv = Utils.findRequiredViewAsType(source, R.id.offTheStocksTv, "field 'mOffTheStocksTv'", TextView.class);
    target.mFinishTv = Utils.findRequiredViewAsType(source, R.id.finishTv, "field 'mFinishTv'", TextView.class);
    // Each listener calls onViewClicked with the tapped view, so the fragment must tell the ten
    // targets apart by id; for example, logoutTv and logoutRL both land there.
    view = Utils.findRequiredView(source, R.id.logoutTv, "method 'onViewClicked'");
    logoutTvView = view;
    // DebouncingOnClickListener drops a second click, on this or any other debounced view, that
    // arrives before the main thread runs the queued re-enable, so a quick double tap calls
    // onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.userMessageCL, "method 'onViewClicked'");
    userMessageCLView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.onLineServicesRL, "method 'onViewClicked'");
    onLineServicesRLView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mineOrderRL, "method 'onViewClicked'");
    mineOrderRLView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The five order rows get the same listener as the other targets; only the view passed in
    // tells them apart.
    view = Utils.findRequiredView(source, R.id.order01RL, "method 'onViewClicked'");
    order01RLView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.order02RL, "method 'onViewClicked'");
    order02RLView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.order03RL, "method 'onViewClicked'");
    order03RLView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.order04RL, "method 'onViewClicked'");
    order04RLView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.order05RL, "method 'onViewClicked'");
    order05RLView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.logoutRL, "method 'onViewClicked'");
    logoutRLView = view;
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
    // Copied to a local so the field can be cleared before the fragment's fields are reset.
    MineFragment target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so a second unbind fails at the check above instead of
    // touching the fields again.
    this.target = null;

    // After these lines the fragment no longer holds views of this layout and must not read these
    // fields.
    target.mCircleImageView = null;
    target.mNameTv = null;
    target.mPhoneTv = null;
    target.mObligationTv = null;
    target.mTakeDeliveryTv = null;
    target.mForPickupTv = null;
    target.mOffTheStocksTv = null;
    target.mFinishTv = null;

    // Removing the listeners stops the views from holding the target through the click
    // callbacks.
    logoutTvView.setOnClickListener(null);
    // Each field is cleared only after its listener is removed, because the field is the only
    // handle on that view.
    logoutTvView = null;
    userMessageCLView.setOnClickListener(null);
    userMessageCLView = null;
    onLineServicesRLView.setOnClickListener(null);
    onLineServicesRLView = null;
    mineOrderRLView.setOnClickListener(null);
    mineOrderRLView = null;
    order01RLView.setOnClickListener(null);
    order01RLView = null;
    order02RLView.setOnClickListener(null);
    order02RLView = null;
    order03RLView.setOnClickListener(null);
    order03RLView = null;
    order04RLView.setOnClickListener(null);
    order04RLView = null;
    order05RLView.setOnClickListener(null);
    order05RLView = null;
    logoutRLView.setOnClickListener(null);
    logoutRLView = null;
  }
}

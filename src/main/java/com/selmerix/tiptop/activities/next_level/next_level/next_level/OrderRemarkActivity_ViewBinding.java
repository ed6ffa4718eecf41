/*
 * Connects OrderRemarkActivity's five annotated view fields to views in its layout and routes
 * clicks on the back image and the right toolbar text to onViewClicked. The constructor looks up
 * each view by id and stores the fields on the target. unbind reverses this once by nulling the
 * fields and removing the two click listeners.
 */
package com.selmerix.tiptop.activities.next_level.next_level.next_level;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selmerix.tiptop.R;

public class OrderRemarkActivity_ViewBinding implements Unbinder {
  private OrderRemarkActivity target;

  private View toolbarLeftImgView;

  private View toolBarRightView;

  @UiThread
  public OrderRemarkActivity_ViewBinding(OrderRemarkActivity target) {
    // Looks views up from the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderRemarkActivity_ViewBinding(final OrderRemarkActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout; the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.toolbarLeftImg, "field 'mToolbarLeftImg' and method 'onViewClicked'");
    target.mToolbarLeftImg = Utils.castView(view, R.id.toolbarLeftImg, "field 'mToolbarLeftImg'", ImageView.class);
    // Kept only so unbind can remove the listener later.
    toolbarLeftImgView = view;
    // ButterKnife's DebouncingOnClickListener drops a click that comes right after another one,
    // which helps keep a double tap from finishing the screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mToolBarTitle = Utils.findRequiredViewAsType(source, R.id.toolBarTitle, "field 'mToolBarTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.toolBarRight, "field 'mToolBarRight' and method 'onViewClicked'");
    target.mToolBarRight = Utils.castView(view, R.id.toolBarRight, "field 'mToolBarRight'", TextView.class);
    toolBarRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mToolBarRL = Utils.findRequiredViewAsType(source, R.id.toolBarRL, "field 'mToolBarRL'", RelativeLayout.class);
    target.mRemarkTv = Utils.findRequiredViewAsType(source, R.id.remarkTv, "field 'mRemarkTv'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderRemarkActivity target = this.target;
    // A second unbind throws, because target is already null after the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields are cleared, so the guard above catches any call that repeats
    // unbind.
    this.target = null;

    target.mToolbarLeftImg = null;
    target.mToolBarTitle = null;
    target.mToolBarRight = null;
    target.mToolBarRL = null;
    target.mRemarkTv = null;

    // Removing the listeners drops their references to the activity held by the anonymous classes.
    toolbarLeftImgView.setOnClickListener(null);
    toolbarLeftImgView = null;
    toolBarRightView.setOnClickListener(null);
    toolBarRightView = null;
  }
}

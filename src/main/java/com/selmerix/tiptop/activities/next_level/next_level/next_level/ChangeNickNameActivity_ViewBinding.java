/*
 * Connects ChangeNickNameActivity to its layout: the back image, title, toolbar container and name
 * input go into the activity's fields, and clicks on the back image, the change button and
 * changeusername_img all go to one onViewClicked. unbind clears the same fields and listeners
 * afterwards.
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

/**
 * Binds ChangeNickNameActivity's toolbar, name input and buttons by id.
 * Every id must be present in the layout.
 */
public class ChangeNickNameActivity_ViewBinding implements Unbinder {
  private ChangeNickNameActivity target;

  private View toolbarLeftImgView;

  /**
   * The button and image are bound for clicks only; these fields keep the views so unbind can
   * remove their listeners.
   */
  private View changeusername_btnView;

  private View changeusername_imgView;

  @UiThread
  public ChangeNickNameActivity_ViewBinding(ChangeNickNameActivity target) {
    // Without a source view, binding looks through the activity's whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangeNickNameActivity_ViewBinding(final ChangeNickNameActivity target, View source) {
    this.target = target;

    View view;
    // Lookups run in this order, and the first one that fails throws, leaving the fields assigned
    // before it already set.
    view = Utils.findRequiredView(source, R.id.toolbarLeftImg, "field 'mToolbarLeftImg' and method 'onViewClicked'");
    target.mToolbarLeftImg = Utils.castView(view, R.id.toolbarLeftImg, "field 'mToolbarLeftImg'", ImageView.class);
    toolbarLeftImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All three clickable views share onViewClicked, which receives the clicked view to tell
        // which one fired.
        target.onViewClicked(p0);
      }
    });
    target.mToolBarTitle = Utils.findRequiredViewAsType(source, R.id.toolBarTitle, "field 'mToolBarTitle'", TextView.class);
    target.mToolBarRL = Utils.findRequiredViewAsType(source, R.id.toolBarRL, "field 'mToolBarRL'", RelativeLayout.class);
    target.mChangeusernameUsername = Utils.findRequiredViewAsType(source, R.id.changeusername_username, "field 'mChangeusernameUsername'", EditText.class);
    // No activity field takes this view, so the error text names only the method.
    view = Utils.findRequiredView(source, R.id.changeusername_btn, "method 'onViewClicked'");
    changeusername_btnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.changeusername_img, "method 'onViewClicked'");
    changeusername_imgView = view;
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
    ChangeNickNameActivity target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the four fields lets the views be collected even if the activity object outlives its
    // layout.
    target.mToolbarLeftImg = null;
    target.mToolBarTitle = null;
    target.mToolBarRL = null;
    target.mChangeusernameUsername = null;

    // Removing the listeners stops the views from holding the target through the click
    // callbacks.
    toolbarLeftImgView.setOnClickListener(null);
    toolbarLeftImgView = null;
    // Each clickable view needs its listener removed, including the two that never reached an
    // activity field.
    changeusername_btnView.setOnClickListener(null);
    changeusername_btnView = null;
    changeusername_imgView.setOnClickListener(null);
    changeusername_imgView = null;
  }
}

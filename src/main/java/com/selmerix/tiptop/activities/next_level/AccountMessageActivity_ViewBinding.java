/*
 * Connects AccountMessageActivity's annotated view fields and its click handler to views in the
 * layout, and undoes this in unbind. The constructor looks up each view by id and casts it into
 * the target's field. For the three clickable views it also sets a listener that calls
 * onViewClicked. unbind clears the fields and listeners.
 */
package com.selmerix.tiptop.activities.next_level;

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

import de.hdodenhof.circleimageview.CircleImageView;

public class AccountMessageActivity_ViewBinding implements Unbinder {
  private AccountMessageActivity target;

  private View toolbarLeftImgView;
  private View rl01View;
  private View rl02View;

  @UiThread
  public AccountMessageActivity_ViewBinding(AccountMessageActivity target) {
    // With no root given, views are searched from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AccountMessageActivity_ViewBinding(AccountMessageActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup fails with an exception that cites this description when the id is missing
    // from the layout.
    view = Utils.findRequiredView(source, R.id.toolbarLeftImg, "field 'mToolbarLeftImg' and method 'onViewClicked'");
    target.mToolbarLeftImg = Utils.castView(view, R.id.toolbarLeftImg, "field 'mToolbarLeftImg'", ImageView.class);
    // The view is kept so that unbind can remove its listener.
    toolbarLeftImgView = view;
    // The debouncing listener ignores a repeat click that arrives before the previous one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mToolBarTitle = Utils.findRequiredViewAsType(source, R.id.toolBarTitle, "field 'mToolBarTitle'", TextView.class);
    target.mToolBarRL = Utils.findRequiredViewAsType(source, R.id.toolBarRL, "field 'mToolBarRL'", RelativeLayout.class);
    target.mCircleImageView = Utils.findRequiredViewAsType(source, R.id.circleImageView, "field 'mCircleImageView'", CircleImageView.class);
    target.mNickNameTv = Utils.findRequiredViewAsType(source, R.id.nickNameTv, "field 'mNickNameTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.RL01, "method 'onViewClicked'");
    rl01View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.RL02, "method 'onViewClicked'");
    rl02View = view;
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
    AccountMessageActivity target = this.target;
    // A second call throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbarLeftImg = null;
    target.mToolBarTitle = null;
    target.mToolBarRL = null;
    target.mCircleImageView = null;
    target.mNickNameTv = null;

    // Removing the listeners drops their references to target, so the views no longer hold on to
    // the activity.
    toolbarLeftImgView.setOnClickListener(null);
    toolbarLeftImgView = null;
    rl01View.setOnClickListener(null);
    rl01View = null;
    rl02View.setOnClickListener(null);
    rl02View = null;
  }
}

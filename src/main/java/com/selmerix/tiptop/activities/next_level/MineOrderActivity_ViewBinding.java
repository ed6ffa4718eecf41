/*
 * Connects a MineOrderActivity to its toolbar title, back image, toolbar layout, MagicIndicator
 * tab strip and ViewPager. Each is found by id in a source view and written into the activity's
 * fields. Only the toolbar's left image gets a click listener, which forwards to onViewClicked.
 * unbind clears the fields and that listener, and throws if the binding was already cleared.
 */
package com.selmerix.tiptop.activities.next_level;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selmerix.tiptop.R;
import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * Binds MineOrderActivity's toolbar, tab indicator and pager by id.
 * Every id must be present in the layout.
 */
public class MineOrderActivity_ViewBinding implements Unbinder {
  private MineOrderActivity target;

  private View toolbarLeftImgView;

  @UiThread
  public MineOrderActivity_ViewBinding(MineOrderActivity target) {
    // With no explicit source, the lookups search the whole decor view, so the layout must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MineOrderActivity_ViewBinding(final MineOrderActivity target, View source) {
    this.target = target;

    View view;
    target.mToolBarTitle = Utils.findRequiredViewAsType(source, R.id.toolBarTitle, "field 'mToolBarTitle'", TextView.class);
    // The view is held in toolbarLeftImgView as well as in the activity's field, so unbind can
    // still reach it after the field is nulled.
    view = Utils.findRequiredView(source, R.id.toolbarLeftImg, "field 'mToolbarLeftImg' and method 'onViewClicked'");
    target.mToolbarLeftImg = Utils.castView(view, R.id.toolbarLeftImg, "field 'mToolbarLeftImg'", ImageView.class);
    toolbarLeftImgView = view;
    // DebouncingOnClickListener ignores further clicks until its re-enabling post runs on the main
    // thread, so a rapid double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mToolBarRL = Utils.findRequiredViewAsType(source, R.id.toolBarRL, "field 'mToolBarRL'", RelativeLayout.class);
    target.mMagicIndicator = Utils.findRequiredViewAsType(source, R.id.magic_indicator, "field 'mMagicIndicator'", MagicIndicator.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MineOrderActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing this.target before nulling the fields makes any repeated unbind hit the check
    // above.
    this.target = null;

    target.mToolBarTitle = null;
    target.mToolbarLeftImg = null;
    target.mToolBarRL = null;
    target.mMagicIndicator = null;
    target.mViewPager = null;

    // Removing the listeners stops the views from holding the target through the click
    // callbacks.
    toolbarLeftImgView.setOnClickListener(null);
    toolbarLeftImgView = null;
  }
}

/*
 * Connects a BottomNavigationActivity to its views. The constructor finds the frame layout and the
 * two tab TextViews in a source view, writes them into the activity's fields and sends clicks on
 * both tabs to the activity's onViewClicked. unbind undoes this by clearing the fields and
 * listeners, and works once per binding.
 */
package com.selmerix.tiptop.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selmerix.tiptop.R;

/**
 * Binds BottomNavigationActivity's frame and its two tab buttons by id.
 * Every id must be present in the layout.
 */
public class BottomNavigationActivity_ViewBinding implements Unbinder {
  private BottomNavigationActivity target;

  private View storeTVView;

  private View mineTVView;

  @UiThread
  public BottomNavigationActivity_ViewBinding(BottomNavigationActivity target) {
    // With no explicit source, views are looked up in the window's decor view, so the activity's
    // content view must already be set or the lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BottomNavigationActivity_ViewBinding(final BottomNavigationActivity target, View source) {
    this.target = target;

    View view;
    target.mFramLayout = Utils.findRequiredViewAsType(source, R.id.framLayout, "field 'mFramLayout'", FrameLayout.class);
    // findRequiredView throws with the quoted description when the id is absent. The found view is
    // also kept in storeTVView so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.storeTV, "field 'mStoreTV' and method 'onViewClicked'");
    target.mStoreTV = Utils.castView(view, R.id.storeTV, "field 'mStoreTV'", TextView.class);
    storeTVView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Both tabs share this one handler, so the activity tells them apart by the clicked view
        // p0.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mineTV, "field 'mMineTV' and method 'onViewClicked'");
    target.mMineTV = Utils.castView(view, R.id.mineTV, "field 'mMineTV'", TextView.class);
    mineTVView = view;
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
    BottomNavigationActivity target = this.target;
    // A second unbind fails here, because this.target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFramLayout = null;
    target.mStoreTV = null;
    target.mMineTV = null;

    // Removing the listeners stops the views from holding the target through the click
    // callbacks.
    storeTVView.setOnClickListener(null);
    storeTVView = null;
    mineTVView.setOnClickListener(null);
    mineTVView = null;
  }
}

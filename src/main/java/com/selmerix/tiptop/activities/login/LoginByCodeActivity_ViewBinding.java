/*
 * Looks up LoginByCodeActivity's phone input, code input and get-code button, stores them in the
 * activity's fields, and sends clicks on the get-code and login buttons to the activity's
 * onViewClicked; unbind undoes both. Construct it only after the activity's content view is set,
 * because every lookup searches the current view tree and stops the constructor if it finds
 * nothing.
 */
package com.selmerix.tiptop.activities.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selmerix.tiptop.R;

/**
 * Binds LoginByCodeActivity's inputs and buttons by id.
 * Every id must be present in the layout.
 */
public class LoginByCodeActivity_ViewBinding implements Unbinder {
  private LoginByCodeActivity target;

  /**
   * These two views are kept here only so unbind can detach their listeners; the login button has
   * no field on the activity.
   */
  private View loginByCode_getCodeView;

  private View loginByCode_loginbtnView;

  @UiThread
  public LoginByCodeActivity_ViewBinding(LoginByCodeActivity target) {
    // Without a source view, binding looks through the activity's whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginByCodeActivity_ViewBinding(final LoginByCodeActivity target, View source) {
    this.target = target;

    View view;
    // The quoted text names the field in the error that Utils raises when the id is missing or the
    // view has another type.
    target.mLoginByCodePhone = Utils.findRequiredViewAsType(source, R.id.loginByCode_phone, "field 'mLoginByCodePhone'", EditText.class);
    target.mLoginByCodeCodeInput = Utils.findRequiredViewAsType(source, R.id.loginByCode_codeInput, "field 'mLoginByCodeCodeInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.loginByCode_getCode, "field 'mLoginByCodeGetCode' and method 'onViewClicked'");
    target.mLoginByCodeGetCode = Utils.castView(view, R.id.loginByCode_getCode, "field 'mLoginByCodeGetCode'", Button.class);
    loginByCode_getCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // DebouncingOnClickListener drops rapid repeat clicks; both buttons call the same
        // onViewClicked, which gets the clicked view to tell them apart.
        target.onViewClicked(p0);
      }
    });
    // Only the click is bound for this button, so the error text names just the method.
    view = Utils.findRequiredView(source, R.id.loginByCode_loginbtn, "method 'onViewClicked'");
    loginByCode_loginbtnView = view;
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
    LoginByCodeActivity target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be collected even if the activity object outlives its
    // layout.
    target.mLoginByCodePhone = null;
    target.mLoginByCodeCodeInput = null;
    target.mLoginByCodeGetCode = null;

    // Removing the listeners stops the views from holding the target through the click
    // callbacks.
    loginByCode_getCodeView.setOnClickListener(null);
    loginByCode_getCodeView = null;
    loginByCode_loginbtnView.setOnClickListener(null);
    loginByCode_loginbtnView = null;
  }
}

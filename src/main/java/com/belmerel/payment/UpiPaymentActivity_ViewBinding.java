/*
 * Looks up UpiPaymentActivity's six view fields by id and wires the continue and back rows to its
 * onClick and goBack methods. The constructor fills the target's fields and keeps the two clicked
 * views, and unbind reverses both. unbind must therefore come after binding and run only once.
 */
package com.belmerel.payment;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmerel.R;

/**
 * Binds UpiPaymentActivity's views, its continue click and its back click; unbind clears them.
 */
public class UpiPaymentActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null once unbound, and that null is the guard that makes a second unbind throw.
   */
  private UpiPaymentActivity target;

  /**
   * Kept so that unbind can remove the listener set on it.
   */
  private View continueView;

  private View backView;

  public UpiPaymentActivity_ViewBinding(UpiPaymentActivity target) {
    // Uses the window's decor view as root, so setContentView must run before binding.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each required lookup throws if the id is missing or is of another type, and the message names
   * the field or method.
   */
  public UpiPaymentActivity_ViewBinding(final UpiPaymentActivity target, View source) {
    this.target = target;

    View view;
    target.paymentWebView = Utils.findRequiredViewAsType(source, R.id.payment_webview, "field 'paymentWebView'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.rl_progress_bar, "field 'progressBar'", RelativeLayout.class);
    target.tvTotalAmount = Utils.findRequiredViewAsType(source, R.id.tv_total_amount, "field 'tvTotalAmount'", TextView.class);
    target.upiTextInput = Utils.findRequiredViewAsType(source, R.id.upi_text_input, "field 'upiTextInput'", EditText.class);
    target.llUpiError = Utils.findRequiredViewAsType(source, R.id.ll_upi_error, "field 'llUpiError'", LinearLayout.class);
    target.llUpi = Utils.findRequiredViewAsType(source, R.id.ll_upi, "field 'llUpi'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_continue, "method 'onClick'");
    continueView = view;
    // Butter Knife's debouncing listener drops further clicks until the main thread runs the
    // re-enable it posts, so a quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_back, "method 'goBack'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
  }

  @Override
  public void unbind() {
    UpiPaymentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later unbind fails at the check above.
    this.target = null;

    target.paymentWebView = null;
    target.progressBar = null;
    target.tvTotalAmount = null;
    target.upiTextInput = null;
    target.llUpiError = null;
    target.llUpi = null;

    continueView.setOnClickListener(null);
    continueView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}

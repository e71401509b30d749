/*
 * Looks up each view field of OtherUpiOptions by id under a root view and fails if any is absent.
 * It also wires the back row to goBack through a debouncing click listener. unbind clears these
 * fields and the listener.
 */
package com.belmerel.payment;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmerel.R;

public class OtherUpiOptions_ViewBinding implements Unbinder {
  private OtherUpiOptions target;

  private View llBackView;

  public OtherUpiOptions_ViewBinding(OtherUpiOptions target) {
    // Uses the window's decor view as the root, so binding after setContentView finds the layout's
    // views.
    this(target, target.getWindow().getDecorView());
  }

  public OtherUpiOptions_ViewBinding(final OtherUpiOptions target, View source) {
    this.target = target;

    View view;
    // Throws when the id is absent or the view has another type; the string names the field in
    // that message.
    target.tvTotalAmount = Utils.findRequiredViewAsType(source, R.id.tv_total_amount, "field 'tvTotalAmount'", TextView.class);
    target.bPay = Utils.findRequiredViewAsType(source, R.id.b_pay, "field 'bPay'", Button.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_upi_options, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.rl_progress_bar, "field 'progressBar'", RelativeLayout.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.payment_webview, "field 'webView'", WebView.class);
    target.linearLayout = Utils.findRequiredViewAsType(source, R.id.ll_parent, "field 'linearLayout'", LinearLayout.class);
    target.progressBarPayment = Utils.findRequiredViewAsType(source, R.id.rl_progress_bar_payment, "field 'progressBarPayment'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_back, "method 'goBack'");
    llBackView = view;
    // The debouncing listener ignores clicks arriving in quick succession, so a fast double tap
    // calls goBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.goBack();
      }
    });
  }

  @Override
  public void unbind() {
    OtherUpiOptions target = this.target;
    // Clearing target first makes a second unbind throw instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTotalAmount = null;
    target.bPay = null;
    target.recyclerView = null;
    target.progressBar = null;
    target.webView = null;
    target.linearLayout = null;
    target.progressBarPayment = null;

    llBackView.setOnClickListener(null);
    llBackView = null;
  }
}

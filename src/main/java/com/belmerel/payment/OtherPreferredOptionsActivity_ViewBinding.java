/*
 * Connects the activity's annotated view fields and its back click handler to the views of its
 * layout. The one-argument constructor uses the window's decor view as the root for every lookup,
 * and each lookup throws if the view is missing or has the wrong type. The back view is kept so
 * unbind can remove its listener; unbind also nulls every bound field and throws when called a
 * second time.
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

public class OtherPreferredOptionsActivity_ViewBinding implements Unbinder {
  private OtherPreferredOptionsActivity target;

  private View llBackView;

  public OtherPreferredOptionsActivity_ViewBinding(OtherPreferredOptionsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OtherPreferredOptionsActivity_ViewBinding(final OtherPreferredOptionsActivity target,
      View source) {
    this.target = target;

    target.tvTotalAmount = Utils.findRequiredViewAsType(source, R.id.tv_total_amount, "field 'tvTotalAmount'", TextView.class);
    target.bPay = Utils.findRequiredViewAsType(source, R.id.b_pay, "field 'bPay'", Button.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_preferred_options, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.rl_progress_bar, "field 'progressBar'", RelativeLayout.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.payment_webview, "field 'webView'", WebView.class);
    target.linearLayout = Utils.findRequiredViewAsType(source, R.id.ll_parent, "field 'linearLayout'", LinearLayout.class);
    target.progressBarPayment = Utils.findRequiredViewAsType(source, R.id.rl_progress_bar_payment, "field 'progressBarPayment'", RelativeLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ll_back, "method 'goBack'");
    llBackView = view;
    // A debouncing listener ignores further clicks that arrive right after one it has already
    // handled, so a double tap on back runs goBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
  }

  @Override
  public void unbind() {
    OtherPreferredOptionsActivity target = this.target;
    // The target doubles as the bound flag: null means this binding was already cleared.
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

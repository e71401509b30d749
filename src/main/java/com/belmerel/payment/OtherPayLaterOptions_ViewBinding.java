/*
 * Connects OtherPayLaterOptions' view fields and its back handler to views in its layout. The
 * constructor finds each view by id, assigns it to the matching activity field and attaches a
 * debouncing click listener on ll_back that calls goBack. unbind reverses this by nulling the
 * fields and removing the listener, and it may run only once.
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

public class OtherPayLaterOptions_ViewBinding implements Unbinder {
  private OtherPayLaterOptions target;

  /**
   * Kept only so unbind can remove the click listener from the back view.
   */
  private View view908;

  /**
   * Searches from the window's decor view, so the activity's content must already be set; onCreate
   * calls setContentView before binding.
   */
  public OtherPayLaterOptions_ViewBinding(OtherPayLaterOptions target) {
    this(target, target.getWindow().getDecorView());
  }

  public OtherPayLaterOptions_ViewBinding(final OtherPayLaterOptions target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of another type makes this throw, with the quoted field name in the
    // message.
    target.tvTotalAmount = Utils.findRequiredViewAsType(source, R.id.tv_total_amount, "field 'tvTotalAmount'", TextView.class);
    target.bPay = Utils.findRequiredViewAsType(source, R.id.b_pay, "field 'bPay'", Button.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_pay_later_options, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.rl_progress_bar, "field 'progressBar'", RelativeLayout.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.payment_webview, "field 'webView'", WebView.class);
    target.linearLayout = Utils.findRequiredViewAsType(source, R.id.ll_parent, "field 'linearLayout'", LinearLayout.class);
    target.progressBarPayment = Utils.findRequiredViewAsType(source, R.id.rl_progress_bar_payment, "field 'progressBarPayment'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_back, "method 'goBack'");
    view908 = view;
    // Debouncing ignores rapid repeated clicks, so a burst of taps runs goBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
  }

  @Override
  public void unbind() {
    OtherPayLaterOptions target = this.target;
    // A second unbind throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTotalAmount = null;
    target.bPay = null;
    target.recyclerView = null;
    target.progressBar = null;
    target.webView = null;
    target.linearLayout = null;
    target.progressBarPayment = null;

    view908.setOnClickListener(null);
    view908 = null;
  }
}

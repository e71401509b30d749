/*
 * Binds CardPaymentActivity's annotated view fields and click handlers to the views in its layout;
 * ButterKnife.bind(this) in onCreate locates this class by name. The constructor looks up each id
 * under a root view and wires the pay and back views to onClickPay and goBack. unbind reverses
 * every step and may run only once.
 */
package com.belmerel.payment;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmerel.R;

public class CardPaymentActivity_ViewBinding implements Unbinder {
  private CardPaymentActivity target;

  /**
   * Kept so that unbind can detach the pay button's listener.
   */
  private View view7f090066;

  /**
   * Kept so that unbind can detach the back view's listener.
   */
  private View view7f09019e;

  /**
   * The window's decor view is used as the root, so any view in the activity's content can be
   * found.
   */
  public CardPaymentActivity_ViewBinding(CardPaymentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CardPaymentActivity_ViewBinding(final CardPaymentActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent or the view is not of the expected type, naming the
    // quoted field in the message.
    target.etCvv = Utils.findRequiredViewAsType(source, R.id.et_cvv, "field 'etCvv'", EditText.class);
    target.llEtCvv = Utils.findRequiredViewAsType(source, R.id.ll_et_cvv, "field 'llEtCvv'", LinearLayout.class);
    target.etExpiryDate = Utils.findRequiredViewAsType(source, R.id.et_expiry_date, "field 'etExpiryDate'", EditText.class);
    target.etNameCard = Utils.findRequiredViewAsType(source, R.id.et_name_card, "field 'etNameCard'", EditText.class);
    target.etCardNumber = Utils.findRequiredViewAsType(source, R.id.et_card_number, "field 'etCardNumber'", EditText.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.payment_webview, "field 'webView'", WebView.class);
    target.tvTotalAmount = Utils.findRequiredViewAsType(source, R.id.tv_total_amount, "field 'tvTotalAmount'", TextView.class);
    target.llCardNumberError = Utils.findRequiredViewAsType(source, R.id.ll_card_number_error, "field 'llCardNumberError'", LinearLayout.class);
    target.llNameError = Utils.findRequiredViewAsType(source, R.id.ll_card_name_error, "field 'llNameError'", LinearLayout.class);
    target.infoBtn = Utils.findRequiredViewAsType(source, R.id.infobtn, "field 'infoBtn'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.rl_progress_bar, "field 'progressBar'", RelativeLayout.class);
    target.expiryDateError = Utils.findRequiredViewAsType(source, R.id.ll_expiry_date_error, "field 'expiryDateError'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.b_pay, "method 'onClickPay'");
    view7f090066 = view;
    // A debouncing listener collapses rapid repeated taps, so onClickPay is not entered twice for
    // one burst of clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickPay();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_back, "method 'goBack'");
    view7f09019e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.goBack();
      }
    });
  }

  @Override
  public void unbind() {
    CardPaymentActivity target = this.target;
    // A null target means unbind already ran; clearing it first makes a second call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etCvv = null;
    target.llEtCvv = null;
    target.etExpiryDate = null;
    target.etNameCard = null;
    target.etCardNumber = null;
    target.webView = null;
    target.tvTotalAmount = null;
    target.llCardNumberError = null;
    target.llNameError = null;
    target.infoBtn = null;
    target.progressBar = null;
    target.expiryDateError = null;

    view7f090066.setOnClickListener(null);
    view7f090066 = null;
    view7f09019e.setOnClickListener(null);
    view7f09019e = null;
  }
}

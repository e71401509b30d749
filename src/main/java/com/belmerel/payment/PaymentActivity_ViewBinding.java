/*
 * Binds PaymentActivity's view fields to views found by id under a source view, wires two
 * debounced click handlers, and undoes all of it in unbind. The constructor uses required lookups,
 * so a missing id or a view of the wrong type fails at bind time instead of surfacing later as a
 * null field. The two views that carry listeners are also kept in this object's own fields so that
 * unbind can detach their listeners. unbind clears the target reference and every field the
 * constructor set, and it may run only once per instance.
 */
package com.belmerel.payment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmerel.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class PaymentActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields get filled. unbind sets this to null, and a null value is what marks the
   * bindings as cleared, so a second unbind call throws.
   */
  private PaymentActivity target;

  /**
   * Kept so unbind can remove the click listener from the preferred-method row. The activity's own
   * field for the same view is nulled separately.
   */
  private View preferredPaymentMethodView;

  /**
   * The back view gets a click handler but no field on the activity, so this reference is the only
   * way unbind can reach it to detach the listener.
   */
  private View backView;

  /**
   * Binds against the window's decor view, so the activity's content view must already be set (for
   * example by setContentView). Otherwise the ids are not found and the required lookups throw.
   */
  @UiThread
  public PaymentActivity_ViewBinding(PaymentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PaymentActivity_ViewBinding(final PaymentActivity target, View source) {
    // Stored first so unbind can later reach the same activity and clear its fields.
    this.target = target;

    // Reused for the two views that need a click listener as well as, or instead of, a field.
    View view;
    // Each required lookup throws an exception whose message includes the description string when
    // the id is absent or the view has the wrong type, so a layout change shows up here at bind
    // time.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
    target.llUpiLayout = Utils.findRequiredViewAsType(source, R.id.ll_upi, "field 'llUpiLayout'", LinearLayout.class);
    target.tvCodMethod = Utils.findRequiredViewAsType(source, R.id.tv_cod_method, "field 'tvCodMethod'", TextView.class);
    target.tvCodMethodName = Utils.findRequiredViewAsType(source, R.id.tv_cod_method_name, "field 'tvCodMethodName'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.rl_progress_bar, "field 'progressBar'", RelativeLayout.class);
    target.progressBarPayment = Utils.findRequiredViewAsType(source, R.id.rl_progress_bar_payment, "field 'progressBarPayment'", RelativeLayout.class);
    target.llPreferredPaymentView = Utils.findRequiredViewAsType(source, R.id.ll_preferred_method_view, "field 'llPreferredPaymentView'", LinearLayout.class);
    target.preferredPaymentMethodTitle = Utils.findRequiredViewAsType(source, R.id.tv_Preferred_method_title, "field 'preferredPaymentMethodTitle'", TextView.class);
    // Found as a plain View first because the same view needs both a typed field and a listener.
    // The description names both uses so a failure message points at each of them.
    view = Utils.findRequiredView(source, R.id.ll_preferred_method, "field 'llPreferredPayment' and method 'onClickPreferredPaymentMethod'");
    // The cast then checks that the plain view really is a LinearLayout before it is stored in the
    // field.
    target.llPreferredPayment = Utils.castView(view, R.id.ll_preferred_method, "field 'llPreferredPayment'", LinearLayout.class);
    preferredPaymentMethodView = view;
    // DebouncingOnClickListener ignores further clicks on any debounced listener until it is
    // re-enabled on the main thread, so a quick double tap calls onClickPreferredPaymentMethod
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPreferredPaymentMethod();
      }
    });
    target.preferredMethodIcon = Utils.findRequiredViewAsType(source, R.id.preferred_method_image, "field 'preferredMethodIcon'", SimpleDraweeView.class);
    target.preferredMethodName = Utils.findRequiredViewAsType(source, R.id.tv_preferred_method_name, "field 'preferredMethodName'", TextView.class);
    target.preferredPaymentMessageView = Utils.findRequiredViewAsType(source, R.id.ll_preferred_payment_message_view, "field 'preferredPaymentMessageView'", LinearLayout.class);
    target.preferredMethodMsgImage = Utils.findRequiredViewAsType(source, R.id.preferred_method_msg_image, "field 'preferredMethodMsgImage'", ImageView.class);
    target.preferredMethodMessage = Utils.findRequiredViewAsType(source, R.id.tv_preferred_method_message, "field 'preferredMethodMessage'", TextView.class);
    target.ivPreferredMethod = Utils.findRequiredViewAsType(source, R.id.iv_preferred_method, "field 'ivPreferredMethod'", ImageView.class);
    target.llShoppingFeeMsg = Utils.findRequiredViewAsType(source, R.id.ll_shipping_fee_msg, "field 'llShoppingFeeMsg'", LinearLayout.class);
    target.ivShippingFeeMsg = Utils.findRequiredViewAsType(source, R.id.iv_shipping_fee_msg, "field 'ivShippingFeeMsg'", ImageView.class);
    target.tvShippingFeeMsg = Utils.findRequiredViewAsType(source, R.id.tv_shipping_fee_msg, "field 'tvShippingFeeMsg'", TextView.class);
    target.rc_wallet_list = Utils.findRequiredViewAsType(source, R.id.rcv_wallet_list, "field 'rc_wallet_list'", RecyclerView.class);
    target.linLytPaymentOptUPI_ID = Utils.findRequiredViewAsType(source, R.id.linLytPaymentOptUPI_ID, "field 'linLytPaymentOptUPI_ID'", LinearLayout.class);
    target.ll_upi_id_payment_method = Utils.findRequiredViewAsType(source, R.id.ll_upi_id_payment_method, "field 'll_upi_id_payment_method'", LinearLayout.class);
    target.tv_upi_id_payment_method = Utils.findRequiredViewAsType(source, R.id.tv_upi_id_payment_method, "field 'tv_upi_id_payment_method'", TextView.class);
    target.linLytUPI_ID = Utils.findRequiredViewAsType(source, R.id.linLytUPI_ID, "field 'linLytUPI_ID'", LinearLayout.class);
    target.upi_text_input = Utils.findRequiredViewAsType(source, R.id.upi_text_input, "field 'upi_text_input'", EditText.class);
    target.ll_upi_error = Utils.findRequiredViewAsType(source, R.id.ll_upi_error, "field 'll_upi_error'", LinearLayout.class);
    target.linLytPaymentOptCard = Utils.findRequiredViewAsType(source, R.id.linLytPaymentOptCard, "field 'linLytPaymentOptCard'", LinearLayout.class);
    target.ll_card_payment_method = Utils.findRequiredViewAsType(source, R.id.ll_card_payment_method, "field 'll_card_payment_method'", LinearLayout.class);
    target.tv_card_payment_method = Utils.findRequiredViewAsType(source, R.id.tv_card_payment_method, "field 'tv_card_payment_method'", TextView.class);
    target.tv_card_payment_method_subtitle = Utils.findRequiredViewAsType(source, R.id.tv_card_payment_method_subtitle, "field 'tv_card_payment_method_subtitle'", TextView.class);
    target.linLytCardPayment = Utils.findRequiredViewAsType(source, R.id.linLytCardPayment, "field 'linLytCardPayment'", LinearLayout.class);
    target.et_card_number = Utils.findRequiredViewAsType(source, R.id.et_card_number, "field 'et_card_number'", EditText.class);
    target.ll_card_number_error = Utils.findRequiredViewAsType(source, R.id.ll_card_number_error, "field 'll_card_number_error'", LinearLayout.class);
    target.et_name_card = Utils.findRequiredViewAsType(source, R.id.et_name_card, "field 'et_name_card'", EditText.class);
    target.ll_card_name_error = Utils.findRequiredViewAsType(source, R.id.ll_card_name_error, "field 'll_card_name_error'", LinearLayout.class);
    target.et_expiry_date = Utils.findRequiredViewAsType(source, R.id.et_expiry_date, "field 'et_expiry_date'", EditText.class);
    target.et_cvv = Utils.findRequiredViewAsType(source, R.id.et_cvv, "field 'et_cvv'", EditText.class);
    target.cvvError = Utils.findRequiredViewAsType(source, R.id.ll_cvv_error, "field 'cvvError'", LinearLayout.class);
    target.walletTitle = Utils.findRequiredViewAsType(source, R.id.tv_wallet_title, "field 'walletTitle'", TextView.class);
    target.plus = Utils.findRequiredViewAsType(source, R.id.plus, "field 'plus'", ImageView.class);
    target.plusSign = Utils.findRequiredViewAsType(source, R.id.plusSign, "field 'plusSign'", ImageView.class);
    target.netBanking = Utils.findRequiredViewAsType(source, R.id.ll_net_banking, "field 'netBanking'", LinearLayout.class);
    target.netBankingSelected = Utils.findRequiredViewAsType(source, R.id.iv_net_banking, "field 'netBankingSelected'", ImageView.class);
    target.otherUpiApps = Utils.findRequiredViewAsType(source, R.id.other_upi_apps, "field 'otherUpiApps'", LinearLayout.class);
    target.netBankingTitle = Utils.findRequiredViewAsType(source, R.id.tv_net_banking_method, "field 'netBankingTitle'", TextView.class);
    target.cardMessageView = Utils.findRequiredViewAsType(source, R.id.ll_card_message_view, "field 'cardMessageView'", LinearLayout.class);
    target.cardMessageImage = Utils.findRequiredViewAsType(source, R.id.card_msg_image, "field 'cardMessageImage'", SimpleDraweeView.class);
    target.cardMessage = Utils.findRequiredViewAsType(source, R.id.tv_card_message, "field 'cardMessage'", TextView.class);
    target.netBankingMessageView = Utils.findRequiredViewAsType(source, R.id.ll_net_banking_message_view, "field 'netBankingMessageView'", LinearLayout.class);
    target.netBankingMessageImage = Utils.findRequiredViewAsType(source, R.id.net_banking_msg_image, "field 'netBankingMessageImage'", SimpleDraweeView.class);
    target.netBankingMessage = Utils.findRequiredViewAsType(source, R.id.tv_net_banking_message, "field 'netBankingMessage'", TextView.class);
    target.codMessageView = Utils.findRequiredViewAsType(source, R.id.ll_cod_message_view, "field 'codMessageView'", LinearLayout.class);
    target.codMessageImage = Utils.findRequiredViewAsType(source, R.id.cod_msg_image, "field 'codMessageImage'", SimpleDraweeView.class);
    target.codMessage = Utils.findRequiredViewAsType(source, R.id.tv_cod_message, "field 'codMessage'", TextView.class);
    target.upiMessageView = Utils.findRequiredViewAsType(source, R.id.ll_upi_message_view, "field 'upiMessageView'", LinearLayout.class);
    target.upiMessageImage = Utils.findRequiredViewAsType(source, R.id.upi_msg_image, "field 'upiMessageImage'", SimpleDraweeView.class);
    target.upiMessage = Utils.findRequiredViewAsType(source, R.id.tv_upi_message, "field 'upiMessage'", TextView.class);
    target.expiryDateError = Utils.findRequiredViewAsType(source, R.id.ll_expiry_date_error, "field 'expiryDateError'", LinearLayout.class);
    // Only a listener is bound here, because the activity has no field for this view. backView is
    // therefore the sole reference to it.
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
  @CallSuper
  public void unbind() {
    // A local copy lets the method clear this.target before nulling the activity's fields, which
    // makes any later unbind call hit the guard.
    PaymentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference means the activity holds no views after unbind. Any later use
    // of these fields gives a NullPointerException, so unbind must come after the last access to
    // them.
    target.scrollView = null;
    target.llUpiLayout = null;
    target.tvCodMethod = null;
    target.tvCodMethodName = null;
    target.progressBar = null;
    target.progressBarPayment = null;
    target.llPreferredPaymentView = null;
    target.preferredPaymentMethodTitle = null;
    target.llPreferredPayment = null;
    target.preferredMethodIcon = null;
    target.preferredMethodName = null;
    target.preferredPaymentMessageView = null;
    target.preferredMethodMsgImage = null;
    target.preferredMethodMessage = null;
    target.ivPreferredMethod = null;
    target.llShoppingFeeMsg = null;
    target.ivShippingFeeMsg = null;
    target.tvShippingFeeMsg = null;
    target.rc_wallet_list = null;
    target.linLytPaymentOptUPI_ID = null;
    target.ll_upi_id_payment_method = null;
    target.tv_upi_id_payment_method = null;
    target.linLytUPI_ID = null;
    target.upi_text_input = null;
    target.ll_upi_error = null;
    target.linLytPaymentOptCard = null;
    target.ll_card_payment_method = null;
    target.tv_card_payment_method = null;
    target.tv_card_payment_method_subtitle = null;
    target.linLytCardPayment = null;
    target.et_card_number = null;
    target.ll_card_number_error = null;
    target.et_name_card = null;
    target.ll_card_name_error = null;
    target.et_expiry_date = null;
    target.et_cvv = null;
    target.cvvError = null;
    target.walletTitle = null;
    target.plus = null;
    target.plusSign = null;
    target.netBanking = null;
    target.netBankingSelected = null;
    target.otherUpiApps = null;
    target.netBankingTitle = null;
    target.cardMessageView = null;
    target.cardMessageImage = null;
    target.cardMessage = null;
    target.netBankingMessageView = null;
    target.netBankingMessageImage = null;
    target.netBankingMessage = null;
    target.codMessageView = null;
    target.codMessageImage = null;
    target.codMessage = null;
    target.upiMessageView = null;
    target.upiMessageImage = null;
    target.upiMessage = null;
    target.expiryDateError = null;

    // The anonymous listeners capture target, so removing them drops the views' hold on the
    // activity. Without this, the activity would stay reachable through its views after unbind.
    preferredPaymentMethodView.setOnClickListener(null);
    preferredPaymentMethodView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}

/*
 * Collects a UPI ID, checks it through Razorpay, creates an order on the server, then submits a
 * UPI payment in an embedded WebView and returns the outcome to the caller with setResult.
 * onCreate reads the amount, order id, phone, language and cart from the intent. The continue tap
 * validates the ID, a valid ID leads to createCodOrder, and a successful order leads to
 * makePayment. makePayment shows the WebView and sets upiPaymentFlag, and from then on back press
 * asks for confirmation. Payment success and payment error both finish with result code 5, while a
 * confirmed cancel finishes with code 2.
 */
package com.belmerel.payment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belmerel.MainApplication;
import com.belmerel.R;
import com.belmerel.apis.RestController;
import com.belmerel.apis.RetrofitCallback;
import com.belmerel.models.CartModel;
import com.belmerel.models.OrderModel;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.razorpay.PaymentResultListener;
import com.razorpay.Razorpay;
import com.razorpay.ValidateVpaCallback;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;

import utils.CleverTapUtils;

public class UpiPaymentActivity extends AppCompatActivity {

  private final String TAG = UpiPaymentActivity.class.getName();
  @BindView(R.id.payment_webview)
  WebView paymentWebView;
  @BindView(R.id.rl_progress_bar)
  RelativeLayout progressBar;
  /**
   * Created in onCreate with the key resource and attached to paymentWebView. It is used both for
   * the VPA check and for submitting the payment.
   */
  private Razorpay razorpay;
  /**
   * Null until order creation succeeds. goBackPopup uses this to choose between the FAILED and
   * BACK_PRESS messages.
   */
  private OrderModel orderModel;
  @BindView(R.id.tv_total_amount)
  TextView tvTotalAmount;
  @BindView(R.id.upi_text_input)
  EditText upiTextInput;
  @BindView(R.id.ll_upi_error)
  LinearLayout llUpiError;
  @BindView(R.id.ll_upi)
  LinearLayout llUpi;
  private String orderId;
  private String userPhone;
  private Long amount, shippingFee;
  private CartModel cartModel;
  private String lang;
  /**
   * Set to true only in makePayment, once the WebView is shown. It switches back press from
   * closing the screen to asking for confirmation.
   */
  private boolean upiPaymentFlag = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_upi);
    ButterKnife.bind(this);
    // Missing numeric extras default to 0. The amount is in whole rupees and is multiplied by 100
    // in makePayment.
    amount = getIntent().getLongExtra("amount", 0L);
    orderId = getIntent().getStringExtra("orderId");
    userPhone = getIntent().getStringExtra("userPhone");
    shippingFee= getIntent().getLongExtra("shippingFee",0L);
    lang = getIntent().getStringExtra("lang");
    // createCodOrder calls methods on this object, so the caller must supply the cartModel extra.
    cartModel = (CartModel) getIntent().getSerializableExtra("cartModel");


    // Shown in whole rupees, for example an amount of 499 displays as "₹499".
    tvTotalAmount.setText("₹" + amount);
    razorpay = new Razorpay(this, getResources().getString(R.string.razorPayKey));
    // The WebView stays hidden until makePayment makes it visible for Razorpay's payment page.
    razorpay.setWebView(paymentWebView);

    upiTextInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Any edit clears the error state set by onClick or by a failed check: the error row is
        // hidden and the text colour and border are reset.
        llUpiError.setVisibility(View.GONE);
        upiTextInput.setTextColor(getResources().getColor(R.color.black));
        upiTextInput.setBackground(getResources().getDrawable(R.drawable.rounded_border_edit_text_box));
      }

      @Override
      public void afterTextChanged(Editable editable) {
        llUpiError.setVisibility(View.GONE);
      }
    });

  }

  @OnClick(R.id.tv_continue)
  void onClick() {
    // Blank or whitespace-only input shows the error without contacting Razorpay. The check below,
    // however, sends the untrimmed text.
    if (upiTextInput.getText().toString().trim().length() == 0) {
      llUpiError.setVisibility(View.VISIBLE);
      upiTextInput.setBackground(getResources().getDrawable(R.drawable.rounded_border_edit_text_box_error));
    } else {
      // The progress bar is shown and the keyboard hidden before the asynchronous VPA check
      // starts. Every branch of the callback hides the progress bar again.
      progressBar.setVisibility(View.VISIBLE);
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(upiTextInput.getWindowToken(), 0);
      razorpay.isValidVpa(upiTextInput.getText().toString(), new ValidateVpaCallback() {
        @Override
        public void onResponse(boolean isValid) {
          Log.d(TAG, isValid + "");
          if (isValid) {
            try {
              // The progress bar is hidden as soon as createCodOrder returns. The order request's
              // own callbacks never touch it.
              createCodOrder(cartModel, getApplicationContext(), lang);
              progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
              e.printStackTrace();
            }
          } else {
            // An invalid ID gets the same error styling as empty input.
            progressBar.setVisibility(View.GONE);
            llUpiError.setVisibility(View.VISIBLE);
            upiTextInput.setBackground(getResources().getDrawable(R.drawable.rounded_border_edit_text_box_error));
          }
        }


        // A failed check is shown to the user exactly like an invalid ID.
        @Override
        public void onFailure() {
          progressBar.setVisibility(View.GONE);
          llUpiError.setVisibility(View.VISIBLE);
          upiTextInput.setBackground(getResources().getDrawable(R.drawable.rounded_border_edit_text_box_error));
        }

      });
    }
  }

  @OnClick(R.id.ll_back)
  void goBack() {
    finish();
  }


  /**
   * Sends the analytics event, then builds the payment payload. The amount goes in the smallest
   * currency unit, so 250 rupees becomes 25000. order_id comes from the intent's orderId, not from
   * the server response, while the orderModel parameter is what the callbacks return to the
   * caller.
   */
  private void makePayment(OrderModel orderModel) throws Exception {
    HashMap<String, Object> eventData = new HashMap<>();
    eventData.put("payment_method", "upi_collect");
    CleverTapUtils.sendEvent("PROCEED_TO_PAY", eventData, this);
    JSONObject object = new JSONObject();
    object.put("description", "Upi Intent payment");
    object.put("method", "upi");
    object.put("order_id", orderId);
    object.put("amount", amount * 100);
    object.put("contact", userPhone);
    object.put("email", "void@razorpay.com");
    object.put("vpa", upiTextInput.getText().toString());
    object.put("currency", "INR");
    // The form is swapped for the WebView before submit so the payment page is visible, and the
    // flag is set so back press now asks before leaving.
    paymentWebView.setVisibility(View.VISIBLE);
    upiPaymentFlag = true;
    llUpi.setVisibility(View.GONE);
    razorpay.submit(object, new PaymentResultListener() {
      @Override
      public void onPaymentSuccess(String s) {
        Log.d(TAG, s);
        Intent intent = new Intent();
        intent.putExtra("MESSAGE", "ONLINE");
        intent.putExtra("orderResponse", orderModel);
        // Both outcomes use code 5, and the caller tells them apart by the MESSAGE extra, ONLINE
        // or FAILED.
        setResult(5, intent);
        finish();
      }

      @Override
      public void onPaymentError(int i, String s) {
        Log.d(TAG, s);
        Intent intent = new Intent();
        intent.putExtra("MESSAGE", "FAILED");
        intent.putExtra("orderResponse", orderModel);
        setResult(5, intent);
        finish();
      }
    });
  }


  /**
   * Emits a select_payment event to the JavaScript side with the mode, orderId and the order as
   * JSON, then closes the screen. It relies on the React instance having a current context.
   */
  public void callRNMethod(String mode, OrderModel orderModel) {
    ReactContext reactContext = ((MainApplication) getApplication()).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    WritableMap params = Arguments.createMap();
    params.putString("payment_methods", mode);
    params.putString("paymentId", orderId);
    params.putString("orderResponse",new Gson().toJson(orderModel));
    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("select_payment", params);
    finish();
  }

  @Override
  public void onBackPressed() {
    // Before the payment starts, back simply closes the screen with no result set. After that it
    // asks for confirmation.
    if (upiPaymentFlag) {
      goBackPopup();
    } else
      finish();

  }

  /**
   * The dialog cannot be cancelled, so only its buttons close it. Yes sends PAYMENT_CANCEL and
   * finishes with code 2, using FAILED if an order exists and BACK_PRESS otherwise. No just
   * dismisses the dialog. The dialog is shown only while the activity is alive, and any exception
   * is recorded to Crashlytics instead of propagating.
   */
  private void goBackPopup() {
    try {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(getString(R.string.transaction_cancel_message))
        .setCancelable(false)
        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            HashMap<String, Object> eventData = new HashMap<>();
            eventData.put("method", "upi_intent");
            CleverTapUtils.sendEvent("PAYMENT_CANCEL", eventData, getApplicationContext());
            Intent intent = new Intent();
            if (orderModel != null) {
              intent.putExtra("MESSAGE", "FAILED");
            } else {
              intent.putExtra("MESSAGE", "BACK_PRESS");
            }
            intent.putExtra("orderResponse", orderModel);
            setResult(2, intent);
            finish();
          }
        })
        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
          }
        });
      AlertDialog alert = builder.create();
      if (!this.isFinishing() && !this.isDestroyed()) {
        alert.show();
      }
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().recordException(e);
    }

  }


  /**
   * Puts orderId on the cart as its payment id when one exists, then posts the cart with the API
   * credentials, the language and the cart's tokens. On success it stores the order and starts the
   * payment. An exception from makePayment, a failure or an error response each show a toast and
   * finish without setting a result.
   */
  private void createCodOrder(CartModel mCartModel, Context context, String lang) {
    if (orderId != null) {
      mCartModel.setPaymentId(orderId);
    }
    Call call = RestController.getInstance(context)
      .getApiService()
      .createCodOrder(context.getString(R.string.api_user), context.getString(R.string.api_password), lang, mCartModel.getJwtToken(), mCartModel.getAccessToken(), mCartModel.getRefreshToken(), mCartModel);
    RestController.getInstance(context).handleResponse(call, new RetrofitCallback<OrderModel>(this) {
      @Override
      public void onSuccess(OrderModel res) {
        try {
          // Stored before makePayment so the back dialog reports FAILED rather than BACK_PRESS
          // from this point on.
          orderModel = res;
          makePayment(res);

        } catch (Exception e) {
          Toast.makeText(getBaseContext(), getResources().getString(R.string.went_wrong_message), Toast.LENGTH_SHORT).show();

          finish();
          e.printStackTrace();
        }
      }

      @Override
      public void onFailure(Throwable t) {
        Toast.makeText(getBaseContext(), getResources().getString(R.string.went_wrong_message), Toast.LENGTH_SHORT).show();

        finish();

        // The base handling runs after this activity has already been asked to finish.
        super.onFailure(t);
      }

      @Override
      public void onError(String message) {
        Toast.makeText(getBaseContext(), getResources().getString(R.string.went_wrong_message), Toast.LENGTH_SHORT).show();

        finish();
        super.onError(message);
      }
    });
  }

}

/*
 * Shows a UPI payment screen that lists the installed UPI apps ranked after the first three. When
 * Pay is tapped, it creates an order on the server and then hands the chosen app's package to
 * Razorpay for an intent payment. Control runs from onCreate to the Pay click, then
 * createCodOrder, initiatePayment and a Razorpay result. The flags isOrderInitiated,
 * paymentInProgress and isBackPressed are shared by these steps, the back popup and onDestroy.
 * Each exit goes through callRNMethod, which emits a select_payment event to React Native and then
 * finishes the activity.
 */
package com.belmerel.payment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belmerel.MainApplication;
import com.belmerel.R;
import com.belmerel.apis.RestController;
import com.belmerel.apis.RetrofitCallback;
import com.belmerel.models.CartModel;
import com.belmerel.models.OrderModel;
import com.belmerel.models.UpiDetails;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.razorpay.BaseRazorpay;
import com.razorpay.PaymentResultListener;
import com.razorpay.Razorpay;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;

import utils.CleverTapUtils;
import utils.CommonUtils;

public class OtherUpiOptions extends AppCompatActivity implements UpiAdapter.UpiClickListener, PriceChangeDialog.DialogActionListener {

    /**
     * Tag for the error-level logs written by this screen.
     */
    private final String TAG = OtherUpiOptions.class.getName();
    @BindView(R.id.tv_total_amount)
    TextView tvTotalAmount;
    @BindView(R.id.b_pay)
    Button bPay;
    @BindView(R.id.recycler_view_upi_options)
    RecyclerView recyclerView;
    @BindView(R.id.rl_progress_bar)
    RelativeLayout progressBar;
    @BindView(R.id.payment_webview)
    WebView webView;
    @BindView(R.id.ll_parent)
    LinearLayout linearLayout;
    @BindView(R.id.rl_progress_bar_payment)
    RelativeLayout progressBarPayment;
    private String userPhone;
    private CartModel cartModel;
    private long amount, shippingFee;
    /**
     * orderId starts as the intent extra and is replaced by the server's payment id after order
     * creation; it becomes Razorpay's order_id and the paymentId of every React Native event.
     */
    private String orderId, lang;
    /**
     * Built in onCreate with the app key; it needs the WebView set before submit and receives
     * request code 99 results.
     */
    private Razorpay razorpay;

    /**
     * Created only on a 400 reply; onclick acts only when it is non-null.
     */
    private PriceChangeDialog priceChangeDialog = null;
    /**
     * Passed as paymentMode through createCodOrder into initiatePayment.
     */
    private static String UPI_APPS = "upiApps";
    /**
     * order returned once order creation succeeds*/
    private OrderModel orderModel;
    /**
     * True from just before razorpay.submit until a result callback; it decides whether back opens
     * the popup and whether onDestroy reports FAILED or BACK_PRESS.
     */
    private Boolean paymentInProgress = false;
    boolean upiIntentClick = false;
    /**
     * The chosen app; it stays null until the app list has more than three entries, and while null
     * the Pay button does nothing.
     */
    UpiDetails upiDetails = null;
    /**
     * isBackPressed holds back the payment start when an order arrives after a back press;
     * isOrderInitiated marks that an order request has been sent.
     */
    private boolean isBackPressed = false ,isOrderInitiated = false;
    /**
     * Set once callRNMethod has sent an outcome, so that onDestroy sends no more.
     */
    private boolean isOutcomeSent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_upi_apps);
        ButterKnife.bind(this);
        cartModel = new Gson().fromJson(getIntent().getStringExtra("payment_data"), CartModel.class);
        amount = getIntent().getLongExtra("amount", 0);
        orderId = getIntent().getExtras().getString("orderId");
        userPhone = getIntent().getStringExtra("userPhone");
        lang = getIntent().getStringExtra("lang");
        // The serializable cartModel extra replaces the cart parsed just above, so this extra
        // decides the cart shown and sent with the order.
        cartModel = (CartModel) getIntent().getSerializableExtra("cartModel");
        shippingFee = getIntent().getLongExtra("shippingFee", 0);
        // Shows the amount extra first; when a cart is present its total replaces it, e.g. amount
        // 500 with cart total 480 shows 480.
        tvTotalAmount.setText(amount + "");

        if (cartModel != null) {
            long totalAmount = cartModel.getTotalAmount();
            tvTotalAmount.setText(totalAmount + "");
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        razorpay = new Razorpay(this, getResources().getString(R.string.razorPayKey));

        // Razorpay reports the installed UPI apps through a callback, and CommonUtils ranks them
        // before the list is cut; with five apps, indexes 3 and 4 are listed.
        BaseRazorpay.getAppsWhichSupportUpi(getApplicationContext(), appList -> {
            List<UpiDetails> supportedUpiList = CommonUtils.sortUpiBasedOnRank(appList);

            // the first three apps are offered elsewhere; only the rest are listed here
            if (supportedUpiList.size() <= 3) return;

            List<UpiDetails> otherUpiList = supportedUpiList.subList(3, supportedUpiList.size());
            UpiAdapter upiAdapter = new UpiAdapter(OtherUpiOptions.this, otherUpiList, 0);
            upiAdapter.setUpiClickListener(OtherUpiOptions.this);
            recyclerView.setAdapter(upiAdapter);

            // Preselects the first listed app so Pay works without a tap.
            upiDetails = otherUpiList.get(0);
            upiIntentClick = true;

        });

        bPay.setOnClickListener(v -> {
            // isOrderInitiated blocks a second order from repeated taps; it is reset only when
            // order creation or payment start fails. No order is made before an app is chosen.
            if(!isOrderInitiated && upiDetails != null){
                createCodOrder(cartModel,  this,cartModel.getLang(),UPI_APPS);
            }
        });

    }


    @Override
    public void onClickUpi(UpiDetails upiDetails) {
        upiIntentClick = true;
        this.upiDetails = upiDetails;
    }

    @OnClick(R.id.ll_back)
    void goBack() {
        callRNMethod("BACK_PRESS", null);

    }

    /**
     * Confirmation shown when back is pressed while an order or payment is under way; Yes logs a
     * cancel and leaves, No resumes the flow.
     */
    private void goBackPopup() {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(OtherUpiOptions.this);
            alertDialog
                    .setMessage(getString(R.string.transaction_cancel_message))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            HashMap<String, Object> hashMap = new HashMap<>();
                            hashMap.put("method","upi_intent");
                            CleverTapUtils.sendEvent("PAYMENT_CANCEL", hashMap, OtherUpiOptions.this.getApplicationContext());
                            // finish() inside callRNMethod does not stop this handler, so React
                            // Native gets BACK_PRESS and then FAILED with the order, which is null
                            // if none has arrived.
                            callRNMethod("BACK_PRESS", null);
                            callRNMethod("FAILED", orderModel);

                        }
                    })
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Staying: an order still on its way starts its payment when it
                            // arrives, one that arrived while the popup was open starts it now.
                            isBackPressed = false;
                            if (orderModel != null && !paymentInProgress) {
                                try {
                                    initiatePayment(UPI_APPS);
                                } catch (Exception e) {
                                    upiIntentClick = false;
                                    isOrderInitiated = false;
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
            AlertDialog alert = alertDialog.create();
            // Showing a dialog on a finishing or destroyed activity would throw, so the dialog is
            // skipped then.
            if (!isFinishing() && !isDestroyed()) {
                alert.show();
            }
        } catch (Exception e) {
            // A failure while building or showing the popup is recorded, and the back press then
            // does nothing more.
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Posts the cart with its tokens to the server; the overlay and isOrderInitiated are set
     * before the call so repeated taps are ignored.
     */
    private void createCodOrder(CartModel cartModel, Context context, String lang, String paymentMode) {
        progressBar.setVisibility(View.VISIBLE);
        isOrderInitiated =true;

        Call call = RestController.getInstance(context).getApiService().
                createCodOrder("System", "YOUR_API_PASSWORD", lang, cartModel.getJwtToken(), cartModel.getAccessToken(), cartModel.getRefreshToken(), cartModel);

        RestController.getInstance(context).handleResponse(call, new RetrofitCallback<OrderModel>(OtherUpiOptions.this) {
            @Override
            public void onSuccess(OrderModel response) {
                try {
                    progressBar.setVisibility(View.GONE);
                    orderModel = response;
                    // A null payment id still overwrites orderId but is not copied into the cart.
                    orderId = orderModel.getPaymentId();

                    if (orderId != null)
                        cartModel.setPaymentId(orderId);

                    // If back was pressed while the order was being created, the payment sheet is
                    // not opened unless the back popup is answered No.
                    if (!isBackPressed)
                        initiatePayment(paymentMode);

                } catch (Exception e) {
                    // A throw here, such as from initiatePayment, clears the flags so the next Pay
                    // tap creates a new order.
                    upiIntentClick = false;
                    isOrderInitiated = false;
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String message) {
                super.onError(message);
                upiIntentClick = false;
                isOrderInitiated = false;
                // A "400" means the cart price changed and the user must confirm; "401" ends the
                // screen as unauthorized; other messages clear the flags and hide the overlay.
                if (message.equalsIgnoreCase("400")) {
                    progressBar.setVisibility(View.GONE);
                    showPriceChangeDialog();

                } else if (message.equalsIgnoreCase("401")) {
                    // The overlay is left visible because callRNMethod finishes the screen.
                    callRNMethod("UNAUTHORIZED_USER", null);
                } else {
                    progressBar.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                // A network or parsing failure clears the flags, so another Pay tap retries the
                // order.
                upiIntentClick = false;
                isOrderInitiated = false;
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds Razorpay options from the order and the chosen app, then submits an intent-flow UPI
     * payment; it returns early until an order exists, and JSON or Razorpay errors propagate to
     * the caller, which clears the flags.
     */
    public void initiatePayment(String paymentMode) throws Exception {

        if (orderModel == null)
            return;

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("payment_method","upi_intent");
        hashMap.put("intent_name",upiDetails.getAppName());
        CleverTapUtils.sendEvent("PROCEED_TO_PAY", hashMap, this);

        JSONObject options = new JSONObject();
        options.put("order_id", orderId);
        // Amount in paise: a cart total of 250 becomes 25000.
        options.put("amount", cartModel.getTotalAmount() * 100);
        options.put("contact", cartModel.getUserPhone());
        options.put("email", "void@razorpay.com");
        options.put("currency", "INR");
        options.put("description", "");
        options.put("method", "upi");
        // Passes the chosen app's package so the payment targets that app.
        options.put("upi_app_package_name", upiDetails.getPackageName());
        options.put("_[flow]", "intent");

        // Razorpay drives the hidden WebView while the app list is hidden and the payment overlay
        // is shown.
        razorpay.setWebView(webView);
        linearLayout.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        progressBarPayment.setVisibility(View.VISIBLE);
        progressBarPayment.bringChildToFront(webView);


        // Set before submit so that back press and onDestroy treat the payment as open until a
        // callback clears it.
        paymentInProgress = true;
        razorpay.submit(options, new PaymentResultListener() {
            @Override
            public void onPaymentSuccess(String s) {
                paymentInProgress = false;
                HashMap<String,Object> hashMap = new HashMap<>();
                hashMap.put("payment_id",orderId);
                CleverTapUtils.sendEvent("PAYMENT_SUCCESSFUL",hashMap,OtherUpiOptions.this);
                // Success reports ONLINE with the order and finishes the screen.
                callRNMethod("ONLINE", orderModel);

            }

            @Override
            public void onPaymentError(int i, String s) {
                Log.d("onPaymentError", "onPaymentError: ....Code:" + i + " Err:" + s);
                paymentInProgress = false;
                HashMap<String,Object> hashMap = new HashMap<>();
                hashMap.put("payment_id",orderId);
                CleverTapUtils.sendEvent("PAYMENT_FAILED",hashMap,OtherUpiOptions.this);
                // An error sends BACK_PRESS then FAILED, as the popup's Yes does.
                callRNMethod("BACK_PRESS", null);
                callRNMethod("FAILED", orderModel);
            }
        });

    }

    /**
     * Sends mode, orderId and the order as JSON (Gson writes "null" for no order) to the current
     * React context, then always finishes. If the React context is missing, the emit throws inside
     * the try, so isOutcomeSent stays false and onDestroy sends its own outcome.
     */
    public void callRNMethod(String mode, OrderModel orderModel) {
        try {
            Log.e(TAG, "callRNMethod: mode "+mode);
            MainApplication app = ((MainApplication) this.getApplication());
            com.facebook.react.ReactInstanceManager mReactInstanceManager = app.getReactNativeHost().getReactInstanceManager();
            ReactContext reactContext = mReactInstanceManager.getCurrentReactContext();
            WritableMap params = Arguments.createMap();
            params.putString("payment_methods", mode);
            params.putString("paymentId", orderId);
            params.putString("orderResponse", new Gson().toJson(orderModel));
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("select_payment", params);
            isOutcomeSent = true;

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        // Sends the screen's end only when it closes without an outcome sent by callRNMethod, and
        // not when it is only recreated for a configuration change.
        Log.e(TAG, "onDestroy: payment :"+paymentInProgress );
        if (!isOutcomeSent && !isChangingConfigurations()) {
            // An open payment is reported as FAILED without an order; otherwise BACK_PRESS is
            // emitted twice.
            if(paymentInProgress){
                callRNMethod("FAILED", null);
            }else{
                callRNMethod("BACK_PRESS", null);
                callRNMethod("BACK_PRESS", null);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Set before the branch so that an order arriving while the popup is open does not start a
        // payment.
        isBackPressed = true;
        // With no order requested and no payment open it leaves directly; otherwise it asks
        // through goBackPopup.
        if (!paymentInProgress && !isOrderInitiated) {
            callRNMethod("BACK_PRESS", null);
        } else {
            goBackPopup();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult:  requestCode :"+requestCode+" DATA :"+data );
        // Codes 2 to 5 carry a MESSAGE extra and an order that paymentCallBack relays; 99 goes to
        // Razorpay, which then calls the PaymentResultListener; other codes are ignored.
        switch (requestCode) {
            case 5:
                paymentCallBack(data, "UPI");
                break;
            case 2:
                paymentCallBack(data, "NET BANKING");
                break;
            case 4:
                paymentCallBack(data, "WALLET");
                break;
            case 3:
                paymentCallBack(data, "CARD PAYMENT");
                break;
            case 99:
                razorpay.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * A null MESSAGE sends nothing and the screen stays; any other message is forwarded as the
     * mode, with FAILED matched case-insensitively. Null data throws, and the exception is only
     * printed.
     */
    private void paymentCallBack(Intent data, String paymentMode) {
        try {
            String msg = data.getStringExtra("MESSAGE");
            OrderModel orderModel = (OrderModel) data.getSerializableExtra("orderResponse");
            if (msg != null && msg.equalsIgnoreCase("FAILED")) {
                callRNMethod("FAILED", orderModel);
            } else if (msg != null) {
                callRNMethod(msg, orderModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is not cancelable, so the user must press its button, which reaches onclick.
     */
    private void showPriceChangeDialog() {

        Log.e(TAG, "showPriceChangeDialog: " );
        priceChangeDialog = new PriceChangeDialog();
        priceChangeDialog.setCancelable(false);
        priceChangeDialog.show(getSupportFragmentManager(), "PriceDialog");
        CleverTapUtils.sendEvent("PAYMENT_CART_UPDATE_SHOW", null, this);


    }

    @Override
    public void onclick() {
        if (priceChangeDialog != null) {
            priceChangeDialog.dismiss();
            callRNMethod("BACK_PRESS", null);
            callRNMethod("BACK_PRESS", null);
        }
    }

}

/*
 * Runs one bank payment from list to result. onCreate loads the supported banks into a
 * PayLaterAdapter, and a tap stores the chosen PaymentInfo. The pay button then creates the order
 * on the server once, and initiatePayment submits it to Razorpay inside the WebView, whose
 * listener finishes the screen with the outcome. The flags isOrderInitiated and paymentInProgress,
 * along with orderModel, decide whether back leaves at once or asks first. Request failures go
 * through leaveWithError, which sets no result. The four protected methods let a subclass run the
 * same flow for another gateway method.
 */
package com.belmerel.payment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmerel.R;
import com.belmerel.apis.RestController;
import com.belmerel.apis.RetrofitCallback;
import com.belmerel.models.CartModel;
import com.belmerel.models.OrderModel;
import com.belmerel.models.PaymentInfoModel;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.razorpay.PaymentResultListener;
import com.razorpay.Razorpay;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;

import utils.CleverTapUtils;

/**
 * Lists the banks the gateway supports, creates the order on the server, then submits a net
 * banking payment with the chosen bank's code in the embedded WebView. Every outcome is returned
 * with result code 2 and a MESSAGE extra (ONLINE, FAILED or BACK_PRESS) plus orderResponse.
 * WalletPaymentActivity does the same for wallets.
 */
public class NetBankingPaymentActivity extends AppCompatActivity implements PayLaterAdapter.PayLaterClickListener {

    /**
     * Uses the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getName();
    private RecyclerView recyclerView;
    private RelativeLayout progressBar;
    private WebView webView;
    private LinearLayout linearLayout;
    private Razorpay razorpay;
    private CartModel cartModel;
    private OrderModel orderModel;
    /**
     * orderId starts as the intent extra, which may be null. It is replaced by the server's
     * paymentId once the order exists.
     */
    private String orderId, userPhone, lang;
    /**
     * Whole rupees from the intent, or 0 when the extra is missing.
     */
    private long amount;
    /**
     * True only between razorpay.submit and one of its listener callbacks.
     */
    private boolean paymentInProgress = false;
    /**
     * Set just before the order request is sent and never cleared, so the pay button can start at
     * most one order per screen.
     */
    private boolean isOrderInitiated = false;
    /**
     * The option last tapped in the list. While it is null, the pay button only shows a toast.
     */
    private PaymentInfoModel.PaymentInfo selectedOption = null;

    /** The result code the caller reads this screen's outcome under. */
    protected int resultCode() {
        return 2;
    }

    /** The gateway's method, which is also the option key for the chosen code. */
    protected String method() {
        return "netbanking";
    }

    /**
     * The options to list, taken from the supported-methods answer. Here they are the net-banking
     * banks.
     */
    protected List<PaymentInfoModel.PaymentInfo> options(PaymentInfoModel supported) {
        return supported.getNetBanking();
    }

    /**
     * String resource shown as the screen title.
     */
    protected int titleRes() {
        return R.string.net_banking;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_banking);
        amount = getIntent().getLongExtra("amount", 0);
        orderId = getIntent().getStringExtra("orderId");
        userPhone = getIntent().getStringExtra("userPhone");
        lang = getIntent().getStringExtra("lang");
        cartModel = (CartModel) getIntent().getSerializableExtra("cartModel");
        ((TextView) findViewById(R.id.tv_title)).setText(titleRes());
        ((TextView) findViewById(R.id.tv_total_amount)).setText("₹" + amount);
        recyclerView = findViewById(R.id.recycler_view_options);
        progressBar = findViewById(R.id.rl_progress_bar);
        webView = findViewById(R.id.payment_webview);
        linearLayout = findViewById(R.id.ll_parent);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The key comes from a string resource. setWebView makes the payment pages load in this
        // screen's WebView, which initiatePayment later shows.
        razorpay = new Razorpay(this, getResources().getString(R.string.razorPayKey));
        razorpay.setWebView(webView);
        findViewById(R.id.ll_back).setOnClickListener(view -> onBackPressed());
        // A tap with nothing chosen shows a toast, and a tap after the order was requested does
        // nothing.
        findViewById(R.id.b_pay).setOnClickListener(view -> {
            if (selectedOption == null) {
                Toast.makeText(this, R.string.select_option, Toast.LENGTH_SHORT).show();
            } else if (!isOrderInitiated) {
                createCodOrder();
            }
        });

        // The spinner stays up until the list arrives. If the answer is an error status or never
        // comes, the screen leaves instead.
        progressBar.setVisibility(View.VISIBLE);
        Call<PaymentInfoModel> call = RestController.getInstance(this).getApiService().getSupportedPaymentMethods();
        RestController.getInstance(this).handleResponse(call, new RetrofitCallback<PaymentInfoModel>(this) {
            @Override
            public void onSuccess(PaymentInfoModel supported) {
                progressBar.setVisibility(View.GONE);
                // A checked value of -1 marks no row, and true lets taps select, so selectedOption
                // stays null until the user picks a row.
                PayLaterAdapter adapter = new PayLaterAdapter(NetBankingPaymentActivity.this, options(supported), razorpay, -1, true);
                adapter.setPayLaterClickListener(NetBankingPaymentActivity.this);
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void onError(String errorCode) {
                super.onError(errorCode);
                leaveWithError();
            }

            @Override
            public void onFailure(Throwable failure) {
                super.onFailure(failure);
                leaveWithError();
            }
        });
    }

    @Override
    public void onClickPayLater(PaymentInfoModel.PaymentInfo option) {
        selectedOption = option;
    }

    /**
     * Creates the order through the order/create call, sending the cart's tokens as headers and
     * the cart itself as the body.
     */
    private void createCodOrder() {
        progressBar.setVisibility(View.VISIBLE);
        isOrderInitiated = true;
        // An orderId passed in is put into the cart first, so the server receives it with the
        // request.
        if (orderId != null) {
            cartModel.setPaymentId(orderId);
        }
        Call<OrderModel> call = RestController.getInstance(this).getApiService().createCodOrder(getString(R.string.api_user), getString(R.string.api_password), lang, cartModel.getJwtToken(), cartModel.getAccessToken(), cartModel.getRefreshToken(), cartModel);
        RestController.getInstance(this).handleResponse(call, new RetrofitCallback<OrderModel>(this) {
            @Override
            public void onSuccess(OrderModel response) {
                // Any exception here ends the screen with the error toast, for example a null body
                // from an empty 2xx answer or a JSONException while building the options.
                try {
                    progressBar.setVisibility(View.GONE);
                    orderModel = response;
                    // The server's paymentId replaces orderId and is copied into the cart, and
                    // initiatePayment sends it as order_id.
                    orderId = orderModel.getPaymentId();
                    cartModel.setPaymentId(orderId);
                    initiatePayment();
                } catch (Exception e) {
                    e.printStackTrace();
                    leaveWithError();
                }
            }

            @Override
            public void onError(String errorCode) {
                super.onError(errorCode);
                leaveWithError();
            }

            @Override
            public void onFailure(Throwable failure) {
                super.onFailure(failure);
                leaveWithError();
            }
        });
    }

    /**
     * Builds the Razorpay options and submits them. For example, an amount of 499 goes out as
     * 49900. For netbanking the chosen code goes under bank, and for any other method it goes
     * under wallet.
     */
    private void initiatePayment() throws Exception {
        // Passes the method to CleverTapUtils.sendEvent as PROCEED_TO_PAY before the payment
        // starts.
        HashMap<String, Object> props = new HashMap<>();
        props.put("payment_method", method());
        CleverTapUtils.sendEvent("PROCEED_TO_PAY", props, this);
        JSONObject options = new JSONObject();
        options.put("order_id", orderId);
        // Razorpay takes the amount in paise.
        options.put("amount", amount * 100);
        options.put("contact", userPhone);
        options.put("email", "void@razorpay.com");
        options.put("currency", "INR");
        options.put("method", method());
        options.put(method().equals("netbanking") ? "bank" : "wallet", selectedOption.getBankCode());
        // Hides the options layout and shows the WebView, so the payment pages fill the screen.
        linearLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        paymentInProgress = true;
        // Each listener callback clears paymentInProgress and finishes the screen with ONLINE or
        // FAILED.
        razorpay.submit(options, new PaymentResultListener() {
            @Override
            public void onPaymentSuccess(String s) {
                paymentInProgress = false;
                finishWith("ONLINE");
            }

            @Override
            public void onPaymentError(int code, String response) {
                Log.d(TAG, "onPaymentError: " + code + " " + response);
                paymentInProgress = false;
                finishWith("FAILED");
            }
        });
    }

    /**
     * Shows the error toast and finishes without calling setResult, so the caller receives
     * RESULT_CANCELED with no data.
     */
    private void leaveWithError() {
        Toast.makeText(this, getResources().getString(R.string.went_wrong_message), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Returns the outcome under resultCode(). orderResponse is null if no order was created.
     */
    private void finishWith(String message) {
        Intent intent = new Intent();
        intent.putExtra("MESSAGE", message);
        intent.putExtra("orderResponse", orderModel);
        setResult(resultCode(), intent);
        finish();
    }

    /**
     * Before an order is asked for, back leaves at once; after that the user must confirm.
     */
    @Override
    public void onBackPressed() {
        if (!paymentInProgress && !isOrderInitiated) {
            finish();
            return;
        }
        try {
            // On Yes the result is FAILED once an order exists, and BACK_PRESS while the order is
            // still being requested. No only closes the dialog, and the dialog cannot be dismissed
            // any other way.
            AlertDialog alert = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.transaction_cancel_message))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes), (dialog, id) -> finishWith(orderModel != null ? "FAILED" : "BACK_PRESS"))
                    .setNegativeButton(getString(R.string.no), (dialog, id) -> dialog.cancel())
                    .create();
            // Shows the dialog only while the activity is alive, since showing one on a finishing
            // activity can throw. Any exception from building or showing it is sent to
            // Crashlytics.
            if (!isFinishing() && !isDestroyed()) {
                alert.show();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}

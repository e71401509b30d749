/*
 * Lets the user pick a pay-later provider, creates an order on the server, then runs a pay-later
 * checkout through the Razorpay SDK inside an embedded WebView. onCreate reads the cart, amount,
 * key and option list from the launching Intent and fills the list. A tap on an option stores it,
 * and the pay button calls createCodOrder, whose success handler calls initiatePayment. The flags
 * isOrderInitiated, paymentInProgress and isBackPressed are shared by these steps and
 * onBackPressed, and they decide whether back closes the screen at once or asks for confirmation.
 * The payment success, payment error and confirmed-cancel paths return result code 6 with a
 * MESSAGE extra and the order.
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belmerel.R;
import com.belmerel.apis.RestController;
import com.belmerel.apis.RetrofitCallback;
import com.belmerel.models.CartModel;
import com.belmerel.models.InitPaymentRequestModel;
import com.belmerel.models.OrderModel;
import com.belmerel.models.PaymentInfoModel;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.razorpay.PaymentResultListener;
import com.razorpay.Razorpay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;

import utils.CleverTapUtils;

public class OtherPayLaterOptions extends AppCompatActivity implements PayLaterAdapter.PayLaterClickListener {


    /**
     * Method tag handed from the pay button through createCodOrder to initiatePayment.
     */
    private static String PAY_LATER = "PAY_LATER";

    private final String TAG = OtherPayLaterOptions.class.getName();
    private Razorpay razorpay;
    @BindView(R.id.tv_total_amount)
    TextView tvTotalAmount;
    @BindView(R.id.b_pay)
    Button bPay;
    @BindView(R.id.recycler_view_pay_later_options)
    RecyclerView recyclerView;
    @BindView(R.id.rl_progress_bar)
    RelativeLayout progressBar;
    @BindView(R.id.payment_webview)
    WebView webView;
    @BindView(R.id.ll_parent)
    LinearLayout linearLayout;
    @BindView(R.id.rl_progress_bar_payment)
    RelativeLayout progressBarPayment;
    /**
     * Shown as the total only when no cart model is present; otherwise the cart's total replaces
     * it.
     */
    private long amount;
    private CartModel cartModel;
    private long shippingFee;
    private OrderModel orderModel;
    /**
     * Starts as the Intent extra and is replaced by the created order's payment id, which goes to
     * checkout as order_id and into the payment events.
     */
    private String orderId;
    private ArrayList<String> payLaterOptions;
    /**
     * True from checkout submission until the SDK reports success or error; while true, back asks
     * for confirmation instead of closing.
     */
    private Boolean paymentInProgress = false;
    private boolean isBackPressed = false;
    /**
     * Set when order creation starts. The pay button checks it before calling createCodOrder, and
     * onBackPressed uses it to choose the popup.
     */
    private boolean isOrderInitiated = false;
    private List<PaymentInfoModel.PaymentInfo> paylaterList;
    PaymentInfoModel.PaymentInfo payLaterOption=null;
    private String userPhone;
    private String lang;
    private String razorpayKey=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_pay_later_options);
        ButterKnife.bind(this);


        cartModel = new Gson().fromJson(this.getIntent().getStringExtra("payment_data"), CartModel.class);
        amount = this.getIntent().getLongExtra("amount", 0);
        this.orderId = getIntent().getExtras().getString("orderId");
        userPhone = this.getIntent().getStringExtra("userPhone");
        lang = this.getIntent().getStringExtra("lang");
        // Overwrites the cart parsed from payment_data with this extra, which is null when the
        // extra is absent, so this extra decides the cart used below.
        cartModel = (CartModel) this.getIntent().getSerializableExtra("cartModel");
        shippingFee = this.getIntent().getLongExtra("shippingFee", 0);
        razorpayKey = this.getIntent().getStringExtra("razorpayKey");


        // Read from a nested Bundle under the BUNDLE key; these are the options the adapter lists
        // and the user can tap.
        paylaterList = (List<PaymentInfoModel.PaymentInfo>) getIntent().getBundleExtra("BUNDLE").getSerializable("payLaterList");


        // Example: an amount extra of 500 shows "500", and a cart whose total is 499 then changes
        // the text to "499".
        tvTotalAmount.setText(String.valueOf(amount));
        if (cartModel != null) {
            long totalAmountVal = cartModel.getTotalAmount();
            tvTotalAmount.setText(totalAmountVal + "");
        }

        RecyclerView.LayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        // Created with the key from the Intent; the same instance goes to the adapter and later
        // submits checkout.
        razorpay = new Razorpay(this,razorpayKey);

        payLaterOptions = getIntent().getStringArrayListExtra("list");

        // The adapter reports taps through onClickPayLater once the listener below is set.
        PayLaterAdapter paymentAdapter = new PayLaterAdapter(this, paylaterList, razorpay, -1, true);
        paymentAdapter.setPayLaterClickListener(this);
        recyclerView.setAdapter(paymentAdapter);
        // Binding the WebView here lets initiatePayment just switch visibility when checkout
        // starts.
        this.razorpay.setWebView(webView);

        bPay.setOnClickListener(view -> {
            // The flag is set before the request goes out, so repeated taps create only one order.
            // It is cleared again only if handling the success response throws. No order is made
            // before an option is chosen.
            if (!isOrderInitiated && payLaterOption != null) {
                this.createCodOrder(cartModel, this, cartModel.getLang(), PAY_LATER);
            }
        });

    }

    @Override
    public void onClickPayLater(PaymentInfoModel.PaymentInfo option) {
        // This keeps the last tapped option. It stays null until the user picks one, and
        // initiatePayment sends its code as provider.
        payLaterOption=option;
    }

    /**
     * Routes the ll_back view through onBackPressed so the same flags and popup apply.
     */
    @OnClick(R.id.ll_back)
    void goBack() {
        onBackPressed();
    }

    /**
     * Confirmation for leaving while an order or payment is under way; it is not cancelable, so
     * only Yes or No closes it. Exceptions while building or showing it are recorded to
     * Crashlytics.
     */
    private void goBackPopup() {

        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(getString(R.string.transaction_cancel_message))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Yes sends a cancel event, then returns result 6 with FAILED
                                    // if an order exists, else BACK_PRESS, plus the order, which
                                    // may be null.
                                    HashMap<String, Object> props = new HashMap<>();
                                    props.put("method", "wallet");
                                    CleverTapUtils.sendEvent("PAYMENT_CANCEL", props, getApplicationContext());

                                    Intent intent = new Intent();
                                    if (orderModel != null) intent.putExtra("MESSAGE", "FAILED");
                                    else intent.putExtra("MESSAGE", "BACK_PRESS");
                                    intent.putExtra("orderResponse", orderModel);
                                    setResult(6, intent);

                                    finish();
                                }
                            }).setNegativeButton(getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Staying: an order still on its way starts checkout when it arrives,
                            // one that arrived while the popup was open starts it now.
                            isBackPressed = false;
                            if (orderModel != null && !paymentInProgress) {
                                try {
                                    initiatePayment(PAY_LATER);
                                } catch (Exception e) {
                                    isOrderInitiated = false;
                                    e.printStackTrace();
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.went_wrong_message), Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            }
                        }
                    });

            AlertDialog alertDialog = builder.create();

            // Showing a dialog on a finishing or destroyed activity fails, so it is skipped then.
            if (!isFinishing() && !isDestroyed()) {
                alertDialog.show();
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Shows progress, marks the order as started and sends an empty InitPaymentRequestModel with
     * the cart's tokens and getPalId value; the response drives the rest.
     */
    private void createCodOrder(CartModel cartModel, Context context, String langVal, String paymentMethod) {

        progressBar.setVisibility(View.VISIBLE);
        // Set before the call returns so the pay button guard and onBackPressed see it at once.
        isOrderInitiated = true;

        InitPaymentRequestModel post = new InitPaymentRequestModel();
        Call<OrderModel> orderCall = RestController.getInstance(context).getApiService().createCodOrder("System"
                , "PARTNER_SERVER_KEY_PLACEHOLDER", langVal, cartModel.getJwtToken(), cartModel.getAccessToken(), cartModel.getRefreshToken()
                , cartModel.getPalId(), post);


        RestController.getInstance(context).handleResponse(orderCall, new RetrofitCallback<OrderModel>(this) {
            @Override
            public void onSuccess(OrderModel response) {
                try {
                    progressBar.setVisibility(View.GONE);
                    orderModel = response;
                    // orderId takes the order's payment id even when it is null; only a non-null
                    // id is copied into the cart.
                    orderId = orderModel.getPaymentId();
                    if (orderId != null) cartModel.setPaymentId(orderId);

                    // If back was pressed while the order was being created, checkout is not
                    // started. The confirmation's Yes then reports FAILED because orderModel is now
                    // set, and its No starts checkout.
                    if (!isBackPressed)
                        initiatePayment(paymentMethod);

                } catch (Exception e) {
                    isOrderInitiated = false;
                    e.printStackTrace();
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.went_wrong_message), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onError(String errMessage) {
                // Both error paths show a toast and close without calling setResult.
                super.onError(errMessage);
                Toast.makeText(getBaseContext(), getResources().getString(R.string.went_wrong_message), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure(Throwable err) {
                super.onFailure(err);
                Toast.makeText(getBaseContext(), getResources().getString(R.string.went_wrong_message), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

/**
 * Builds checkout options from the order id and cart and submits them. It does nothing until an
 * order exists, and its exceptions are caught by both callers.
 */
public void initiatePayment(String paymentMethod) throws Exception {

        if (orderModel == null) return;

        HashMap<String, Object> props = new HashMap<>();
        props.put("payment_method", "wallet");
        CleverTapUtils.sendEvent("PROCEED_TO_PAY", props, this);

        JSONObject options = new JSONObject();
        options.put("order_id", orderId);
        // The amount goes in the smallest currency unit: a cart total of 499 rupees is sent as
        // 49900 paise.
        options.put("amount", cartModel.getTotalAmount() * 100);
        options.put("contact", cartModel.getUserPhone());


        options.put("email", "void@razorpay.com");
        options.put("currency", "INR");
        options.put("description", "wallet payment");
        options.put("method", "paylater");

        // Relies on an option having been chosen, which the pay button checks before any order is
        // created.
        options.put("provider", payLaterOption.getBankCode());

        // Hides the option list and shows the WebView so the SDK's checkout fills the screen.
        linearLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);

        // Set just before submit so a back press during checkout opens the popup instead of
        // closing.
        paymentInProgress = true;

        razorpay.submit(options, new PaymentResultListener() {
            @Override
            public void onPaymentSuccess(String s) {
                // Success clears the flag, logs the event and returns result 6 with ONLINE and the
                // order.
                paymentInProgress = false;

                HashMap<String, Object> props = new HashMap<>();
                props.put("payment_id", orderId);
                CleverTapUtils.sendEvent("PAYMENT_SUCCESSFUL", props, OtherPayLaterOptions.this);

                Intent intent = new Intent();
                intent.putExtra("MESSAGE", "ONLINE");
                intent.putExtra("orderResponse", orderModel);
                setResult(6, intent);

                finish();
            }

            @Override
            public void onPaymentError(int code, String response) {
                Log.d("onPaymentError", "onPaymentError: ....Code:" + code + " Err:" + response);
                // Failure clears the flag, logs the event and returns result 6 with FAILED and the
                // order.
                paymentInProgress = false;

                HashMap<String, Object> props = new HashMap<>();
                props.put("payment_id", orderId);
                CleverTapUtils.sendEvent("PAYMENT_FAILED", props, OtherPayLaterOptions.this);

                Intent intent = new Intent();
                intent.putExtra("MESSAGE", "FAILED");
                intent.putExtra("orderResponse", orderModel);
                setResult(6, intent);

                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The flag is set on every press and cleared when the user answers No. While it is set, a
        // pending order response does not start checkout.
        isBackPressed = true;

        // Example: with no order started, back just closes; after pay is tapped or while checkout
        // runs, the popup appears.
        if (!paymentInProgress && !isOrderInitiated)
            finish();
        else
            goBackPopup();

    }


}

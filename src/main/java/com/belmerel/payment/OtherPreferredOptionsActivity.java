/*
 * Shows the user's saved payment methods, creates an order on the server for the chosen one and
 * runs the Razorpay checkout inside a web view on this screen. onCreate reads the cart, amount,
 * keys and saved-method list from the launching intent, then preselects the first method through
 * onClickPreferredPayment, which fills the shared paymentMethodModel and quickCheckoutVia. Pay
 * runs quickCheckoutMethod, which copies the chosen method's metadata into a per-type field and
 * calls createCodOrder. That request's success callback stores orderModel and calls
 * initiatePayment, which builds the checkout options. The flags paymentInProgress,
 * isOrderInitiated and isBackPressed link these callbacks to the back handling, and the payment
 * results and the back popup return result code 7 with a MESSAGE extra and the order.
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
import com.belmerel.models.MetaDataModel;
import com.belmerel.models.OrderModel;
import com.belmerel.models.PaymentInfoModel;
import com.belmerel.models.PaymentUPI_IDModel;
import com.belmerel.models.SavedPaymentMethodModel;
import com.belmerel.models.UpiDetails;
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

public class OtherPreferredOptionsActivity extends AppCompatActivity implements PreferredPaymentAdapter.PreferredPaymentClickListener {

    /**
     * True from just before razorpay.submit until either payment callback runs. While true, back
     * shows the popup, and the popup's No does not submit a second payment.
     */
    private Boolean paymentInProgress = false;
    /**
     * Set by the back key and cleared by the back popup's No. While it is set, the order request's
     * success callback does not open the payment.
     */
    private boolean isBackPressed = false;
    /**
     * Set as the order request starts and cleared only when starting the payment throws. While
     * set, back shows the popup instead of closing the screen.
     */
    private boolean isOrderInitiated = false;
    @BindView(R.id.tv_total_amount)
    TextView tvTotalAmount;
    @BindView(R.id.b_pay)
    Button bPay;
    @BindView(R.id.recycler_view_preferred_options)
    RecyclerView recyclerView;
    @BindView(R.id.rl_progress_bar)
    RelativeLayout progressBar;
    private String razorpayKey = null;
    @BindView(R.id.payment_webview)
    WebView webView;
    @BindView(R.id.ll_parent)
    LinearLayout linearLayout;
    @BindView(R.id.rl_progress_bar_payment)
    RelativeLayout progressBarPayment;

    private CartModel cartModel;
    private OrderModel orderModel;
    private long amount;
    private String orderId;
    private String userPhone;
    private String lang;
    /**
     * Comes from the intent bundle in onCreate and must hold at least one entry, since onCreate
     * reads index 0 without a check.
     */
    private List<SavedPaymentMethodModel> preferredList = new ArrayList<>();
    SavedPaymentMethodModel paymentInfo = new SavedPaymentMethodModel();
    private SavedPaymentMethodModel selectedPreferredInfo = new SavedPaymentMethodModel();
    private Razorpay razorpay;
    private String razorpayCustomerId = null;
    private MetaDataModel metaDataModel = new MetaDataModel();
    /**
     * One instance is reused for every tap and sent with the order request, so the request carries
     * the fields of the last method tapped.
     */
    private InitPaymentRequestModel.PaymentMethodModel paymentMethodModel = new InitPaymentRequestModel.PaymentMethodModel();
    /**
     * Payment type of the selected method; it picks the branch in both quickCheckoutMethod and
     * initiatePayment.
     */
    private String quickCheckoutVia = null;
    private String cardTokenId = null;
    private UpiDetails upiDetails = new UpiDetails();
    private PaymentUPI_IDModel paymentUPI_idModel = new PaymentUPI_IDModel();
    private PaymentInfoModel.PaymentInfo selectedWalletInfo = new PaymentInfoModel.PaymentInfo ();
    private SavedPaymentMethodModel selectedPreferredPaymentInfo = new SavedPaymentMethodModel ();
    /**
     * These names are compared case-insensitively in quickCheckoutMethod and initiatePayment,
     * while the switch in onClickPreferredPayment matches exact upper-case literals.
     */
    private String UPI_APP = "UPI_APP";
    private String WALLET = "WALLET";
    private String UPI_ID = "UPI_ID";
    private String CARD = "CARD";
    private static String PAY_LATER = "PAY_LATER";
    private long shippingFee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_preferred_payment_options);
        ButterKnife.bind(this);
        cartModel = new Gson().fromJson(getIntent().getStringExtra("payment_data"), CartModel.class);
        amount = getIntent().getLongExtra("amount", 0);
        // Calls getString on getExtras() directly, so the screen must be started with extras
        // present.
        orderId = getIntent().getExtras().getString("orderId");
        userPhone = getIntent().getStringExtra("userPhone");
        lang = getIntent().getStringExtra("lang");
        // Replaces the cart parsed from the JSON extra just above, so the serialized "cartModel"
        // extra is the one used from here on.
        cartModel = (CartModel) getIntent().getSerializableExtra("cartModel");
        shippingFee = getIntent().getLongExtra("shippingFee", 0);
        razorpayKey = getIntent().getStringExtra("razorpayKey");
        razorpayCustomerId = getIntent().getStringExtra("custId");
        Bundle args = getIntent().getBundleExtra("BUNDLE");
        // The "BUNDLE" extra must be present; a missing bundle makes this call throw.
        preferredList = (List<SavedPaymentMethodModel>) args.getSerializable("preferredList");
        // Starts with the amount extra and is overwritten when the cart carries a total: with
        // amount 500 and a cart total of 480, the screen shows 480.
        tvTotalAmount.setText(String.valueOf(amount));

        if(cartModel != null && cartModel.getTotalAmount() != null)
        {
            long amount = cartModel.getTotalAmount();
            tvTotalAmount.setText("" + amount);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Built before the adapter because the adapter takes this instance.
        razorpay = new Razorpay(this, razorpayKey);
        PreferredPaymentAdapter adapter = new PreferredPaymentAdapter(OtherPreferredOptionsActivity.this, preferredList, razorpay , 0,true);
        adapter.setPreferredPaymentClickListener(this);
        recyclerView.setAdapter(adapter);

        selectedPreferredInfo = preferredList.get(0); //default method will be the 1st preferred method
        selectedPreferredPaymentInfo = preferredList.get(0); //default method will be the 1st preferred method
        quickCheckoutVia = preferredList.get(0).getPaymentType();
        // Paying untapped sends the first method to the server as a tap on it would.
        onClickPreferredPayment(preferredList.get(0), 0);
        // The checkout renders into this web view, which initiatePayment makes visible before
        // submitting.
        razorpay.setWebView(webView);

        bPay.setOnClickListener(view -> {
            // Disabled on the first tap and not re-enabled anywhere in this class, so each screen
            // sends at most one order request.
            bPay.setEnabled(false);
            if (!isOrderInitiated)
                quickCheckoutMethod(quickCheckoutVia);
        });
    }

    /**
     * Asks whether to abandon the transaction. Yes sends PAYMENT_CANCEL and returns FAILED when an
     * order already exists, otherwise BACK_PRESS, with the order extra possibly null. The
     * finishing or destroyed check skips showing a dialog on a window that is going away, and any
     * exception is recorded to Crashlytics.
     */
    private void goBackPopup() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(OtherPreferredOptionsActivity.this);
            builder.setMessage(getString(R.string.transaction_cancel_message))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            HashMap<String, Object> eventAttrMap = new HashMap<>();
                            eventAttrMap.put("method", "wallet");
                            CleverTapUtils.sendEvent("PAYMENT_CANCEL", eventAttrMap, getApplicationContext());
                            Intent returnIntent = new Intent();
                            if (orderModel != null) {
                                returnIntent.putExtra("MESSAGE", "FAILED");
                            } else {
                                returnIntent.putExtra("MESSAGE", "BACK_PRESS");
                            }
                            returnIntent.putExtra("orderResponse", orderModel);
                            setResult(7, returnIntent);
                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Staying: an order still on its way opens the payment when it
                            // arrives, one that arrived while the popup was open opens it now.
                            isBackPressed = false;
                            // The paymentInProgress check keeps No from submitting again when the
                            // checkout is already open.
                            if (orderModel != null && !paymentInProgress) {
                                try {
                                    initiatePayment(quickCheckoutVia);
                                } catch (Exception e) {
                                    isOrderInitiated = false;
                                    e.printStackTrace();
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.went_wrong_message), Toast.LENGTH_SHORT).show();
                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtra("MESSAGE", "FAILED");
                                    returnIntent.putExtra("orderResponse", orderModel);
                                    setResult(7, returnIntent);
                                    finish();
                                }
                            }
                        }
                    });
            AlertDialog alert = builder.create();
            if (OtherPreferredOptionsActivity.this.isFinishing() || OtherPreferredOptionsActivity.this.isDestroyed()) {
                return;
            }
            alert.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Copies the selected method's metadata into the field that initiatePayment reads for that
     * type, then requests the order. A type matching none of the four branches sends no request,
     * so the disabled Pay button stays disabled.
     */
    private void quickCheckoutMethod(String paymentVia) {
        if (paymentVia.equalsIgnoreCase(UPI_APP)) {
            upiDetails = new UpiDetails();
            upiDetails.setPackageName(selectedPreferredPaymentInfo.getMetaData().getPackageName());
            createCodOrder(cartModel, OtherPreferredOptionsActivity.this, cartModel.getLang(), UPI_APP);
        } else if (paymentVia.equalsIgnoreCase(UPI_ID)) {
            paymentUPI_idModel = new PaymentUPI_IDModel();
            paymentUPI_idModel.setVpaToken(selectedPreferredPaymentInfo.getMetaData().getTokenId());
            createCodOrder(cartModel, OtherPreferredOptionsActivity.this, cartModel.getLang(), UPI_ID);
        } else if (paymentVia.equalsIgnoreCase(WALLET)) {
            selectedWalletInfo = new PaymentInfoModel.PaymentInfo();
            selectedWalletInfo.setBankCode(selectedPreferredPaymentInfo.getMetaData().getKey());
            createCodOrder(cartModel, OtherPreferredOptionsActivity.this, cartModel.getLang(), WALLET);
        } else if (paymentVia.equalsIgnoreCase(CARD)) {
            // Without a saved token id, a fixed string is used instead; the tap handler applies
            // the same rule.
            cardTokenId = selectedPreferredPaymentInfo.getMetaData().getTokenId()!=null?selectedPreferredPaymentInfo.getMetaData().getTokenId():"token_PLACEHOLDER";
            // Only this branch passes the application context; here the context is used just for
            // the REST client and string resources.
            createCodOrder(cartModel, getApplicationContext(), cartModel.getLang(), CARD);
        }
    }

    /**
     * Shows the progress overlay and sets isOrderInitiated before sending, so a back press during
     * the request opens the popup. The request carries the cart, the shared paymentMethodModel,
     * credentials from string resources and the cart's tokens. Success stores the order and starts
     * the payment unless back was pressed; error or failure shows a toast and closes the screen.
     */
    private void createCodOrder(CartModel cartModel, Context context, String lang, String paymentVia) {

        progressBar.setVisibility(View.VISIBLE);
        isOrderInitiated = true;

        InitPaymentRequestModel initPaymentRequestModel = new InitPaymentRequestModel();
        initPaymentRequestModel.setUpdateOrderModel(cartModel);
        initPaymentRequestModel.setPaymentMethodModel(paymentMethodModel);


        Call call = RestController.getInstance(context).getApiService().createCodOrder(context.getString(R.string.api_user), context.getString(R.string.api_password), lang, cartModel.getJwtToken(), cartModel.getAccessToken(), cartModel.getRefreshToken(), cartModel.getPalId(), initPaymentRequestModel);
        RestController.getInstance(context).handleResponse(call, new RetrofitCallback<OrderModel>(OtherPreferredOptionsActivity.this) {
            @Override
            public void onSuccess(OrderModel orderModel) {
                try {
                    progressBar.setVisibility(View.GONE);
                    OtherPreferredOptionsActivity.this.orderModel = orderModel;
                    // The server's payment id replaces the intent's orderId; it is sent to the
                    // checkout as order_id and in the payment events. When it is null, orderId
                    // becomes null and the cart keeps its previous payment id.
                    orderId = OtherPreferredOptionsActivity.this.orderModel.getPaymentId();
                    if (orderId != null) {
                        cartModel.setPaymentId(orderId);
                    }
                    // If the user pressed back while this request was running, the order exists
                    // but no payment is opened unless the back popup is answered No.
                    if (!isBackPressed) {
                        initiatePayment(paymentVia);
                    }
                } catch (Exception e) {
                    // Any exception while starting the payment ends the screen after a toast,
                    // returning the created order as FAILED.
                    isOrderInitiated = false;
                    e.printStackTrace();
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.went_wrong_message), Toast.LENGTH_SHORT).show();
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("MESSAGE", "FAILED");
                    returnIntent.putExtra("orderResponse", orderModel);
                    setResult(7, returnIntent);
                    finish();
                }
            }

            // Closes without calling setResult, so the caller receives RESULT_CANCELED with no
            // data.
            @Override
            public void onError(String message) {
                super.onError(message);
                Toast.makeText(getBaseContext(), getResources().getString(R.string.went_wrong_message), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                Toast.makeText(getBaseContext(), getResources().getString(R.string.went_wrong_message), Toast.LENGTH_SHORT).show();
                finish();
            }
        });

    }

    /**
     * Returns without doing anything until an order exists. Otherwise it sends PROCEED_TO_PAY with
     * a method label, builds the checkout options, switches to the web view and submits; the
     * listener's two callbacks return ONLINE or FAILED with the order and close the screen. JSON
     * errors from building the options reach the caller.
     */
    public void initiatePayment(String paymentVia) throws Exception {
        if (orderModel == null) {
            return;
        }
        HashMap<String, Object> eventAttrMap = new HashMap<>();
        if (paymentVia.equalsIgnoreCase(UPI_APP)) {
            eventAttrMap.put("payment_method", "upi_intent");
            eventAttrMap.put("intent_name", upiDetails.getAppName());
        } else if (paymentVia.equalsIgnoreCase(WALLET)) {
            eventAttrMap.put("payment_method", "wallet");
        } else if (paymentVia.equalsIgnoreCase(UPI_ID)) {
            eventAttrMap.put("payment_method", "upi_collect");
        } else if (paymentVia.equalsIgnoreCase(PAY_LATER)) {
            eventAttrMap.put("payment_method", "pay_later");
        } else if (paymentVia.equalsIgnoreCase(CARD)) {
            eventAttrMap.put("payment_method", "card");
        }

        eventAttrMap.put("section", "preferred_payment_method");
        eventAttrMap.put("is_one_click_payment", "no");
        CleverTapUtils.sendEvent("PROCEED_TO_PAY", eventAttrMap, OtherPreferredOptionsActivity.this);
        final JSONObject options = new JSONObject();
        options.put("order_id", orderId);
        // Multiplies the rupee total by 100 to get paise: a total of 480 is sent as 48000.
        options.put("amount", cartModel.getTotalAmount() * 100);
        options.put("contact", cartModel.getUserPhone());
        options.put("email", "void@razorpay.com");
        options.put("currency", "INR");
        options.put("description", "");

        // UPI apps use the intent flow for the saved package, a wallet passes its bank code as the
        // wallet name, and a UPI id or a card pays with the Razorpay customer id and the saved
        // token. PAY_LATER gets only the common options.
        if (paymentVia.equalsIgnoreCase(UPI_APP)) {
            options.put("description", "");
            options.put("method", "upi");
            options.put("upi_app_package_name", upiDetails.getPackageName());
            options.put("_[flow]", "intent");
        } else if (paymentVia.equalsIgnoreCase(WALLET)) {
            options.put("description", "wallet payment");
            options.put("method", "wallet");
            options.put("wallet", selectedWalletInfo.getBankCode());
        } else if (paymentVia.equalsIgnoreCase(UPI_ID)) {
            options.put("method", "upi");
            options.put("customer_id" , razorpayCustomerId);
            options.put("token" , paymentUPI_idModel.getVpaToken());
        } else if (paymentVia.equalsIgnoreCase(CARD)) {
            options.put("method", "card");
            options.put("customer_id", razorpayCustomerId);
            options.put("token", cardTokenId);
        }

        // The method list is hidden and the web view shown before submit, so the checkout appears
        // in place of the list.
        linearLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        // Set before submit so a back press during checkout shows the popup rather than closing at
        // once.
        paymentInProgress = true;
        razorpay.submit(options, new PaymentResultListener() {
            @Override
            public void onPaymentSuccess(String s) {
                Log.d("on payment success", s);
                paymentInProgress = false;
                HashMap<String, Object> eventAttrMap = new HashMap<>();
                eventAttrMap.put("payment_id", orderId);
                CleverTapUtils.sendEvent("PAYMENT_SUCCESSFUL", eventAttrMap, OtherPreferredOptionsActivity.this);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("MESSAGE", "ONLINE");
                returnIntent.putExtra("orderResponse", orderModel);
                setResult(7, returnIntent);
                finish();
            }

            @Override
            public void onPaymentError(int errorCode, String errMsg) {
                Log.d("onPaymentError", "onPaymentError: " + "....Code:" + errorCode + " Err:" + errMsg);
                paymentInProgress = false;
                HashMap<String, Object> eventAttrMap = new HashMap<>();
                eventAttrMap.put("payment_id", orderId);
                CleverTapUtils.sendEvent("PAYMENT_FAILED", eventAttrMap, OtherPreferredOptionsActivity.this);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("MESSAGE", "FAILED");
                returnIntent.putExtra("orderResponse", orderModel);
                setResult(7, returnIntent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Set first, so an order that arrives after this press does not open the payment unless
        // the popup's No clears the flag. The screen closes directly only when no order request or
        // payment has started.
        isBackPressed = true;
        if (!paymentInProgress && !isOrderInitiated) {
            finish();
        } else {
            goBackPopup();
        }
    }

    /**
     * A saved UPI app pays through the intent flow, whose answer comes back here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the Razorpay instance that started the payment.
        razorpay.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does what the back key does.
     */
    @OnClick(R.id.ll_back)
    void goBack() {
        onBackPressed();
    }

    @Override
    public void onClickPreferredPayment(SavedPaymentMethodModel selectedPreferredPayment, int position) {
        paymentInfo = selectedPreferredPayment;
        selectedPreferredInfo = selectedPreferredPayment;
        selectedPreferredPaymentInfo = selectedPreferredPayment;
        metaDataModel = selectedPreferredPayment.getMetaData();
        paymentMethodModel.setMetaData(metaDataModel);
        paymentMethodModel.setIsSavedPaymentMethodUsed(true);
        paymentMethodModel.setId(selectedPreferredPayment.getId());

        switch (selectedPreferredPayment.getPaymentType()) {
            case "UPI_APP":
                quickCheckoutVia="UPI_APP";
                paymentMethodModel.setPaymentType("UPI_APP");
                break;
            case "WALLET":
                quickCheckoutVia="WALLET";
                paymentMethodModel.setPaymentType("WALLET");
                break;
            case "UPI_ID":
                quickCheckoutVia="UPI_ID";
                paymentMethodModel.setPaymentType("UPI_ID");
                break;
            case "CARD":
                quickCheckoutVia="CARD";
                paymentMethodModel.setPaymentType("CARD");
                // The card token is resolved here on tap and again in quickCheckoutMethod, with
                // the same fallback.
                cardTokenId = selectedPreferredPayment.getMetaData().getTokenId()!=null?selectedPreferredPayment.getMetaData().getTokenId():"token_PLACEHOLDER";
                break;
        }
    }
}

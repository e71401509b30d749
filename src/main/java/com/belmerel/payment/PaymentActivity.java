/*
 * Runs the checkout payment screen opened from the React Native side. It reads a CartModel from
 * the launch intent, asks the backend which payment options to offer, and draws each one: UPI
 * apps, UPI ID, card, net banking, COD and wallets. The user's pick is kept in
 * selectedPaymentMethod. The pay button dispatches on that pick's id. COD reports back at once,
 * and net banking and the Wallets entry hand off to child activities. UPI app, UPI ID, card and
 * wallet-tile routes create an order in createCodOrder and then submit it to Razorpay in
 * initiatePayment. Every outcome returns through callRNMethod, which emits a select_payment event
 * and closes the screen.
 */
package com.belmerel.payment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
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
import com.belmerel.models.PaymentCardModel;
import com.belmerel.models.PaymentInfoModel;
import com.belmerel.models.PaymentMethodsApiResponseModel;
import com.belmerel.models.PaymentUPI_IDModel;
import com.belmerel.models.UpiDetails;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.razorpay.BaseRazorpay;
import com.razorpay.PaymentResultListener;
import com.razorpay.Razorpay;
import com.razorpay.ValidateVpaCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

import utils.CleverTapUtils;
import utils.CommonUtils;
import utils.TwoDigitsCardTextWatcher;

/**
 * Acts as the listener for UPI app rows, wallet tiles and the price change dialog's action, so
 * UpiAdapter, WalletAdapter and PriceChangeDialog call back into onClickUpi, onClickWallet and
 * onclick here.
 */
public class PaymentActivity extends ReactActivity implements UpiAdapter.UpiClickListener,WalletAdapter.WalletClickListener, PriceChangeDialog.DialogActionListener {
    public final  String TAG                            = PaymentActivity.class.getName();
    /**
     * Route names that createCodOrder passes as paymentVia to initiatePayment. initiatePayment
     * compares them ignoring case to choose the Razorpay options and the analytics tag.
     */
    private static String UPI_APPS                    = "upiApps";
    private static String CARD                        = "CARD PAYMENT";
    private static String UPI_ID                      = "UPI";
    private static String COD                         = "COD";
    private static String WALLET                      = "WALLET";
    /**
     * Created by showPriceChangeDialog when order creation answers 400; onclick only acts while it
     * is set.
     */
    private PriceChangeDialog priceChangeDialog       = null;
    /**
     * The latest server answer, stored by setPaymentMethods. onClickPaymentMethod rewrites the
     * isSelected flag of its entries.
     */
    private List<PaymentMethodsApiResponseModel> paymentMethods                            = new ArrayList<>();
    /**
     * Starts as an empty entry. setPaymentMethods replaces it with the server's COD entry, and the
     * fallback in getPaymentMethods gives it the id COD, which getSelectedPaymentMethod sends to
     * its default branch.
     */
    private PaymentMethodsApiResponseModel.paymentMethod codPaymentMethod                  = new PaymentMethodsApiResponseModel.paymentMethod();
    private Boolean upiPaymentFlag                    = false;
    private Boolean walletFlag                        = false;
    /**
     * True from just before razorpay.submit until one of its result callbacks runs. While it is
     * set, onBackPressed shows the cancel popup, onDestroy reports FAILED instead of BACK_PRESS,
     * and the popup's No does not start a second payment.
     */
    private boolean paymentInProgress		      		= false;
    private Boolean upiIntentClick                    = false;
    /**
     * The order returned by createCodOrder. initiatePayment does nothing while it is null, and it
     * travels to React Native as orderResponse with the outcomes that follow.
     */
    private OrderModel orderModel           		  	= null;
    private CartModel cartModel                       = null;
    /**
     * The UPI app picked in the list, either by onClickUpi or as the default first row.
     * initiatePayment reads its app name for analytics and its package name for the intent.
     */
    private UpiDetails upiDetails           		  	= null;
    /**
     * Set by onClickWallet before the order is created. The WALLET route sends its bank name as
     * the wallet option.
     */
    private PaymentInfoModel.PaymentInfo selectedWalletInfo = null;
    private List<PaymentInfoModel.PaymentInfo> walletList= new ArrayList<>();
    private boolean payViaUPI_App                     = false;
    private boolean payViaWallets                     = false;
    /**
     * Exists only after the UPI app query found at least one app. Every notifyItemChanged call on
     * it is guarded by isUpiAppsEnabledAndVisible, which is set on that same path.
     */
    private UpiAdapter upiAdapter                     = null;
    /**
     * While set, a late order response does not start a payment. The back popup's No clears it.
     */
    private boolean isBackPressed						= false;
    private boolean isOrderInited						= false;
    /**
     * The route of the order being created, which the back popup's No starts if the order
     * arrived while the popup was open.
     */
    private String orderPaymentVia                    = null;
    /**
     * Set once callRNMethod has sent an outcome, so that onDestroy sends no second one.
     */
    private boolean isOutcomeSent                     = false;
    /**
     * Set once the matching option has been drawn as usable; for UPI apps, once at least one app
     * was found. Other options check these flags before redrawing that option as unselected. This
     * leaves ivCod, netBankingSelected and upiAdapter alone for an option that was not set up that
     * way.
     */
    private boolean isCodEnabledAndVisible = false;
    private boolean isUpiAppsEnabledAndVisible = false;
    private boolean isNetBankingEnabledAndVisible = false;

    /**
     * ButterKnife.bind in onCreate fills these fields from activity_payment after setContentView,
     * so none of them may be used earlier in onCreate.
     */
    @BindView(R.id.scroll_view)
    NestedScrollView scrollView;
    @BindView(R.id.et_card_number)
    EditText et_card_number;
    @BindView(R.id.iv_preferred_method)
    ImageView ivPreferredMethod;
    @BindView(R.id.tv_Preferred_method_title)
    TextView preferredPaymentMethodTitle;
    @BindView(R.id.rl_progress_bar_payment)
    RelativeLayout progressBarPayment;
    @BindView(R.id.preferred_method_image)
    SimpleDraweeView preferredMethodIcon;
    @BindView(R.id.tv_preferred_method_name)
    TextView preferredMethodName;
    @BindView(R.id.tv_preferred_method_message)
    TextView preferredMethodMessage;
    @BindView(R.id.preferred_method_msg_image)
    ImageView preferredMethodMsgImage;
    @BindView(R.id.ll_preferred_method_view)
    LinearLayout llPreferredPaymentView;
    @BindView(R.id.ll_preferred_payment_message_view)
    LinearLayout preferredPaymentMessageView;
    @BindView(R.id.tv_wallet_title)
    TextView walletTitle;
    @BindView(R.id.rcv_wallet_list)
    RecyclerView rc_wallet_list;
    @BindView(R.id.rl_progress_bar)
    RelativeLayout progressBar;
    @BindView(R.id.ll_net_banking)
    LinearLayout netBanking;
    @BindView(R.id.tv_net_banking_method)
    TextView netBankingTitle;
    @BindView(R.id.tv_net_banking_message)
    TextView netBankingMessage;
    @BindView(R.id.net_banking_msg_image)
    SimpleDraweeView netBankingMessageImage;
    @BindView(R.id.ll_net_banking_message_view)
    LinearLayout netBankingMessageView;
    @BindView(R.id.tv_cod_method_name)
    TextView tvCodMethodName;
    @BindView(R.id.tv_cod_method)
    TextView tvCodMethod;
    @BindView(R.id.tv_cod_message)
    TextView codMessage;
    @BindView(R.id.cod_msg_image)
    SimpleDraweeView codMessageImage;
    @BindView(R.id.ll_cod_message_view)
    LinearLayout codMessageView;
    @BindView(R.id.linLytPaymentOptUPI_ID)
    LinearLayout linLytPaymentOptUPI_ID;
    @BindView(R.id.linLytPaymentOptCard)
    LinearLayout linLytPaymentOptCard;
    @BindView(R.id.card_msg_image)
    SimpleDraweeView cardMessageImage;
    @BindView(R.id.tv_card_message)
    TextView cardMessage;
    @BindView(R.id.linLytUPI_ID)
    LinearLayout linLytUPI_ID;
    @BindView(R.id.upi_msg_image)
    SimpleDraweeView upiMessageImage;
    @BindView(R.id.tv_upi_message)
    TextView upiMessage;
    @BindView(R.id.upi_text_input)
    EditText upi_text_input;
    @BindView(R.id.linLytCardPayment)
    LinearLayout linLytCardPayment;
    @BindView(R.id.ll_card_message_view)
    LinearLayout cardMessageView;
    @BindView(R.id.ll_upi_message_view)
    LinearLayout upiMessageView;
    @BindView(R.id.plus)
    ImageView plus;
    @BindView(R.id.plusSign)
    ImageView plusSign;
    @BindView(R.id.ll_preferred_method)
    LinearLayout llPreferredPayment;
    @BindView(R.id.ll_card_number_error)
    LinearLayout ll_card_number_error;
    @BindView(R.id.ll_card_name_error)
    LinearLayout ll_card_name_error;
    @BindView(R.id.et_name_card)
    EditText et_name_card;
    @BindView(R.id.et_expiry_date)
    EditText et_expiry_date;
    @BindView(R.id.ll_expiry_date_error)
    LinearLayout expiryDateError;
    @BindView(R.id.et_cvv)
    EditText et_cvv;
    @BindView(R.id.ll_cvv_error)
    LinearLayout cvvError;
    @BindView(R.id.ll_upi_error)
    LinearLayout ll_upi_error;
    @BindView(R.id.tv_card_payment_method)
    TextView tv_card_payment_method;
    @BindView(R.id.tv_card_payment_method_subtitle)
    TextView tv_card_payment_method_subtitle;
    @BindView(R.id.ll_card_payment_method)
    LinearLayout ll_card_payment_method;
    @BindView(R.id.tv_upi_id_payment_method)
    TextView tv_upi_id_payment_method;
    @BindView(R.id.ll_upi_id_payment_method)
    LinearLayout ll_upi_id_payment_method;
    @BindView(R.id.iv_net_banking)
    ImageView netBankingSelected;
    @BindView(R.id.ll_upi)
    LinearLayout llUpiLayout;
    @BindView(R.id.ll_shipping_fee_msg)
    LinearLayout llShoppingFeeMsg;
    @BindView(R.id.iv_shipping_fee_msg)
    ImageView ivShippingFeeMsg;
    @BindView(R.id.tv_shipping_fee_msg)
    TextView tvShippingFeeMsg;
    @BindView(R.id.other_upi_apps)
    LinearLayout otherUpiApps;

    /**
     * Unlike the bound fields above, these are assigned by hand. The views come from
     * settingComponentData, setCOD or the getPaymentMethods fallback; the rest come from server
     * data and user input.
     */
    private RecyclerView recyclerView;
    private Button bPay;
    private LinearLayout llMorePaymentOptions;
    private TextView tvTotalAmount;
    /**
     * Created in settingComponentData with the key from resources. It is used for VPA and card
     * checks, the wallet tiles, the payment submit and results for request code 99.
     */
    private Razorpay razorpay = null;
    private LinearLayout linearLayout;
    /**
     * The payment id from the last order response. It is sent to child activities and returned to
     * React Native as paymentId. On a retry, createCodOrder copies it into the cart so the next
     * order request carries it.
     */
    private String orderId;
    /**
     * Razorpay renders into this view once initiatePayment calls setWebView. It is shown for every
     * route except UPI apps.
     */
    private WebView webView;
    private ImageView ivCod;
    private LinearLayout llCod;
    /**
     * Server entries for each option, kept so that a tap can put the matching one into
     * selectedPaymentMethod. cardPaymentMethod is built locally because CARD arrives as a
     * top-level group rather than as a type.
     */
    private PaymentMethodsApiResponseModel.paymentMethod netBankingPaymentMethod;
    private PaymentMethodsApiResponseModel.paymentMethod cardPaymentMethod;
    private PaymentMethodsApiResponseModel.paymentMethod upiAppsPaymentMethod;
    private PaymentMethodsApiResponseModel.paymentMethod vpaPaymentMethod;
    private PaymentMethodsApiResponseModel.paymentMethod preferredPaymentMethod;
    /**
     * What the pay button acts on. getSelectedPaymentMethod switches on its id, and while it is
     * null the pay button only shows a toast.
     */
    private PaymentMethodsApiResponseModel.paymentMethod selectedPaymentMethod;
    /**
     * Hold the selected flag, and for UPI ID the entered VPA, for the two options with expandable
     * forms. togglePaymentOptionUPI_ID and togglePaymentOptionCard read the flag.
     */
    private PaymentUPI_IDModel paymentUPI_idModel;
    private PaymentCardModel paymentCardModel;
    /**
     * Card fields gathered by verifyCardDetail before any order exists. initiatePayment reuses
     * this object as the CARD options after adding the new order id.
     */
    private JSONObject cardPayload;
    private WalletAdapter walletAdapter;

    /**
     * The order of steps matters. The cart must be parsed before its language is applied. The
     * locale and Fresco must be ready before setContentView inflates text and drawee views.
     * Binding must come before the two requests and settingComponentData touch views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Precondition: the launching intent carries the cart as JSON in payment_data. Gson
        // returns null for a missing extra, and the next line then throws.
        this.cartModel = new Gson().fromJson(getIntent().getStringExtra("payment_data"), CartModel.class);
        Fresco.initialize(this);
        languageUpdate(this.cartModel.getLang());
        setContentView(R.layout.activity_payment);
        ButterKnife.bind(this);
        // Passes the JWT, access and refresh tokens in that order. Both requests start here and
        // report back through their callbacks in either order; only the methods request controls
        // the spinner.
        getPaymentMethods(this.cartModel.getLang(), this.cartModel.getJwtToken(), this.cartModel.getAccessToken(), this.cartModel.getRefreshToken());
        // Wallet tiles come from a separate request. Its failure leaves the wallet row empty
        // without closing the screen.
        getAvailableWalletsData();
        settingComponentData();
		CleverTapUtils.sendEvent("PAYMENT_SCREEN", null, this);
    }

    private void settingComponentData() {
        this.recyclerView = findViewById(R.id.recyclerview);
        this.webView = findViewById(R.id.payment_webview);
        this.tvTotalAmount = findViewById(R.id.tv_total_amount);
        this.linearLayout = findViewById(R.id.ll_parent);
        this.bPay = findViewById(R.id.b_pay);
        this.razorpay = new Razorpay(this, getResources().getString(R.string.razorPayKey));
        // A vertical list for the ranked UPI apps, which setUpiAdapter fills later.
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(
                PaymentActivity.this,
                LinearLayoutManager.VERTICAL,
                false);
        recyclerView.setLayoutManager(layoutManager);
        // The total is shown as the plain string value of the cart amount; onClickPaymentMethod
        // writes the same text again on each selection.
        this.tvTotalAmount.setText(this.cartModel.getTotalAmount() + "");
        this.bPay.setOnClickListener(view -> {
            // While an order is being created or paid, further taps are ignored, so a double tap
            // cannot create two orders.
            if (!isOrderInited) {
                initOrderCreation();
            }
        });
    }

    /**
     * Deselects both expandable options and collapses their forms, since toggling a deselected
     * option always hides its form.
     */
    @OnClick(R.id.ll_preferred_method)
    void onClickPreferredPaymentMethod(){
        if(preferredPaymentMethod != null){
            if(paymentCardModel != null)
                paymentCardModel.setSelected(false);
            if(paymentUPI_idModel != null)
                paymentUPI_idModel.setSelected(false);
            togglePaymentOptionCard();
            togglePaymentOptionUPI_ID();
        }
    }
    /**
     * The on-screen back arrow reports BACK_PRESS at once, without the cancel popup that the
     * system back button may show.
     */
    @OnClick(R.id.ll_back)
    void goBack() {
        callRNMethod("BACK_PRESS", null);
    }
    /**
     * A screen that closes without having sent an outcome through callRNMethod sends one here:
     * FAILED if a Razorpay submit is still pending, otherwise BACK_PRESS. Nothing is sent after
     * callRNMethod's own outcome, nor when the screen is only recreated for a configuration change.
     */
    @Override
    protected void onDestroy() {
	    Log.e(TAG,"onDestroy: payment :"+paymentInProgress );
        if (!isOutcomeSent && !isChangingConfigurations()) {
            if (paymentInProgress) {
                callRNMethod("FAILED", null);
            } else {
                callRNMethod("BACK_PRESS", null);
            }
        }
        super.onDestroy();
    }

    /**
     * Pay with nothing chosen only shows a toast; otherwise the chosen option's id decides the
     * next step.
     */
    private void initOrderCreation() {
        if (this.selectedPaymentMethod != null) {
            getSelectedPaymentMethod();
        } else {
            Toast.makeText(this, "Please select Payment Method", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ids are matched exactly here. UPI apps, UPI ID and card go on to createCodOrder. Wallets and
     * NET_BANKING hand the current orderId to a child activity, and that id is null until an order
     * exists on this screen. The child's result comes back through onActivityResult.
     */
    private void getSelectedPaymentMethod() {
        HashMap<String, Object> cleverTapValues = new HashMap();
        switch (this.selectedPaymentMethod.getId()) {
            // UPI apps need no input check, so the order is created straight away; upiDetails was
            // set when the row was picked.
            case "intentFlow":
                createCodOrder(this.cartModel, this, this.cartModel.getLang(), this.UPI_APPS);
                break;
            // Order creation waits until the VPA check passes.
            case "vpa":
                verifyUPI_ID();
                break;
            // Request code 4 maps back to paymentCallBack in onActivityResult, which forwards the
            // child's MESSAGE as the outcome.
            case "Wallets":
                Intent walletIntent = new Intent(PaymentActivity.this.getApplicationContext(), WalletPaymentActivity.class);
                walletIntent.putExtra("orderId", this.orderId);
                walletIntent.putExtra("amount", this.cartModel.getTotalAmount());
                walletIntent.putExtra("shippingFee", this.cartModel.getFreeShipping());
                walletIntent.putExtra("userPhone", this.cartModel.getUserPhone());
                walletIntent.putExtra("cartModel", cartModel);
                walletIntent.putExtra("lang", this.cartModel.getLang());
                startActivityForResult(walletIntent, 4);
                cleverTapValues.put("screenName", "wallet");
                CleverTapUtils.sendEvent("PAYMENT_METHOD_SELECTION", cleverTapValues, this);
                break;
            // The card form is checked locally and by Razorpay before any order is created.
            case "CARD":
                verifyCardDetail();
                break;
            // Request code 2 is matched in onActivityResult the same way as the wallet case.
            case "NET_BANKING":
                Intent i = new Intent(PaymentActivity.this.getApplicationContext(), NetBankingPaymentActivity.class);
                i.putExtra("orderId", this.orderId);
                i.putExtra("amount", this.cartModel.getTotalAmount());
                i.putExtra("shippingFee", this.cartModel.getFreeShipping());
                i.putExtra("userPhone", this.cartModel.getUserPhone());
                i.putExtra("cartModel", cartModel);
                i.putExtra("lang", this.cartModel.getLang());
                startActivityForResult(i, 2);
                cleverTapValues.put("screenName", "net_banking");
                CleverTapUtils.sendEvent("PAYMENT_METHOD_SELECTION", cleverTapValues, this);
                break;
            // COD, and any id not listed above, reports COD and closes the screen. finish only
            // schedules the close, so the analytics event below is still sent.
            default:
                callRNMethod("COD", null);
                cleverTapValues.put("payment_method", "cod");
                CleverTapUtils.sendEvent("PROCEED_TO_PAY", cleverTapValues, this);
        }
    }

    /**
     * The outcome sink for the whole screen. mode goes as payment_methods, the current orderId as
     * paymentId and the order as JSON, where a null order becomes the text null. The screen
     * finishes in every case, even when emitting throws.
     */
    public void callRNMethod(String mode, OrderModel orderModel) {
        try {
            Log.e(TAG, "callRNMethod: mode " + mode);
            // getCurrentReactContext can return null when no React instance is running. The
            // resulting exception is caught below, and the screen still closes.
            ReactContext reactContext = ((MainApplication) getApplication()).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
            WritableMap params = Arguments.createMap();
            params.putString("payment_methods", mode);
            params.putString("paymentId", orderId);
            params.putString("orderResponse", new Gson().toJson(orderModel));
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("select_payment", params);
            // Set only after a successful emit. If emitting threw, onDestroy sees the flag still
            // false and tries to send its own outcome.
            isOutcomeSent = true;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            finish();
        }
    }
    /**
     * Draws the COD option from the server's flags. A hidden option returns at once, and a
     * disabled one is greyed and gets no tap handler. Only an enabled option sets
     * isCodEnabledAndVisible and may become the default.
     */
    private void setCOD(boolean enable, boolean visible, boolean defaultPaymentMethod, PaymentMethodsApiResponseModel.message message, PaymentMethodsApiResponseModel.errorMessage errtext){
        // These views are looked up here rather than bound, so ivCod and llCod exist only after
        // this method or the getPaymentMethods fallback has run.
        llMorePaymentOptions = findViewById(R.id.ll_more_payment_options);
        llCod = findViewById(R.id.ll_cod);
        ivCod = findViewById(R.id.iv_cod);
        if(!visible){
            llCod.setVisibility(View.GONE);
            return;
        }else{
            llCod.setVisibility(View.VISIBLE);
        }
        // An error message wins over a normal one, and empty text counts as absent: an errtext
        // with empty text and a message x shows x. Net banking, UPI ID and card repeat the same
        // rule.
        if(message != null || errtext != null) {
            if(errtext != null && errtext.getText().length() != 0){
                codMessageImage.setImageURI(errtext.getIconUrl());
                codMessage.setText(errtext.getText());
                codMessageView.setVisibility(View.VISIBLE);
            }
            else if(message != null && message.getText().length() != 0){
                codMessageImage.setImageURI(message.getIconUrl());
                codMessage.setText(message.getText());
                codMessageView.setVisibility(View.VISIBLE);
            }
        }
        // Returning here leaves the option without a click listener and isCodEnabledAndVisible
        // false, so other options never redraw its icon.
        if(!enable){
            try {
                llCod.setBackground(getResources().getDrawable(R.drawable.disabled_background));
                llCod.setAlpha(0.5f);
                tvCodMethod.setTextColor(getResources().getColor(R.color.gray600));
                tvCodMethodName.setTextColor(getResources().getColor(R.color.gray600));
                return;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
        isCodEnabledAndVisible = true;
        // As default, COD becomes the selection and every other option is redrawn as unselected.
        if(defaultPaymentMethod) {
            this.selectedPaymentMethod = codPaymentMethod;
            ivCod.setImageDrawable(getResources().getDrawable(R.drawable.selected));
            // model is the same object as codPaymentMethod, so these setters mark the server's own
            // COD entry as selected.
            PaymentMethodsApiResponseModel.paymentMethod model = codPaymentMethod;
            model.setId(codPaymentMethod.getId());
            model.setPaymentMethod(codPaymentMethod.getPaymentMethod());
            model.setIsSelected(true);
            // Marks COD in paymentMethods and collapses the card and UPI ID forms. Repeating the
            // collapse below changes nothing, since a deselected form is always hidden.
            onClickPaymentMethod(model, paymentMethods);
            if (paymentUPI_idModel != null) {
                paymentUPI_idModel.setSelected(false);
            }
            if (paymentCardModel != null) {
                paymentCardModel.setSelected(false);
            }
            togglePaymentOptionUPI_ID();
            togglePaymentOptionCard();
            if(isNetBankingEnabledAndVisible) netBankingSelected.setImageDrawable(getResources().getDrawable(R.drawable.unselected));
            if(isUpiAppsEnabledAndVisible){
                // Rebinds the UPI row at the adapter's checked position so it can redraw against
                // the new selection.
                upiAdapter.notifyItemChanged(upiAdapter.getCheckedPosition());
            }
            ivCod.setImageDrawable(getResources().getDrawable(R.drawable.selected));
        }

        // A tap repeats the default-selection steps and also clears upiIntentClick.
        llCod.setOnClickListener(view -> {
            this.selectedPaymentMethod = codPaymentMethod;
            upiIntentClick = false;
            PaymentMethodsApiResponseModel.paymentMethod model = codPaymentMethod;
            model.setId(codPaymentMethod.getId());
            model.setPaymentMethod(codPaymentMethod.getPaymentMethod());
            model.setIsSelected(true);
            onClickPaymentMethod(model, paymentMethods);
            if (paymentUPI_idModel != null) {
                paymentUPI_idModel.setSelected(false);
            }
            if (paymentCardModel != null) {
                paymentCardModel.setSelected(false);
            }
            togglePaymentOptionUPI_ID();
            togglePaymentOptionCard();
            if(isNetBankingEnabledAndVisible) netBankingSelected.setImageDrawable(getResources().getDrawable(R.drawable.unselected));
            if(isUpiAppsEnabledAndVisible){
                upiAdapter.notifyItemChanged(upiAdapter.getCheckedPosition());
            }
            ivCod.setImageDrawable(getResources().getDrawable(R.drawable.selected));
        });
    }

    /**
     * Asks Razorpay for the installed UPI apps and lists the three best ranked. The list is filled
     * inside the callback, so a default UPI app set there replaces any selection made before it
     * ran.
     */
    private void setUpiAdapter(boolean enable, boolean visible, boolean defaultPaymentMethod){
        if(!visible){
            return;
        }
        // A disabled list is only dimmed; it is still filled and its rows still report taps to
        // onClickUpi.
        if(!enable) {
            this.recyclerView.setBackground(getResources().getDrawable(R.drawable.disabled_background));
            this.recyclerView.setAlpha(0.5f);
        }
        findViewById(R.id.upi_title).setVisibility(View.VISIBLE);
        findViewById(R.id.upi_border).setVisibility(View.VISIBLE);
        BaseRazorpay.getAppsWhichSupportUpi(getApplicationContext(), (upiApps) -> {
            List<UpiDetails> upiDetails = CommonUtils.sortUpiBasedOnRank(upiApps);
            // Keeps at most three apps: five installed apps give three rows, two give two.
            // setOtherUpiApps shows its entry only when more than three are installed.
            int upiDetails_len = Math.min(upiDetails.size(), 3);
            List<UpiDetails> upiDetailsSublist = upiDetails.subList(0, upiDetails_len);

            // With no UPI app installed, no adapter is attached and isUpiAppsEnabledAndVisible
            // stays false.
            if (upiDetailsSublist.size() > 0) {
                isUpiAppsEnabledAndVisible = true;
                // -1 means no row is checked; 0 checks the best ranked app.
                int checked = -1;
                if(defaultPaymentMethod) {
                    checked = 0;
                }
                upiAdapter = new UpiAdapter(PaymentActivity.this, upiDetailsSublist, checked);
                upiAdapter.setUpiClickListener(PaymentActivity.this);
                recyclerView.setAdapter(upiAdapter);
                // Selecting the first app by default takes the same steps as onClickUpi and resets
                // the other options' marks.
                if(checked == 0){
                    this.upiDetails = upiDetailsSublist.get(0);
                    selectedPaymentMethod = upiAppsPaymentMethod;
                    upiIntentClick = true;
                    payViaUPI_App = true;
                    payViaWallets = false;
                    if(paymentUPI_idModel != null) paymentUPI_idModel.setSelected(false);
                    if(paymentCardModel != null) paymentCardModel.setSelected(false);
                    togglePaymentOptionUPI_ID();
                    togglePaymentOptionCard();
                    if(isCodEnabledAndVisible) ivCod.setImageDrawable(getResources().getDrawable(R.drawable.unselected));
                    if(isNetBankingEnabledAndVisible) netBankingSelected.setImageDrawable(getResources().getDrawable(R.drawable.unselected));
                }
            }
        });
    }

    /**
     * Walks the server list. Types nested in a group are matched by id, ignoring case: vpa,
     * NET_BANKING, COD and intentFlow. A top-level group with id CARD becomes the card option. The
     * setters run in list order, so when several options are flagged as default, the last one
     * processed holds the selection, except for the UPI app default decided in its callback.
     */
    private void setPaymentMethods(List<PaymentMethodsApiResponseModel> paymentMethodsMain){
        paymentMethods = paymentMethodsMain;
        // The list is stored even when null or empty. Nothing is then drawn and no option is
        // selected, so pay only shows a toast.
        if(paymentMethodsMain == null ||paymentMethodsMain.size() <= 0){
            return;
        }

        for(PaymentMethodsApiResponseModel item : paymentMethodsMain) {
            if(item.getTypes() != null) {
                for(PaymentMethodsApiResponseModel.paymentMethod method: item.getTypes()) {
                    if (method.getId().equalsIgnoreCase("vpa")) {
                        paymentUPI_idModel = new PaymentUPI_IDModel();
                        paymentUPI_idModel.setId(method.getId());
                        paymentUPI_idModel.setPaymentMethod(method.getTitle());
                        paymentUPI_idModel.setIcon(method.getIcon());
                        paymentUPI_idModel.setPaymentTitle(method.getTitle());
                        vpaPaymentMethod = method;
                        // The UPI ID option takes its messages from the enclosing group, while the
                        // other types use their own.
                        setPaymentOptionUpiID(method.getIsEnable(), method.getIsVisible(), method.getIsSelected(), item.getMessage(), item.getErrorMessage());
                    } else if (method.getId().equalsIgnoreCase("NET_BANKING")) {
                        netBankingPaymentMethod = method;
                        setNetBanking(method.getIsEnable(), method.getIsVisible(), method.getIsSelected(), method.getMessage(), method.getErrorMessage());
                    } else if (method.getId().equalsIgnoreCase("COD")) {
                        try {
                            codPaymentMethod = method;
                            // A failure while drawing COD is recorded and the loop goes on.
                            // Failures in the other setters reach the catch in getPaymentMethods'
                            // onSuccess.
                            setCOD(method.getIsEnable(), method.getIsVisible(), method.getIsSelected(), method.getMessage(), method.getErrorMessage());
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                        }
                    } else if (method.getId().equalsIgnoreCase("intentFlow")) {
                        // The same flags drive both the short app list and the entry for further
                        // apps.
                        upiAppsPaymentMethod = method;
                        setUpiAdapter(method.getIsEnable(), method.getIsVisible(), method.getIsSelected());
                        setOtherUpiApps(method.getIsEnable(), method.getIsVisible(), method.getIsSelected());
                    }
                }
            }
            if (item.getId().equalsIgnoreCase("CARD")) {
                paymentCardModel = new PaymentCardModel();
                paymentCardModel.setId(item.getId());
                paymentCardModel.setPaymentMethod(item.getTitle());
                // A CARD group must carry a message, because its text and icon are read directly.
                // A missing one throws into the COD-only fallback of getPaymentMethods.
                paymentCardModel.setMessage(item.getMessage().getText());
                paymentCardModel.setMessageIcon(item.getMessage().getIconUrl());
                paymentCardModel.setPaymentTitle(item.getTitle());
                // CARD is a group rather than a type, so a matching entry is built from its title
                // and id to serve as selectedPaymentMethod.
                cardPaymentMethod = new PaymentMethodsApiResponseModel.paymentMethod();
                cardPaymentMethod.setPaymentMethod(item.getTitle());
                cardPaymentMethod.setId(item.getId());
                setPaymentOptionCard(item.getIsEnable(), item.getIsVisible(), item.getIsSelected(), item.getMessage(), item.getErrorMessage());
            }
        }
    }

    /**
     * Shows the entry for further UPI apps when more than three are installed and the option is
     * visible. A tap clears the other selections and opens OtherUpiOptions, but does not change
     * selectedPaymentMethod.
     */
    private void setOtherUpiApps(boolean enabled, boolean visible, boolean state){
        // A second app query, separate from setUpiAdapter's, decides whether the entry is shown.
        BaseRazorpay.getAppsWhichSupportUpi(getApplicationContext(), (upiApps) -> {
            List<UpiDetails> upiDetails = CommonUtils.sortUpiBasedOnRank(upiApps);
            if (upiDetails.size() > 3 && visible){
                otherUpiApps.setVisibility(View.VISIBLE);
            }else{
                otherUpiApps.setVisibility(View.GONE);
            }
        });
        // A disabled entry is dimmed and gets no click listener.
        if(!enabled){
            otherUpiApps.setBackground(getResources().getDrawable(R.drawable.disabled_background));
            otherUpiApps.setAlpha(0.5f);
        }else{
            otherUpiApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isNetBankingEnabledAndVisible) netBankingSelected.setImageDrawable(getResources().getDrawable(R.drawable.unselected));
                    if(paymentCardModel != null) paymentCardModel.setSelected(false);
                    if(paymentUPI_idModel != null) paymentUPI_idModel.setSelected(false);
                    upiIntentClick = false;
                    togglePaymentOptionUPI_ID();
                    togglePaymentOptionCard();
                    if(isCodEnabledAndVisible) ivCod.setImageDrawable(getResources().getDrawable(R.drawable.unselected));
                    if(isUpiAppsEnabledAndVisible){
                        upiAdapter.notifyItemChanged(upiAdapter.getCheckedPosition());
                    }
                    Intent otherupiIntent = new Intent(getApplicationContext(), OtherUpiOptions.class);
                    otherupiIntent.putExtra("orderId", orderId);
                    otherupiIntent.putExtra("amount", cartModel.getTotalAmount());
                    otherupiIntent.putExtra("shippingFee", cartModel.getFreeShipping());
                    otherupiIntent.putExtra("userPhone", cartModel.getUserPhone());
                    otherupiIntent.putExtra("cartModel", cartModel);
                    otherupiIntent.putExtra("lang", cartModel.getLang());
                    // Started without a request code, so no result from it reaches
                    // onActivityResult.
                    startActivity(otherupiIntent);
                }
            });
        }
    }

    /**
     * Draws net banking with the same visible, message, enabled and default steps as setCOD. A
     * disabled option returns before isNetBankingEnabledAndVisible is set and before the tap
     * handler is installed.
     */
    private void setNetBanking(boolean enable, boolean visible, boolean defaultPaymentMethod, PaymentMethodsApiResponseModel.message message, PaymentMethodsApiResponseModel.errorMessage errtext){
        if(!visible){
            netBanking.setVisibility(View.GONE);
            return;
        }else{
            netBanking.setVisibility(View.VISIBLE);
        }

        if(message != null || errtext != null) {
            if(errtext != null && errtext.getText().length() != 0){
                netBankingMessageImage.setImageURI(errtext.getIconUrl());
                netBankingMessage.setText(errtext.getText());
                netBankingMessageView.setVisibility(View.VISIBLE);
            }
            else if(message != null && message.getText().length() != 0){
                netBankingMessageImage.setImageURI(message.getIconUrl());
                netBankingMessage.setText(message.getText());
                netBankingMessageView.setVisibility(View.VISIBLE);
            }
        }
        if(!enable){
            netBanking.setBackground(getResources().getDrawable(R.drawable.disabled_background));
            netBanking.setAlpha(0.5f);
            netBankingTitle.setTextColor(getResources().getColor(R.color.gray600));
            return;
        }else{
            isNetBankingEnabledAndVisible = true;
        }

        // As default, net banking becomes the selection and the other marks are cleared. A failure
        // here is recorded, and the tap handler is still installed.
        if(defaultPaymentMethod) {
            try {
                this.selectedPaymentMethod = netBankingPaymentMethod;
                upiIntentClick = false;
                netBankingSelected.setImageDrawable(getResources().getDrawable(R.drawable.selected));
                if (paymentCardModel != null) {
                    paymentCardModel.setSelected(false);
                }
                if (paymentUPI_idModel != null) {
                    paymentUPI_idModel.setSelected(false);
                }
                togglePaymentOptionUPI_ID();
                togglePaymentOptionCard();
                if(isCodEnabledAndVisible) ivCod.setImageDrawable(getResources().getDrawable(R.drawable.unselected));
                if(isUpiAppsEnabledAndVisible){
                    upiAdapter.notifyItemChanged(upiAdapter.getCheckedPosition());
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
        netBanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPaymentMethod = netBankingPaymentMethod;
                upiIntentClick = false;
                netBankingSelected.setImageDrawable(getResources().getDrawable(R.drawable.selected));
                if(paymentCardModel != null) paymentCardModel.setSelected(false);
                if(paymentUPI_idModel != null) paymentUPI_idModel.setSelected(false);
                togglePaymentOptionUPI_ID();
                togglePaymentOptionCard();
                if(isCodEnabledAndVisible) ivCod.setImageDrawable(getResources().getDrawable(R.drawable.unselected));
                if(isUpiAppsEnabledAndVisible){
                    upiAdapter.notifyItemChanged(upiAdapter.getCheckedPosition());
                }
            }
        });
    }

    /**
     * Draws the UPI ID option. The caller has already created paymentUPI_idModel, so the default
     * and tap paths set its selected flag without a null check.
     */
    private void setPaymentOptionUpiID(boolean enable, boolean visible, boolean defaultPaymentMethod, PaymentMethodsApiResponseModel.message message, PaymentMethodsApiResponseModel.errorMessage errtext){
        if(!visible){
            linLytPaymentOptUPI_ID.setVisibility(View.GONE);
            return;
        }else{
            linLytPaymentOptUPI_ID.setVisibility(View.VISIBLE);
        }
        togglePaymentOptionUPI_ID();

        if(message != null || errtext != null) {
            if(errtext != null && errtext.getText().length() != 0){
                upiMessageImage.setImageURI(errtext.getIconUrl());
                upiMessage.setText(errtext.getText());
                upiMessageView.setVisibility(View.VISIBLE);
            }
            else if(message != null && message.getText().length() != 0){
                upiMessageImage.setImageURI(message.getIconUrl());
                upiMessage.setText(message.getText());
                upiMessageView.setVisibility(View.VISIBLE);
            }
        }

        if(!enable){
            linLytPaymentOptUPI_ID.setBackground(getResources().getDrawable(R.drawable.disabled_background));
            linLytPaymentOptUPI_ID.setAlpha(0.5f);
            tv_upi_id_payment_method.setTextColor(getResources().getColor(R.color.gray600));
            return;
        }

        // As default, the model is marked selected and togglePaymentOptionUPI_ID opens the form if
        // it is hidden.
        if(defaultPaymentMethod) {
            try {
                this.selectedPaymentMethod = vpaPaymentMethod;
                upiIntentClick = false;
                paymentUPI_idModel.setSelected(true);
                if (paymentCardModel != null)
                    paymentCardModel.setSelected(false);
                togglePaymentOptionUPI_ID();
                togglePaymentOptionCard();
                if(isCodEnabledAndVisible) ivCod.setImageDrawable(getResources().getDrawable(R.drawable.unselected));
                if(isNetBankingEnabledAndVisible) netBankingSelected.setImageDrawable(getResources().getDrawable(R.drawable.unselected));
                if(isUpiAppsEnabledAndVisible){
                    upiAdapter.notifyItemChanged(upiAdapter.getCheckedPosition());
                }

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }

        // Tapping the row while the form is open closes it, because the toggle hides a form that
        // is already visible.
        ll_upi_id_payment_method.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPaymentMethod = vpaPaymentMethod;
                upiIntentClick = false;
                paymentUPI_idModel.setSelected(true);
                if (paymentCardModel != null)
                    paymentCardModel.setSelected(false);
                togglePaymentOptionUPI_ID();
                togglePaymentOptionCard();
                if(isCodEnabledAndVisible) ivCod.setImageDrawable(getResources().getDrawable(R.drawable.unselected));
                if(isNetBankingEnabledAndVisible) netBankingSelected.setImageDrawable(getResources().getDrawable(R.drawable.unselected));
                if(isUpiAppsEnabledAndVisible){
                    upiAdapter.notifyItemChanged(upiAdapter.getCheckedPosition());
                }
            }
        });

        // Every edit clears the error view and the red styling that verifyUPI_ID set.
        upi_text_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                ll_upi_error.setVisibility(View.GONE);
                upi_text_input.setTextColor(getResources().getColor(R.color.black));
                upi_text_input.setBackground(getResources().getDrawable(R.drawable.rounded_border_edit_text_box));
            }

            @Override
            public void afterTextChanged(Editable editable) {
                ll_upi_error.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Draws the card option and wires the form's fields. A disabled card returns before the title,
     * tap handler and input watchers are set up.
     */
    private void setPaymentOptionCard(boolean enable, boolean visible, boolean defaultPaymentMethod, PaymentMethodsApiResponseModel.message message, PaymentMethodsApiResponseModel.errorMessage errtext){
        if(!visible){
            linLytPaymentOptCard.setVisibility(View.GONE);
            return;
        } else {
            linLytPaymentOptCard.setVisibility(View.VISIBLE);
        }
        togglePaymentOptionCard();

        if(message != null || errtext != null) {
            if(errtext != null && errtext.getText().length() != 0){
                cardMessageImage.setImageURI(errtext.getIconUrl());
                cardMessage.setText(errtext.getText());
                cardMessageView.setVisibility(View.VISIBLE);
            }
            else if(message != null && message.getText().length() != 0){
                cardMessageImage.setImageURI(message.getIconUrl());
                cardMessage.setText(message.getText());
                cardMessageView.setVisibility(View.VISIBLE);
            }
        }

        if(!enable){
            linLytPaymentOptCard.setBackground(getResources().getDrawable(R.drawable.disabled_background));
            linLytPaymentOptCard.setAlpha(0.5f);
            tv_card_payment_method.setTextColor(getResources().getColor(R.color.gray600));
            return;
        }
        try {
            findViewById(R.id.card_title).setVisibility(View.VISIBLE);
            if(defaultPaymentMethod) {
                this.selectedPaymentMethod = cardPaymentMethod;
                upiIntentClick = false;
                paymentCardModel.setSelected(true);
                if (paymentUPI_idModel != null)
                    paymentUPI_idModel.setSelected(false);
                togglePaymentOptionCard();
                togglePaymentOptionUPI_ID();
                if(isNetBankingEnabledAndVisible) netBankingSelected.setImageDrawable(getResources().getDrawable(R.drawable.unselected));
                if(isUpiAppsEnabledAndVisible){
                    upiAdapter.notifyItemChanged(upiAdapter.getCheckedPosition());
                }
                if (isCodEnabledAndVisible) ivCod.setImageDrawable(getResources().getDrawable(R.drawable.unselected));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // As with UPI ID, a second tap on the row collapses the open form.
        ll_card_payment_method.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPaymentMethod = cardPaymentMethod;
                upiIntentClick = false;
                paymentCardModel.setSelected(true);
                if (paymentUPI_idModel != null)
                    paymentUPI_idModel.setSelected(false);
                togglePaymentOptionCard();
                togglePaymentOptionUPI_ID();
                if(isNetBankingEnabledAndVisible) netBankingSelected.setImageDrawable(getResources().getDrawable(R.drawable.unselected));
                if(isUpiAppsEnabledAndVisible){
                    upiAdapter.notifyItemChanged(upiAdapter.getCheckedPosition());
                }
                if (isCodEnabledAndVisible) ivCod.setImageDrawable(getResources().getDrawable(R.drawable.unselected));
            }
        });
        // Inserts a space after each group of four digits while typing, and removes it together
        // with the digit before it when deleting. count holds the length seen on the previous
        // call.
        et_card_number.addTextChangedListener(new TextWatcher() {
            int count = 0;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ll_card_number_error.setVisibility(View.GONE);
                et_card_number.setTextColor(getResources().getColor(R.color.black));
                et_card_number.setBackground(getResources().getDrawable(R.drawable.rounded_border_edit_text_box));
            }

            @Override
            public void afterTextChanged(Editable editable) {
                int lenght = et_card_number.getText().toString().length();
                // Growing text: typing the fourth digit gives length 4 after a previous 3, so the
                // text becomes 1234 plus a space with the cursor at the end. Groups end at lengths
                // 4, 9, 14 and 19, so a 16-digit number reads as four groups.
                if (count <= lenght) {
                    if (lenght == 4 || lenght == 9 || lenght == 14 || lenght == 19) {
                        et_card_number.setText(et_card_number.getText().toString() + " ");
                        int pos = et_card_number.getText().length();
                        et_card_number.setSelection(pos);
                    }
                }else if(count >= lenght){
                    // Shrinking text: backspacing 1234 plus space (length 5) gives 1234 (length 4)
                    // after a previous 5. The last digit is then cut as well, leaving 123.
                    if (lenght == 4 || lenght == 9 || lenght == 14 || lenght == 19) {
                        // setText re-enters this watcher. The nested call sees a length outside 4,
                        // 9, 14 and 19 and only updates count.
                        et_card_number.setText(et_card_number.getText().toString().substring(0,et_card_number.getText().toString().length()-1));
                        int pos = et_card_number.getText().length();
                        et_card_number.setSelection(pos);
                    }
                }
                // Stored after any rewrite, so the next edit compares against the formatted
                // length.
                count = et_card_number.getText().toString().length();
            }
        });

        // Name and CVV edits only clear their error styling.
        et_name_card.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                ll_card_name_error.setVisibility(View.GONE);
                et_name_card.setTextColor(getResources().getColor(R.color.black));
                et_name_card.setBackground(getResources().getDrawable(R.drawable.rounded_border_edit_text_box));

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        et_expiry_date.addTextChangedListener(new TwoDigitsCardTextWatcher(et_expiry_date, expiryDateError, this));

        et_cvv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                et_cvv.setBackground(getResources().getDrawable(R.drawable.rounded_border_edit_text_box));
                cvvError.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Shows a small popup next to the given view. Both sizes are measured before layout, and the
     * offsets place the popup above and to the left. Example: a 100x40 view and a 200x80 popup
     * give x -280 and y -90. Any touch on the popup closes it.
     */
    private void onButtonShowPopupWindowClick(View view) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popupwindow, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        int popupHeight = getHeightOfView(popupView);
        int viewHeight = getHeightOfView(view);
        int viewWidth = getWidthOfView(view);
        int popupWidth = getWidthOfView(popupView);
        popupWindow.showAsDropDown(view, -(viewWidth + popupWidth-20), -(popupHeight + viewHeight-30));
        popupView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return true;
            }
        });
    }
    /**
     * Measuring with no size limit gives the natural size, even for a view that has not been laid
     * out yet.
     */
    private int getHeightOfView(View view) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return view.getMeasuredHeight();
    }
    private int getWidthOfView(View view) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return view.getMeasuredWidth();
    }

    /**
     * Works as a toggle. The form opens only when the model is selected and the form is hidden; in
     * every other case it is hidden. A deselected model therefore always collapses its form, and a
     * selected one flips open and closed on repeated calls.
     */
    private void togglePaymentOptionUPI_ID() {
        if (paymentUPI_idModel != null && paymentUPI_idModel.getSelected() && linLytUPI_ID.getVisibility() == View.GONE) {
            linLytUPI_ID.setVisibility(View.VISIBLE);
            plus.setImageResource(R.drawable.minus);
        } else {
            linLytUPI_ID.setVisibility(View.GONE);
            plus.setImageResource(R.drawable.plus);
        }
    }

    /**
     * Same rule as the UPI ID toggle. The row title also switches between add_new_card while open
     * and enter_card while closed.
     */
    private void togglePaymentOptionCard() {
        if (paymentCardModel != null && paymentCardModel.getSelected() && linLytCardPayment.getVisibility() == View.GONE) {
            linLytCardPayment.setVisibility(View.VISIBLE);
            plusSign.setImageResource(R.drawable.minus);
            tv_card_payment_method.setText(R.string.add_new_card);
        } else {
            linLytCardPayment.setVisibility(View.GONE);
            plusSign.setImageResource(R.drawable.plus);
            tv_card_payment_method.setText(R.string.enter_card);
        }
    }

    /**
     * The 200 ms delay gives pending layout time to finish before scrolling to the end.
     */
    private void scrollToBottom() {
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
            }
        }, 200);
    }

    /**
     * Asks the backend for the options to show, sending a copy of the cart with the fields it
     * needs. Success draws them. A 401 closes the screen as UNAUTHORIZED_USER, and any other
     * failure closes it as BACK_PRESS after a toast.
     */
    private void getPaymentMethods(String lang, String accessToken, String idToken, String refreshToken) {
        // The access and refresh tokens travel only as call arguments; the copy carries the JWT.
        CartModel cartModelPayment = new CartModel();

        try {
            // The event is only logged. A null cart or amount then throws on the next line and
            // reaches the NullPointerException catch at the end, which closes the screen.
            if(this.cartModel == null || this.cartModel.getTotalAmount() == null){
                CleverTapUtils.sendEvent("CART_TOTAL_AMOUNT_NULL", null, this);
            }
            cartModelPayment.setTotalAmount(this.cartModel.getTotalAmount().longValue());
            cartModelPayment.setAddress(this.cartModel.getAddress());
            cartModelPayment.setAppVersion(this.cartModel.getAppVersion());
            cartModelPayment.setCartItems(this.cartModel.getCartItems());
            cartModelPayment.setFreeShipping(this.cartModel.getFreeShipping());
            cartModelPayment.setLang(this.cartModel.getLang());
            cartModelPayment.setPaymentId(this.cartModel.getPaymentId());
            cartModelPayment.setUserPhone(this.cartModel.getUserPhone());
            cartModelPayment.setCartId(this.cartModel.getCartId());
            cartModelPayment.setPaymentType(this.cartModel.getPaymentType());
            cartModelPayment.setJwtToken(this.cartModel.getJwtToken());

            // The spinner stays up until onSuccess; the failure paths close the screen instead.
            progressBar.setVisibility(View.VISIBLE);
            Call call = RestController.getInstance(this).getApiService().getPaymentMethods(lang, accessToken, idToken, refreshToken, cartModelPayment);
            RestController.getInstance(this).handleResponse(call, new RetrofitCallback<List<PaymentMethodsApiResponseModel>>(this) {
                @Override
                public void onSuccess(List<PaymentMethodsApiResponseModel> success) {
                    try {
                        progressBar.setVisibility(View.GONE);
                        // Any exception while drawing the options falls back to COD alone. Options
                        // drawn before the failure stay on screen, COD is shown and selected with
                        // the id COD, and a simpler tap handler replaces the one from setCOD.
                        setPaymentMethods(success);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        llCod = findViewById(R.id.ll_cod);
                        ivCod = findViewById(R.id.iv_cod);
                        llCod.setVisibility(View.VISIBLE);
                        codPaymentMethod.setId("COD");
                        selectedPaymentMethod = codPaymentMethod;
                        ivCod.setImageDrawable(getResources().getDrawable(R.drawable.selected));
                        llCod.setOnClickListener(view -> {
                            selectedPaymentMethod = codPaymentMethod;
                            ivCod.setImageDrawable(getResources().getDrawable(R.drawable.selected));
                        });
                    }

                }

                @Override
                public void onFailure(Throwable failure) {
                    super.onFailure(failure);
                    Toast.makeText(this, getResources().getString(R.string.went_wrong_message), Toast.LENGTH_SHORT).show();
                    callRNMethod("BACK_PRESS", null);
                }

                @Override
                public void onError(String errorCode) {
                    super.onError(errorCode);
                    if (errorCode.equalsIgnoreCase("401")) {
                        callRNMethod("UNAUTHORIZED_USER", null);
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.went_wrong_message), Toast.LENGTH_SHORT).show();
                        callRNMethod("BACK_PRESS", null);
                    }
                }
            });
        } catch (NullPointerException e) {
            // Reached when the cart or its amount is missing above.
            Toast.makeText(this, getResources().getString(R.string.went_wrong_message), Toast.LENGTH_SHORT).show();
            callRNMethod("BACK_PRESS", null);
        }
    }

    /**
     * Loads the wallet tiles. Failures are left to the RetrofitCallback defaults, so the wallet
     * row stays empty.
     */
    public void getAvailableWalletsData() {
        Call call = RestController.getInstance(this).getApiService().getSupportedPaymentMethods();
        RestController.getInstance(this).handleResponse(call, new RetrofitCallback<PaymentInfoModel>(this) {
            @Override
            public void onSuccess(PaymentInfoModel success) {
                setWalletList(success);
            }
            @Override
            public void onFailure(Throwable failure) {
                super.onFailure(failure);
            }
            @Override
            public void onError(String errorCode) {
                super.onError(errorCode);
            }
        });
    }

    /**
     * Copies the wallets with every selected flag cleared, shows the title only when at least one
     * exists, and lists them horizontally. A null response changes nothing.
     */
    private void setWalletList(PaymentInfoModel response) {
        if( response != null){
            List<PaymentInfoModel.PaymentInfo> wallets = new ArrayList<PaymentInfoModel.PaymentInfo>();
            for(PaymentInfoModel.PaymentInfo item : response.getWallets()){
                item.setSelected(false);
                wallets.add(item);
            }
            walletList = wallets;
            if(walletList.size() > 0){
                walletTitle.setVisibility(View.VISIBLE);
            }
            LinearLayoutManager layoutManager
                    = new LinearLayoutManager(
                    PaymentActivity.this,
                    LinearLayoutManager.HORIZONTAL,
                    false);
            rc_wallet_list.setLayoutManager(layoutManager);
            // The adapter receives the Razorpay client and reports taps to onClickWallet.
            walletAdapter = new WalletAdapter(this, walletList,razorpay);
            walletAdapter.setWalletClickListener(this);
            rc_wallet_list.setAdapter(walletAdapter);
        }
    }

    /**
     * Marks one option as selected in the server list by id, ignoring case, and clears the flag on
     * every other; nested types and flat groups are handled alike. Example: picking COD sets COD's
     * flag and clears vpa, NET_BANKING and the rest. It then makes the choice current and
     * collapses both expandable forms.
     */
    public void onClickPaymentMethod(PaymentMethodsApiResponseModel.paymentMethod paymentMethod, List<PaymentMethodsApiResponseModel> paymentMethods){
        for(PaymentMethodsApiResponseModel item : paymentMethods){
            if(item.getTypes() != null) {
                for (PaymentMethodsApiResponseModel.paymentMethod i : item.getTypes()) {
                    if (i.getId().equalsIgnoreCase(paymentMethod.getId())) {
                        i.setIsSelected(true);
                    } else {
                        i.setIsSelected(false);
                    }
                }
            } else {
                if(item.getId().equalsIgnoreCase(paymentMethod.getId())) {
                    item.setIsSelected(true);
                } else {
                    item.setIsSelected(false);
                }
            }
        }
        this.selectedPaymentMethod = paymentMethod;
        if(paymentCardModel != null) paymentCardModel.setSelected(false);
        if(paymentUPI_idModel != null) paymentUPI_idModel.setSelected(false);
        togglePaymentOptionCard();
        togglePaymentOptionUPI_ID();

        // Both branches show the same total; the id only decides the COD icon. ivCod must already
        // exist, so this runs after setCOD.
        if (paymentMethod.getId().equalsIgnoreCase("COD")) {
            tvTotalAmount.setText(this.cartModel.getTotalAmount() + "");
            ivCod.setImageDrawable(getResources().getDrawable(R.drawable.selected));
        } else {
            tvTotalAmount.setText(this.cartModel.getTotalAmount() + "");
            ivCod.setImageDrawable(getResources().getDrawable(R.drawable.unselected));
        }
    }

    /**
     * Called by UpiAdapter when a row is tapped. The details are kept for initiatePayment's intent
     * options.
     */
    @Override
    public void onClickUpi(UpiDetails details) {
        this.selectedPaymentMethod = upiAppsPaymentMethod;
        upiIntentClick = true;
        this.upiDetails = details;
        payViaUPI_App = true;
        payViaWallets = false;
        if(paymentUPI_idModel != null) paymentUPI_idModel.setSelected(false);
        if(paymentCardModel != null) paymentCardModel.setSelected(false);
        togglePaymentOptionUPI_ID();
        togglePaymentOptionCard();
        if(isCodEnabledAndVisible) ivCod.setImageDrawable(getResources().getDrawable(R.drawable.unselected));
        if(isNetBankingEnabledAndVisible) netBankingSelected.setImageDrawable(getResources().getDrawable(R.drawable.unselected));
    }

    /**
     * Builds Razorpay options for the given route and submits them. It needs an order, plus a
     * chosen app for UPI apps and a chosen wallet for wallets. Success reports ONLINE for the four
     * online routes and the route's own name for any other; an error reports FAILED. Both carry
     * the order.
     */
    public void initiatePayment(String paymentVia) throws Exception {
	Log.e(TAG,"initiatePayment: ....");
	    // Returning here leaves the screen as it is, with no outcome sent.
	    if(orderModel == null)  return;

        HashMap<String, Object> cleverTapValues = new HashMap();
        if(paymentVia.equalsIgnoreCase(UPI_APPS)){
            cleverTapValues.put("payment_method", "upi_intent");
            cleverTapValues.put("intent_name", this.upiDetails.getAppName());
        } else if(paymentVia.equalsIgnoreCase(WALLET)){
            cleverTapValues.put("payment_method", "wallet");
        } else if(paymentVia.equalsIgnoreCase(UPI_ID)){
            cleverTapValues.put("payment_method", "upi_collect");
        }
        CleverTapUtils.sendEvent("PROCEED_TO_PAY", cleverTapValues, this);
        JSONObject options = new JSONObject();

        // Base options shared by every route except CARD. Example: a total of 499 becomes an
        // amount of 49900 below.
        options.put("order_id", orderId);
        options.put("amount", this.cartModel.getTotalAmount()*100); // amount in the smallest currency unit
        options.put("contact", this.cartModel.getUserPhone());
        options.put("email", "void@razorpay.com");
        options.put("currency", "INR");
        // UPI apps pay through the chosen app's package in intent flow.
        if(paymentVia.equalsIgnoreCase(UPI_APPS)){
            options.put("description", "");
            options.put("method", "upi");
            options.put("upi_app_package_name", this.upiDetails.getPackageName());
            options.put("_[flow]", "intent");
        } else if(paymentVia.equalsIgnoreCase(WALLET)){
            options.put("description", "wallet payment");
            options.put("method", "wallet");
            // The wallet's bank name selects the wallet.
            options.put("wallet", selectedWalletInfo.getBankName());
        } else if(paymentVia.equalsIgnoreCase(UPI_ID)){
            options.put("method", "upi");
            // The VPA checked and stored by verifyUPI_ID.
            options.put("vpa", this.paymentUPI_idModel.getUpi_id());
        } else if(paymentVia.equalsIgnoreCase(CARD)){
            // CARD discards the base options and uses the payload from verifyCardDetail, which
            // already carries the amount, contact and card fields. Only order_id is rewritten,
            // because that payload was built before this order existed. A null payload throws
            // here, and the caller's catch resets isOrderInited.
            options = cardPayload;
            options.put("order_id", orderId);
        }

        // The payment form is hidden from here on. UPI apps hand off to another app, so a spinner
        // replaces the web view; every other route shows Razorpay's page in it.
        razorpay.setWebView(webView);
        linearLayout.setVisibility(View.GONE);
        if(paymentVia.equalsIgnoreCase(UPI_APPS)){
            webView.setVisibility(View.GONE);
            progressBarPayment.setVisibility(View.VISIBLE);
            progressBarPayment.bringChildToFront(webView);
        } else{
            webView.setVisibility(View.VISIBLE);
        }
        // Set before submit, so closing the screen mid-payment reports FAILED.
        paymentInProgress = true;
        razorpay.submit(options, new PaymentResultListener() {
            @Override
            public void onPaymentSuccess(String s) {
                Log.e(TAG,"onPaymentSuccess: ....");
		paymentInProgress = false;
                HashMap<String, Object> cleverTapValues = new HashMap();
                cleverTapValues.put("payment_id", orderId);
                CleverTapUtils.sendEvent("PAYMENT_SUCCESSFUL", cleverTapValues, PaymentActivity.this);
                if(paymentVia.equalsIgnoreCase(UPI_APPS) || paymentVia.equalsIgnoreCase(CARD) || paymentVia.equalsIgnoreCase(UPI_ID) || paymentVia.equalsIgnoreCase(WALLET)){
                    callRNMethod("ONLINE", orderModel);
                } else{
                    callRNMethod(paymentVia, orderModel);
                }
            }

            @Override
            public void onPaymentError(int i, String s) {
                Log.e(TAG,"onPaymentError: ....Code:"+i+" Err:"+s );
		paymentInProgress = false;
                HashMap<String, Object> cleverTapValues = new HashMap();
                cleverTapValues.put("payment_id", orderId);
                CleverTapUtils.sendEvent("PAYMENT_FAILED", cleverTapValues, PaymentActivity.this);
                callRNMethod("FAILED", orderModel);
            }
        });
    }

    /**
     * System back. The press is recorded first so that a late order response will not start a
     * payment. While an order or payment is pending it asks for confirmation; otherwise it closes
     * as BACK_PRESS.
     */
    @Override
    public void onBackPressed() {
        isBackPressed = true;
        if (paymentInProgress || isOrderInited) {
            goBackPopup();
        } else {
            callRNMethod("BACK_PRESS", null);
        }
    }

    /**
     * Routes child results by request code. Codes 5, 3, 4 and 2 forward the child's message
     * through paymentCallBack, 99 is passed to the Razorpay client, and any other code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult:  requestCode :"+requestCode+" DATA :"+data );
        switch (requestCode) {
            case 5:
                paymentCallBack(data, "UPI");
                break;
            case 3:
                paymentCallBack(data, "CARD PAYMENT");
                break;
            case 4:
                paymentCallBack(data, "WALLET");
                break;
            case 2:
                paymentCallBack(data, "NET BANKING");
                break;
            case 99:
                razorpay.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Reports FAILED with the current order and clears the UPI intent flag.
     */
    private void onPaymentFailed() {
        upiIntentClick = false;
        callRNMethod("FAILED", orderModel);
    }

    /**
     * Reads MESSAGE and orderResponse from a child's result. FAILED in any letter case is sent as
     * FAILED, so failed becomes FAILED; any other non-null message is sent unchanged. A null
     * message, or no result data at all, sends nothing and the screen stays open.
     */
    private void paymentCallBack(Intent data, String paymentMode) {
        try {
            String message = data.getStringExtra("MESSAGE");
            OrderModel orderModel = (OrderModel) data.getSerializableExtra("orderResponse");
            if (null != message && message.equalsIgnoreCase("FAILED")) {
                callRNMethod("FAILED", orderModel);
            } else if (null != message) {
                callRNMethod(message, orderModel);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Applies the cart's language to this activity's resources in lower case, so EN becomes en.
     * Null or empty input keeps the current locale, and failures are only recorded.
     */
    private void languageUpdate(String selectedLanguage) {
        try {
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            if (selectedLanguage != null && selectedLanguage.length() > 0) {
                config.setLocale(new Locale(selectedLanguage.toLowerCase()));
                resources.updateConfiguration(config, dm);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * A cancel confirmation that cannot be dismissed without a choice. Yes reports FAILED with
     * whatever order exists, which may be null. The dialog is not shown when the activity is
     * already closing.
     */
    private void goBackPopup() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.transaction_cancel_message))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            HashMap<String, Object> cleverTapValues = new HashMap();
                            cleverTapValues.put("method", "upi_intent");
                            CleverTapUtils.sendEvent("PAYMENT_CANCEL", cleverTapValues, PaymentActivity.this.getApplicationContext());
                            callRNMethod("FAILED", orderModel);
                        }
                    })
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Staying: an order still on its way starts its payment when it
                            // arrives, one that arrived while the popup was open starts it now.
                            isBackPressed = false;
                            if (orderModel != null && !paymentInProgress) {
                                try {
                                    initiatePayment(orderPaymentVia);
                                } catch (Exception e) {
                                    upiIntentClick = false;
                                    isOrderInited = false;
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }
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
     * Creates the order for an online route and, on success, starts its payment. paymentVia is
     * kept in orderPaymentVia so the back popup can start the same route later.
     */
    private void createCodOrder(CartModel cartModel, Context context, String lang, String paymentVia) {
        // A previous attempt's payment id is copied into the cart, so the repeated request carries
        // it.
        if(this.orderId != null) {
            cartModel.setPaymentId(this.orderId);
        }
        progressBar.setVisibility(View.VISIBLE);
        // While this is true, the pay button and the wallets ignore taps and back shows the cancel
        // popup. Only onError, onFailure and a failure inside onSuccess clear it.
        isOrderInited = true;
        orderPaymentVia = paymentVia;
        // Sends the api_user and api_password resources, the language and the three tokens along
        // with the cart.
        Call call = RestController.getInstance(context).getApiService().createCodOrder(context.getString(R.string.api_user), context.getString(R.string.api_password), lang, cartModel.getJwtToken(), cartModel.getAccessToken(), cartModel.getRefreshToken(), cartModel);
        RestController.getInstance(context).handleResponse(call, new RetrofitCallback<OrderModel>(this) {
            @Override
            public void onSuccess(OrderModel success) {
                try{
                    progressBar.setVisibility(View.GONE);
                    orderModel = success;
                    // orderId now follows the server, and the cart gets it too unless it is null.
                    orderId = orderModel.getPaymentId();
                    Log.e(TAG, "InitPayment- onSuccess OrderId: " + orderId);
		            if(orderId != null) {
                        cartModel.setPaymentId(orderId);
                    }
                    // If the user pressed back while the order request was in flight, the order is
                    // kept but no payment is started. The back-press popup then decides: Yes reports
                    // it, No starts its payment.
                    if(!isBackPressed) initiatePayment(paymentVia);
                } catch (Exception e){
                    // A throw from initiatePayment, such as from a missing card payload or app
                    // choice, resets the flags so the user can retry; the spinner is already
                    // hidden.
                    upiIntentClick = false;
                    isOrderInited = false;
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable failure) {
                super.onFailure(failure);
                // Network failure: the flags and spinner are reset for another try.
                isOrderInited = false;
                upiIntentClick = false;
                progressBar.setVisibility(View.GONE);
                Toast.makeText(this, getResources().getString(R.string.went_wrong_message), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String errorCode) {
                super.onError(errorCode);
                isOrderInited = false;
                upiIntentClick = false;
                // 400 is treated as a cart or price change and shows a blocking dialog. 401 closes
                // the screen as UNAUTHORIZED_USER. Any other error code resets the flags, hides the
                // spinner and shows a toast, and leaves the screen open for another try.
                if(errorCode.equalsIgnoreCase("400")){
                    progressBar.setVisibility(View.GONE);
                    // The dialog cannot be cancelled. Its action calls onclick, which closes the
                    // screen as BACK_PRESS.
                    showPriceChangeDialog();
                } else if (errorCode.equalsIgnoreCase("401")) {
                    callRNMethod("UNAUTHORIZED_USER", null);
                } else {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(this, getResources().getString(R.string.went_wrong_message), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Tapping a wallet starts order creation immediately, without going through the pay button,
     * unless an order is already being created or paid.
     */
    @Override
    public void onClickWallet(PaymentInfoModel.PaymentInfo walletInfo) {
        if (isOrderInited) return;
        selectedWalletInfo = walletInfo;
        payViaWallets = true;
        payViaUPI_App = false;
        // selectedPaymentMethod is left unchanged; initiatePayment reads the wallet stored above.
        createCodOrder(this.cartModel, this, this.cartModel.getLang(), WALLET);
    }

    /**
     * Blank input shows the error without a network call.
     * Only a VPA that Razorpay confirms is stored on the model and leads to order creation.
     */
    private void verifyUPI_ID(){
        String upi_id = upi_text_input.getText().toString();
        // Whitespace-only input counts as blank.
        if( upi_id.trim().length() == 0){
            ll_upi_error.setVisibility(View.VISIBLE);
            upi_text_input.setBackground(getResources().getDrawable(R.drawable.rounded_border_edit_text_box_error));
            return;
        } else{
            progressBar.setVisibility(View.VISIBLE);
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(PaymentActivity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(upi_text_input.getWindowToken(), 0);
        // The spinner stays up through the check and, for a valid VPA, through order creation.
        razorpay.isValidVpa(upi_id, new ValidateVpaCallback() {
            @Override
            public void onResponse(boolean isvalid) {
                Log.d(TAG, "" + isvalid);
                if(isvalid) {
                    try {
                        paymentUPI_idModel.setUpi_id(upi_id);
                        createCodOrder(cartModel, getApplicationContext(), cartModel.getLang(), UPI_ID);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }else{
                    progressBar.setVisibility(View.GONE);
                    ll_upi_error.setVisibility(View.VISIBLE);
                    upi_text_input.setTextColor(getResources().getColor(R.color.red));
                    upi_text_input.setBackground(getResources().getDrawable(R.drawable.rounded_border_edit_text_box_error));
                }
            }
            // A failed check is shown the same way as an invalid VPA.
            @Override
            public void onFailure() {
                progressBar.setVisibility(View.GONE);
                ll_upi_error.setVisibility(View.VISIBLE);
                upi_text_input.setTextColor(getResources().getColor(R.color.red));
                upi_text_input.setBackground(getResources().getDrawable(R.drawable.rounded_border_edit_text_box_error));
            }
        });
    }

    /**
     * Checks run in this order and only the first failure is shown: card number present, name
     * present, expiry present with its '/', CVV at least 3 characters, then Razorpay's card number
     * check.
     * Spaces added by the formatter are removed first, e.g. "1234 5678" becomes "12345678".
     */
    private void verifyCardDetail(){
        String card_number = et_card_number.getText().toString().replace(" ", "");
        String card_name = et_name_card.getText().toString();
        if( card_number.trim().length() == 0){
            ll_card_number_error.setVisibility(View.VISIBLE);
            et_card_number.setBackground(getResources().getDrawable(R.drawable.rounded_border_edit_text_box_error));
            return;
        } else if(card_name.trim().length() == 0) {
            et_name_card.setBackground(getResources().getDrawable(R.drawable.rounded_border_edit_text_box_error));
            ll_card_name_error.setVisibility(View.VISIBLE);
            return;
        } else if(et_expiry_date.getText().length() == 0 || et_expiry_date.getText().toString().indexOf('/') < 0) {
            et_expiry_date.setBackground(getResources().getDrawable(R.drawable.rounded_border_edit_text_box_error));
            expiryDateError.setVisibility(View.VISIBLE);
            return;
        } else if(et_cvv.getText().length() < 3) {
            et_cvv.setBackground(getResources().getDrawable(R.drawable.rounded_border_edit_text_box_error));
            cvvError.setVisibility(View.VISIBLE);
            return;
        } else if(!razorpay.isValidCardNumber(card_number)){
            et_card_number.setBackground(getResources().getDrawable(R.drawable.rounded_border_edit_text_box_error));
            ll_card_number_error.setVisibility(View.VISIBLE);
            et_card_number.setTextColor(getResources().getColor(R.color.red));
        }
        else {
            progressBar.setVisibility(View.VISIBLE);
            String expiry_date = et_expiry_date.getText().toString();
            // The month is the part before the first '/' and the year the part after it, e.g.
            // "07/27" gives "07" and "27". Text without a '/' was stopped by the expiry check.
            int slashPosition = expiry_date.indexOf('/');
            String month = expiry_date.substring(0, slashPosition);
            String year = expiry_date.substring(slashPosition + 1);
            InputMethodManager imm = (InputMethodManager) getSystemService(PaymentActivity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_card_number.getWindowToken(), 0);
            JSONObject payload = null;
            HashMap<String, Object> cleverTapValues = new HashMap();
            cleverTapValues.put("payment_method", "card");
            CleverTapUtils.sendEvent("PROCEED_TO_PAY", cleverTapValues, this);
            try {
                // org.json accepts the unquoted key and single quotes, so the payload starts with
                // currency INR.
                payload = new JSONObject("{currency: 'INR'}");
                payload.put("contact", this.cartModel.getUserPhone());
                payload.put("order_id", this.orderId);
                payload.put("amount", this.cartModel.getTotalAmount()*100);
                payload.put("email", "customer@name.com");
                payload.put("method", "card");
                payload.put("card[name]", card_name);
                payload.put("card[number]", card_number);
                payload.put("card[expiry_month]", month);
                payload.put("card[expiry_year]", year);
                payload.put("card[cvv]", et_cvv.getText());
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage());
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
            // Kept for initiatePayment, which adds the order id once createCodOrder succeeds.
            cardPayload = payload;
            // Razorpay checks the whole payload; success creates the order with the CARD route.
            razorpay.validateFields(payload, new BaseRazorpay.ValidationListener() {
                @Override
                public void onValidationSuccess() {
                    createCodOrder(cartModel, getApplicationContext(), cartModel.getLang(), CARD);
                }

                @Override
                public void onValidationError(Map<String, String> map) {
                    progressBar.setVisibility(View.GONE);
                    // Only an entry whose value is name is shown, on the name field. For any other
                    // entry the spinner is hidden and nothing else changes.
                    for (Map.Entry<String,String> entry : map.entrySet()) {
                        if(entry.getValue().equalsIgnoreCase("name")){
                            et_name_card.setBackground(getResources().getDrawable(R.drawable.rounded_border_edit_text_box_error));
                            ll_card_name_error.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }
    /**
     * Shown when order creation answers 400. It cannot be cancelled, so the user has to use its
     * action, which arrives in onclick.
     */
    private void showPriceChangeDialog() {
        Log.e(TAG, "showPriceChangeDialog: ");
        priceChangeDialog = new PriceChangeDialog();
        priceChangeDialog.setCancelable(false);
        priceChangeDialog.show(getSupportFragmentManager(), "PriceDialog");
        CleverTapUtils.sendEvent("PAYMENT_CART_UPDATE_SHOW", null, this);
    }
    /**
     * PriceChangeDialog's action dismisses the dialog and closes the screen as BACK_PRESS. Nothing
     * happens when no dialog was shown.
     */
    @Override
    public void onclick() {
        if (priceChangeDialog != null) {
            priceChangeDialog.dismiss();
            callRNMethod("BACK_PRESS", null);
        }
    }

}

/*
 * Collects card details in a form, checks them locally and through the Razorpay SDK, creates the
 * order on the backend, and then submits the card payment into an embedded WebView. onCreate reads
 * the amount, order id, phone, language and cart from the launching Intent, and adds input
 * watchers that clear error styling as the user types. onClickPay checks the fields in order. When
 * SDK validation succeeds it calls createCodOrder, whose success callback stores the returned
 * OrderModel and calls razorpay.submit. The SDK then calls back onPaymentSuccess or
 * onPaymentError, which return that OrderModel with result code 3. cardPaymentFlag is set once
 * submission starts, and from then on back press asks for confirmation before leaving with result
 * code 2.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.razorpay.BaseRazorpay;
import com.razorpay.PaymentResultListener;
import com.razorpay.Razorpay;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

import utils.CleverTapUtils;
import utils.TwoDigitsCardTextWatcher;

public class CardPaymentActivity extends AppCompatActivity implements PaymentResultListener {

    private static String TAG = CardPaymentActivity.class.getName();
    /**
     * Both are read from the launching Intent and default to 0 when the extra is missing; amount
     * is in whole rupees, shown with a ₹ prefix and multiplied by 100 for the SDK.
     */
    private Long amount, shippingFee;
    @BindView(R.id.et_cvv)
    EditText etCvv;

    @BindView(R.id.ll_et_cvv)
    LinearLayout llEtCvv;

    @BindView(R.id.et_expiry_date)
    EditText etExpiryDate;
    @BindView(R.id.et_name_card)
    EditText etNameCard;
    @BindView(R.id.et_card_number)
    EditText etCardNumber;
    @BindView(R.id.payment_webview)
    WebView webView;
    @BindView(R.id.tv_total_amount)
    TextView tvTotalAmount;
    @BindView(R.id.ll_card_number_error)
    LinearLayout llCardNumberError;
    @BindView(R.id.ll_card_name_error)
    LinearLayout llNameError;
    @BindView(R.id.infobtn)
    ImageView infoBtn;
    @BindView(R.id.rl_progress_bar)
    RelativeLayout progressBar;

    @BindView(R.id.ll_expiry_date_error)
    LinearLayout expiryDateError;

    /**
     * orderId serves as the Razorpay order_id, as the cart's payment id in createCodOrder, and as
     * paymentId in the event sent to React Native.
     */
    private String orderId, userPhone, lang;
    private CartModel cartModel;
    private Razorpay razorpay;
    /**
     * Becomes true in onValidationSuccess and decides whether onBackPressed shows the cancel
     * confirmation or simply finishes.
     */
    private Boolean cardPaymentFlag = false;
    /**
     * Holds the backend response from createCodOrder and stays null until that call succeeds; it
     * is put in every result Intent, and goBackPopup uses null to choose BACK_PRESS over FAILED.
     */
    private OrderModel orderModel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);
        ButterKnife.bind(this);
        amount = getIntent().getLongExtra("amount", 0);
        orderId = getIntent().getStringExtra("orderId");
        userPhone = getIntent().getStringExtra("userPhone");
        shippingFee = getIntent().getLongExtra("shippingFee", 0);
        lang = getIntent().getStringExtra("lang");
        // cartModel is dereferenced in createCodOrder, so the launching Intent must supply it.
        cartModel = (CartModel) getIntent().getSerializableExtra("cartModel");
        tvTotalAmount.setText("₹" + amount);
        // The SDK is given the WebView that onValidationSuccess later makes visible, so the flow
        // started by razorpay.submit appears inside this screen.
        razorpay = new Razorpay(this);
        razorpay.setWebView(webView);

        etCardNumber.addTextChangedListener(new TextWatcher() {
            // Length of the text after the previous edit; comparing it with the new length tells
            // typing apart from deleting.
            int count = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                llCardNumberError.setVisibility(View.GONE);
                etCardNumber.setBackground(getResources().getDrawable(R.drawable.rounded_border_edit_text_box));
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lengths 4, 9, 14 and 19 are the points after 4, 8, 12 and 16 digits plus earlier
                // spaces; typing a fourth digit turns "1234" into "1234 ", while deleting from
                // "1234 " to "1234" with count 5 removes one more character, leaving "123".
                int length = etCardNumber.getText().toString().length();

                // Insert a space after every group of four digits, and drop it again when deleting
                if (count <= length && (length == 4 || length == 9 || length == 14 || length == 19)) {
                    etCardNumber.setText(etCardNumber.getText().toString() + " ");
                    int pos = etCardNumber.getText().length();
                    etCardNumber.setSelection(pos);
                } else if (count >= length && (length == 4 || length == 9 || length == 14 || length == 19)) {
                    etCardNumber.setText(etCardNumber.getText().toString().substring(0, etCardNumber.getText().toString().length() - 1));
                    int pos = etCardNumber.getText().length();
                    etCardNumber.setSelection(pos);

                }
                // setText above re-enters this watcher, so count is taken from the final text here
                // rather than from the length read at the start.
                count = etCardNumber.getText().toString().length();
            }
        });

        etNameCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                llNameError.setVisibility(View.GONE);
                etNameCard.setBackground(getResources().getDrawable(R.drawable.rounded_border_edit_text_box));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The pay handler splits the expiry text at a '/' that this watcher is expected to put
        // there; text still without one is marked as an invalid expiry.
        etExpiryDate.addTextChangedListener(new TwoDigitsCardTextWatcher(etExpiryDate,expiryDateError,CardPaymentActivity.this));

        etCvv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The CVV box has no error label, so only its border is reset.
                llEtCvv.setBackground(getResources().getDrawable(R.drawable.rounded_border_edit_text_box));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonShowPopupWindowClick(infoBtn);
            }
        });
    }

    @OnClick(R.id.b_pay)
    void onClickPay() {
        String cardNum = etCardNumber.getText().toString();
        // Spaces inserted by the card-number watcher are stripped, so the emptiness check,
        // isValidCardNumber and the SDK all receive digits only.
        cardNum = cardNum.replace(" ", "");
        String nameOnCard = etNameCard.getText().toString();
        // Checks run in order and stop at the first failing field, so only one field is marked as
        // an error per tap.
        if (cardNum.trim().length() == 0) {
            llCardNumberError.setVisibility(View.VISIBLE);
            etCardNumber.setBackground(getResources().getDrawable(R.drawable.rounded_border_edit_text_box_error));

        } else if (nameOnCard.trim().length() == 0) {
            etNameCard.setBackground(getResources().getDrawable(R.drawable.rounded_border_edit_text_box_error));
            llNameError.setVisibility(View.VISIBLE);

        } else if (etExpiryDate.getText().length() == 0 || etExpiryDate.getText().toString().indexOf('/') < 0) {
            etExpiryDate.setBackground(getResources().getDrawable(R.drawable.rounded_border_edit_text_box_error));

        } else if (etCvv.getText().length() < 3) {
            llEtCvv.setBackground(getResources().getDrawable(R.drawable.rounded_border_edit_text_box_error));

        } else {
            boolean isValidCard = razorpay.isValidCardNumber(cardNum);
            if (!isValidCard) {
                etCardNumber.setBackground(getResources().getDrawable(R.drawable.rounded_border_edit_text_box_error));
                llCardNumberError.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                String expiryDate = etExpiryDate.getText().toString();
                // Text of the form "ab/cd" splits into month "ab" and year "cd"; everything after
                // the first '/' becomes the year.
                int slash = expiryDate.indexOf('/');
                String expiryMonth = expiryDate.substring(0, slash);
                String expiryYear = expiryDate.substring(slash + 1);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etCardNumber.getWindowToken(), 0);
                JSONObject options = null;
                HashMap<String, Object> props = new HashMap<>();
                props.put("payment_method", "card");
                CleverTapUtils.sendEvent("PROCEED_TO_PAY", props, this);
                try {
                    // org.json parses this lenient literal with an unquoted key and single quotes;
                    // the amount is converted to paise, e.g. 499 becomes 49900.
                    options = new JSONObject("{currency: 'INR'}");
                    options.put("contact", userPhone);
                    options.put("order_id", orderId);
                    options.put("amount", amount * 100);
                    options.put("email", "customer@name.com");
                    options.put("method", "card");
                    options.put("card[name]", nameOnCard);
                    options.put("card[number]", cardNum);
                    options.put("card[expiry_month]", expiryMonth);
                    options.put("card[expiry_year]", expiryYear);
                    options.put("card[cvv]", etCvv.getText());
                } catch (JSONException jsonException) {
                    Log.d(TAG, jsonException.getMessage());
                    jsonException.printStackTrace();
                }
                // A local copy is needed so that the anonymous listener can capture the options.
                JSONObject finalOptions = options;
                // The card is not submitted here: onValidationSuccess first creates the backend
                // order, and submission happens in createCodOrder's success callback.
                razorpay.validateFields(options, new BaseRazorpay.ValidationListener() {
                    @Override
                    public void onValidationSuccess() {
                        createCodOrder(cartModel, getApplicationContext(), lang, finalOptions);
                        progressBar.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        cardPaymentFlag = true;
                    }

                    @Override
                    public void onValidationError(Map<String, String> map) {
                        progressBar.setVisibility(View.GONE);
                        for (Map.Entry<String, String> entry : map.entrySet()) {
                            if (entry.getValue().equalsIgnoreCase("name")) {
                                etNameCard.setBackground(getResources().getDrawable(R.drawable.rounded_border_edit_text_box_error));
                                llNameError.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onPaymentSuccess(String s) {
        // Success and error both finish with result code 3; the MESSAGE extra ("ONLINE" or
        // "FAILED") is what tells them apart.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("MESSAGE", "ONLINE");
        returnIntent.putExtra("orderResponse", orderModel);
        setResult(3, returnIntent);
        finish();
    }

    @OnClick(R.id.ll_back)
    void goBack() {
        finish();
    }

    @Override
    public void onPaymentError(int i, String s) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("MESSAGE","FAILED");
        returnIntent.putExtra("orderResponse", orderModel);
        setResult(3, returnIntent);
        finish();
    }

    /**
     * Sets the cart's payment id to orderId when one exists and posts the cart with its tokens and
     * language. On success it stores the response and submits the card. On an error, a failure or
     * an exception from submit, it shows a toast and finishes without setting a result.
     */
    private void createCodOrder(CartModel cartModel, Context context, String lang, JSONObject finalOptions) {
        if (orderId != null) {
            cartModel.setPaymentId(orderId);
        }
        Call<OrderModel> paymentListModelCall = RestController.getInstance(context).getApiService().createCodOrder("System", "API_PASSWORD_PLACEHOLDER", lang, cartModel.getJwtToken(), cartModel.getAccessToken(), cartModel.getRefreshToken(), cartModel);
        RestController.getInstance(context).handleResponse(paymentListModelCall, new RetrofitCallback<OrderModel>(this) {
            @Override
            public void onSuccess(OrderModel response) {
                try {
                    // orderModel is assigned before submit so that the payment callbacks and the
                    // cancel dialog can return it.
                    orderModel = response;
                    razorpay.submit(finalOptions, CardPaymentActivity.this);
                } catch (Exception e) {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.went_wrong_message), Toast.LENGTH_SHORT).show();
                    CardPaymentActivity.this.finish();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorResponse) {
                Toast.makeText(getBaseContext(), getResources().getString(R.string.went_wrong_message), Toast.LENGTH_SHORT).show();
                CardPaymentActivity.this.finish();
                super.onError(errorResponse);
            }

            @Override
            public void onFailure(Throwable t) {
                Toast.makeText(getBaseContext(), getResources().getString(R.string.went_wrong_message), Toast.LENGTH_SHORT).show();
                CardPaymentActivity.this.finish();
                super.onFailure(t);
            }
        });
    }

    /**
     * Emits a "select_payment" device event to the running React Native context, carrying the
     * given mode and orderId, then closes this screen.
     */
    public void callRNMethod(String mode) {
        Log.d(TAG, mode);
        ReactContext reactContext =  ((MainApplication) getApplication()).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        WritableMap params = Arguments.createMap();
        params.putString("payment_methods", mode);
        params.putString("paymentId", orderId);
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("select_payment", params);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Before validation succeeds nothing has been submitted, so back simply finishes; after
        // that it asks for confirmation.
        if (cardPaymentFlag) {
            goBackPopup();
        } else {
            finish();
        }
    }

    /**
     * Shows an info popup placed to the upper left of the anchor view; any touch on it dismisses
     * it.
     */
    public void onButtonShowPopupWindowClick(View view) {
        // inflate the layout of the popup window
        LayoutInflater inflater = (LayoutInflater)
                getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popupwindow, null);
        // create the popup window
        int width = LinearLayout.LayoutParams.WRAP_CONTENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        boolean focusable = true; // lets taps outside the popup also dismiss it
        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);
        // show the popup window
        int popupHeight = getHeightOfView(popupView);
        int popupWidth = getWidthOfView(popupView);
        int viewHeight = getHeightOfView(view);
        int viewWidth = getWidthOfView(view);
        // Offsets move the popup left of and above the anchor. For example, a 200-wide, 100-high
        // popup with a 48-wide, 48-high anchor gives xOff -(200+48-20) = -228 and yOff
        // -(48+100-30) = -118.
        int xOff = -(popupWidth + viewWidth - 20);
        int yOff = -(viewHeight + popupHeight - 30);
        popupWindow.showAsDropDown(view, xOff, yOff);
        // dismiss the popup window when touched
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return true;
            }
        });
    }

    /**
     * Measuring with UNSPECIFIED in both directions gives the view's desired size whatever its
     * parent allows; it also replaces the view's stored measured size.
     */
    private int getHeightOfView(View view) {

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthMeasureSpec, heightMeasureSpec);
        return view.getMeasuredHeight();
    }

    private int getWidthOfView(View v) {
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(widthMeasureSpec, heightMeasureSpec);
        return v.getMeasuredWidth();

    }

    /**
     * Asks whether to abandon the transaction; Yes logs PAYMENT_CANCEL and finishes with result
     * code 2, while No only closes the dialog. Any exception while building or showing the dialog
     * is recorded to Crashlytics instead of propagating.
     */
    private void goBackPopup() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.transaction_cancel_message))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            HashMap<String, Object> props = new HashMap<>();
                            props.put("method", "card");
                            CleverTapUtils.sendEvent("PAYMENT_CANCEL", props, getApplicationContext());
                            Intent returnIntent = new Intent();
                            // A non-null orderModel means the backend order already exists, so
                            // cancelling is reported as FAILED rather than BACK_PRESS.
                            if (orderModel != null) {
                                returnIntent.putExtra("MESSAGE", "FAILED");
                            } else {
                                returnIntent.putExtra("MESSAGE", "BACK_PRESS");
                            }
                            returnIntent.putExtra("orderResponse", orderModel);
                            setResult(2, returnIntent);
                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            // Showing a dialog on a finishing or destroyed activity raises a window token error,
            // so it is skipped then.
            if (!isFinishing() && !isDestroyed()) {
                alert.show();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}

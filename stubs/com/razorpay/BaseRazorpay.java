/*
 * Stand-in for Razorpay's BaseRazorpay (billing service, SDK not served here). The checks are
 * real: UPI apps come from the PackageManager, card numbers pass a Luhn check, UPI IDs must read
 * name@handle. No money moves: submit answers unpaid through onPaymentError, unless a test has
 * called approveNextPayment. An intent-flow submit first starts the chosen UPI app for result
 * (request code 99) and answers when that result comes back through onActivityResult.
 */
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseRazorpay {
    private static final String TAG = "RazorpayStandIn";
    private static final int UPI_REQUEST_CODE = 99;
    private static boolean approveNext = false;
    /** Every options object submitted, oldest first. */
    public static final List<JSONObject> SUBMITTED = new ArrayList<>();

    private final Activity activity;
    private PaymentResultListener pendingListener;

    public interface ValidationListener {
        void onValidationSuccess();

        void onValidationError(Map<String, String> errors);
    }

    BaseRazorpay(Activity activity, String key) {
        this.activity = activity;
        Log.i(TAG, "checkout with key " + key);
    }

    /** A test's own call: the next payment answers paid. */
    public static void approveNextPayment() {
        approveNext = true;
    }

    /** Answers, on the main thread, with the apps that handle upi://pay: name, package, icon. */
    public static void getAppsWhichSupportUpi(Context context, UpiAppsCallback callback) {
        PackageManager pm = context.getPackageManager();
        Intent upi = new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay"));
        List<ApplicationDetails> apps = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(upi, 0)) {
            apps.add(new ApplicationDetails(info.loadLabel(pm).toString(), info.activityInfo.packageName, iconBase64(info.loadIcon(pm))));
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onReceive(apps));
    }

    private static String iconBase64(Drawable icon) {
        int width = Math.max(icon.getIntrinsicWidth(), 1), height = Math.max(icon.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, width, height);
        icon.draw(new Canvas(bitmap));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    /** Luhn check of the digits. */
    public boolean isValidCardNumber(String number) {
        if (number == null || !number.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** A UPI ID is name@handle: letters, digits, dots, hyphens or underscores, then letters. */
    public void isValidVpa(String vpa, ValidateVpaCallback callback) {
        callback.onResponse(vpa != null && vpa.trim().matches("[A-Za-z0-9._-]{2,256}@[A-Za-z]{2,64}"));
    }

    /** Reports each bad card field of the payload, keyed by its payload key, by its field name. */
    public void validateFields(JSONObject payload, ValidationListener listener) {
        Map<String, String> errors = new HashMap<>();
        if (payload.optString("card[name]").trim().isEmpty()) errors.put("card[name]", "name");
        if (!isValidCardNumber(payload.optString("card[number]"))) errors.put("card[number]", "number");
        String month = payload.optString("card[expiry_month]");
        if (!month.matches("\\d{1,2}") || Integer.parseInt(month) < 1 || Integer.parseInt(month) > 12) {
            errors.put("card[expiry_month]", "expiry_month");
        }
        if (!payload.optString("card[expiry_year]").matches("\\d{2}|\\d{4}")) errors.put("card[expiry_year]", "expiry_year");
        if (!payload.optString("card[cvv]").matches("\\d{3,4}")) errors.put("card[cvv]", "cvv");
        if (errors.isEmpty()) listener.onValidationSuccess();
        else listener.onValidationError(errors);
    }

    public void setWebView(WebView webView) {
        Log.i(TAG, "checkout pages go to " + webView);
    }

    public void submit(JSONObject options, PaymentResultListener listener) {
        Log.i(TAG, "submit " + options);
        SUBMITTED.add(options);
        pendingListener = listener;
        if ("intent".equals(options.optString("_[flow]"))) {
            Intent upi = new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay?tr=" + options.optString("order_id")));
            upi.setPackage(options.optString("upi_app_package_name"));
            activity.startActivityForResult(upi, UPI_REQUEST_CODE);
        } else {
            new Handler(Looper.getMainLooper()).post(this::answer);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == UPI_REQUEST_CODE && pendingListener != null) answer();
    }

    private void answer() {
        PaymentResultListener listener = pendingListener;
        pendingListener = null;
        if (approveNext) {
            approveNext = false;
            listener.onPaymentSuccess("pay_" + Long.toHexString(System.nanoTime()));
        } else {
            listener.onPaymentError(0, "Payment not completed");
        }
    }
}

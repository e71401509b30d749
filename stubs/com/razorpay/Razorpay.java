/*
 * Stand-in for Razorpay's checkout client (its SDK is not served here, and it is a billing
 * service). See BaseRazorpay for what it does.
 */
package com.razorpay;

import android.app.Activity;

public class Razorpay extends BaseRazorpay {
    public Razorpay(Activity activity) {
        this(activity, null);
    }

    public Razorpay(Activity activity, String key) {
        super(activity, key);
    }
}

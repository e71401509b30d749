/*
 * Stand-in for Razorpay's ValidateVpaCallback: the answer to a UPI ID check.
 */
package com.razorpay;

public interface ValidateVpaCallback {
    void onResponse(boolean isValid);

    void onFailure();
}

/*
 * Stand-in for Razorpay's PaymentResultListener: how a payment's outcome comes back.
 */
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String paymentId);

    void onPaymentError(int code, String description);
}

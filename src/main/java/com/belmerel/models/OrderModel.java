package com.belmerel.models;

import java.io.Serializable;

/**
 * The order the server creates before a payment. Its paymentId is the gateway's order id.
 */
public class OrderModel implements Serializable {
    private String paymentId;

    public String getPaymentId() {
        return paymentId;
    }
}

package com.belmerel.models;

import java.io.Serializable;

/**
 * A payment method the user saved: its type (UPI_APP, UPI_ID, WALLET or CARD), the name shown
 * and what the gateway needs to use it again.
 */
public class SavedPaymentMethodModel implements Serializable {
    private String id;
    private String title;
    private String paymentType;
    private MetaDataModel metaData;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public MetaDataModel getMetaData() {
        return metaData;
    }
}

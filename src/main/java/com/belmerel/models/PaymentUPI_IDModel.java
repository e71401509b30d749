/*
 * Holds the UPI ID row's display fields plus the value to pay with. Selected is false until it is
 * set.
 */
package com.belmerel.models;

/**
 * The UPI ID option: the ID typed by the user, or the token of a saved one.
 */
public class PaymentUPI_IDModel {
    private String id;
    private String paymentMethod;
    private String icon;
    private String paymentTitle;
    private boolean selected;
    /**
     * Holds an ID typed by the user, while vpaToken holds the token of a saved ID. Both start
     * null.
     */
    private String upi_id;
    private String vpaToken;

    public void setId(String id) {
        this.id = id;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setPaymentTitle(String paymentTitle) {
        this.paymentTitle = paymentTitle;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getUpi_id() {
        return upi_id;
    }

    public void setUpi_id(String upi_id) {
        this.upi_id = upi_id;
    }

    public String getVpaToken() {
        return vpaToken;
    }

    public void setVpaToken(String vpaToken) {
        this.vpaToken = vpaToken;
    }
}

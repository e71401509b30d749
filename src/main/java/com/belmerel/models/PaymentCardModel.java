/*
 * Holds the display fields of the card option. Only selected has a getter, so it is the one value
 * read back after the setters fill the rest.
 */
package com.belmerel.models;

/**
 * The card option as PaymentActivity shows it; selected opens its form.
 */
public class PaymentCardModel {
    private String id;
    private String paymentMethod;
    private String message;
    private String messageIcon;
    private String paymentTitle;
    /**
     * Starts false, so the card form stays closed until setSelected(true) is called.
     */
    private boolean selected;

    public void setId(String id) {
        this.id = id;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageIcon(String messageIcon) {
        this.messageIcon = messageIcon;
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
}

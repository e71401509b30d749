/*
 * Maps the payment-methods answer through Gson, which fills each private field from the JSON key
 * of the same name, so renaming a field stops that key from being read. Groups and their types
 * share the same flags and the same message and errorMessage shapes. After parsing, only the
 * selection flags and a type's id and paymentMethod can be changed.
 */
package com.belmerel.models;

import java.util.List;

/**
 * One group of the payment-methods answer. A group either carries its methods in types (UPI
 * apps, UPI ID, net banking, COD) or is a method itself (CARD).
 */
public class PaymentMethodsApiResponseModel {
    private String id;
    private String title;
    /**
     * The is-prefixed names are the JSON keys. When a key is absent, its flag is left false.
     */
    private boolean isEnable;
    private boolean isVisible;
    private boolean isSelected;
    private message message;
    private errorMessage errorMessage;
    /**
     * Null when the answer has no types key for this group.
     */
    private List<paymentMethod> types;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean getIsEnable() {
        return isEnable;
    }

    public boolean getIsVisible() {
        return isVisible;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public message getMessage() {
        return message;
    }

    public errorMessage getErrorMessage() {
        return errorMessage;
    }

    public List<paymentMethod> getTypes() {
        return types;
    }

    /**
     * One method inside a group. Unlike the group, its id and paymentMethod can be set after
     * parsing.
     */
    public static class paymentMethod {
        private String id;
        private String title;
        private String icon;
        private String paymentMethod;
        private boolean isEnable;
        private boolean isVisible;
        private boolean isSelected;
        private message message;
        private errorMessage errorMessage;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }

        public String getPaymentMethod() {
            return paymentMethod;
        }

        public void setPaymentMethod(String paymentMethod) {
            this.paymentMethod = paymentMethod;
        }

        public boolean getIsEnable() {
            return isEnable;
        }

        public boolean getIsVisible() {
            return isVisible;
        }

        public boolean getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }

        public message getMessage() {
            return message;
        }

        public errorMessage getErrorMessage() {
            return errorMessage;
        }
    }

    /**
     * The text and icon URL shown with a group or a method. Either one is null when its key is
     * absent.
     */
    public static class message {
        private String text;
        private String iconUrl;

        public String getText() {
            return text;
        }

        public String getIconUrl() {
            return iconUrl;
        }
    }

    /** An error message has the same text and icon as a message. */
    public static class errorMessage extends message {
    }
}

/*
 * Built only through setters and never read back here. Gson uses the field names updateOrderModel
 * and paymentMethodModel as the JSON keys of the order/init body.
 */
package com.belmerel.models;

/**
 * Body of the order call in its palId form: the cart to order and the method it is paid with.
 */
public class InitPaymentRequestModel {
    private CartModel updateOrderModel;
    private PaymentMethodModel paymentMethodModel;

    public void setUpdateOrderModel(CartModel updateOrderModel) {
        this.updateOrderModel = updateOrderModel;
    }

    public void setPaymentMethodModel(PaymentMethodModel paymentMethodModel) {
        this.paymentMethodModel = paymentMethodModel;
    }

    /**
     * The chosen method: its id and type, whether a saved method is used, and that saved method's
     * metaData. The flag is sent as false when it is never set, since a boolean defaults to false.
     */
    public static class PaymentMethodModel {
        private String id;
        private String paymentType;
        private boolean isSavedPaymentMethodUsed;
        private MetaDataModel metaData;

        public void setId(String id) {
            this.id = id;
        }

        public void setPaymentType(String paymentType) {
            this.paymentType = paymentType;
        }

        public void setIsSavedPaymentMethodUsed(boolean isSavedPaymentMethodUsed) {
            this.isSavedPaymentMethodUsed = isSavedPaymentMethodUsed;
        }

        public void setMetaData(MetaDataModel metaData) {
            this.metaData = metaData;
        }
    }
}

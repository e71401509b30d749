/*
 * Carries one checkout between React Native, the payment screens and the server. It is
 * Serializable so an Activity can receive it as the cartModel extra, and Gson writes it as a
 * request body. The screens read the auth tokens from it for the headers and write the gateway
 * order id into paymentId, so the same object goes back carrying that id.
 */
package com.belmerel.models;

import java.io.Serializable;
import java.util.List;

/**
 * The cart that React Native hands over as the payment_data JSON. It is also the body of the
 * payment-methods and order calls, so the field names are the JSON names. The address and the
 * cart items are not read here and pass through as they came.
 */
public class CartModel implements Serializable {
    /**
     * A Long rather than a long, so an absent value stays null instead of becoming zero.
     */
    private Long totalAmount;
    private Object address;
    private String appVersion;
    private List<Object> cartItems;
    private Long freeShipping;
    private String lang;
    /**
     * NetBankingPaymentActivity sets this first to the incoming orderId, if there is one, and then
     * to the paymentId of the created order.
     */
    private String paymentId;
    private String userPhone;
    private String cartId;
    private String paymentType;
    /**
     * This token and the two that follow also go out as headers on each order call, so they appear
     * both there and in the body.
     */
    private String jwtToken;
    private String accessToken;
    private String refreshToken;
    /**
     * Like the access and refresh tokens, this has only a getter, so only deserialization fills
     * it.
     */
    private String palId;

    public Long getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(Long totalAmount) {
        this.totalAmount = totalAmount;
    }

    public Object getAddress() {
        return address;
    }

    public void setAddress(Object address) {
        this.address = address;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public List<Object> getCartItems() {
        return cartItems;
    }

    public void setCartItems(List<Object> cartItems) {
        this.cartItems = cartItems;
    }

    public Long getFreeShipping() {
        return freeShipping;
    }

    public void setFreeShipping(Long freeShipping) {
        this.freeShipping = freeShipping;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getJwtToken() {
        return jwtToken;
    }

    public void setJwtToken(String jwtToken) {
        this.jwtToken = jwtToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getPalId() {
        return palId;
    }
}

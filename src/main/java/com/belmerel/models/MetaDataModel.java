package com.belmerel.models;

import java.io.Serializable;

/**
 * What a saved method carries: a UPI app's package, a saved UPI ID's or card's token, a wallet's
 * key.
 */
public class MetaDataModel implements Serializable {
    private String packageName;
    private String tokenId;
    private String key;

    public String getPackageName() {
        return packageName;
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getKey() {
        return key;
    }
}

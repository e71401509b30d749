package com.amazonaws.waf.mobilesdk.a;

import com.amazonaws.waf.mobilesdk.d.getHmac;
import com.amazonaws.waf.mobilesdk.publicmodel.WAFToken;

import java.sql.Timestamp;

/**
 * ChallengeEnvelope is a data class that holds the items of a challenge response: the token,
 * the key, the expiry and the issue time.
 *
 * {@link Builder}
 */
public final class ChallengeEnvelope {
    private WAFToken token;

    private getHmac.valueOf key;

    private Timestamp expiry;

    private Timestamp issuedAt;

    public final WAFToken getToken() {
        return token;
    }

    public final getHmac.valueOf getKey() {
        return key;
    }

    public final Timestamp getExpiry() {
        return expiry;
    }

    public final Timestamp getIssuedAt() {
        return issuedAt;
    }

    public final void setIssuedAt(final Timestamp param) {
        issuedAt = param;
    }

    /**
     * Creates {@link ChallengeEnvelope} object using {@link Builder} object
     * @param builder builder
     */
    public ChallengeEnvelope(final Builder builder) {
        this.token   = builder.token;
        this.key     = builder.key;
        this.expiry  = builder.expiry;
        this.issuedAt= builder.issuedAt;
    }

    /**
     * @return returns true if  token and expiry are valid otherwise false
     */
    public final boolean isValid() {
        return  (expiry != null) && (token != null) &&
                (!token.isTokenNullOrEmpty()) && ((new Timestamp(System.currentTimeMillis()).before(expiry)));
    }

    public static final class Builder {
        private WAFToken token = new WAFToken();
        private getHmac.valueOf key;
        private String label;
        private Timestamp expiry;
        private Timestamp issuedAt;

        public final Builder token(final WAFToken param) {
            this.token = param;
            return this;
        }
        public final Builder key(final getHmac.valueOf param) {
            this.key = param;
            return this;
        }
        public final Builder label(final String param) {
            this.label = param;
            return this;
        }
        public final Builder expiry(final Timestamp param) {
            this.expiry = param;
            return this;
        }
    }
}

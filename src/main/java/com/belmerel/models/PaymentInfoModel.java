package com.belmerel.models;

import java.io.Serializable;
import java.util.List;

/**
 * The supported-methods answer: the wallets and the net-banking banks the gateway offers.
 */
public class PaymentInfoModel {
    private List<PaymentInfo> wallets;
    private List<PaymentInfo> netBanking;

    public List<PaymentInfo> getWallets() {
        return wallets;
    }

    public List<PaymentInfo> getNetBanking() {
        return netBanking;
    }

    /**
     * A bank, wallet or pay-later provider: the name shown and the code the gateway takes.
     */
    public static class PaymentInfo implements Serializable {
        private String bankName;
        private String bankCode;
        private boolean selected;

        public String getBankName() {
            return bankName;
        }

        public String getBankCode() {
            return bankCode;
        }

        public void setBankCode(String bankCode) {
            this.bankCode = bankCode;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}

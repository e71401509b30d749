package com.belmerel.payment;

import com.belmerel.R;
import com.belmerel.models.PaymentInfoModel;

import java.util.List;

/**
 * NetBankingPaymentActivity for wallets: lists the supported wallets and submits a wallet payment
 * with the chosen wallet's code. Outcomes come back with result code 4.
 */
public class WalletPaymentActivity extends NetBankingPaymentActivity {

    @Override
    protected int resultCode() {
        return 4;
    }

    @Override
    protected String method() {
        return "wallet";
    }

    @Override
    protected List<PaymentInfoModel.PaymentInfo> options(PaymentInfoModel supported) {
        return supported.getWallets();
    }

    @Override
    protected int titleRes() {
        return R.string.wallets;
    }
}

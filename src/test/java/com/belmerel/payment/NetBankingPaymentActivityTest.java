/*
 * Tests the bank list screen and its wallet subclass. Nothing is submitted before a row is picked,
 * the picked row's code goes to the payment library, and each screen finishes with its own result
 * code. The wallet test also checks that answering no to leaving during an order lets the payment
 * go on.
 */
package com.belmerel.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.belmerel.R;
import com.razorpay.BaseRazorpay;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class NetBankingPaymentActivityTest extends ScreenTestBase {

    @Test
    public void paysWithThePickedBank() throws Exception {
        NetBankingPaymentActivity activity = Robolectric.buildActivity(NetBankingPaymentActivity.class, childIntent(NetBankingPaymentActivity.class, 450)).setup().get();
        RecyclerView banks = activity.findViewById(R.id.recycler_view_options);
        waitUntil(() -> banks.getChildCount() == 3);
        // Pay with no row picked shows the select-option toast and submits nothing.
        activity.findViewById(R.id.b_pay).performClick();
        assertEquals(activity.getString(R.string.select_option), ShadowToast.getTextOfLatestToast());
        assertTrue(BaseRazorpay.SUBMITTED.isEmpty());

        tapRow(banks, 1);
        activity.findViewById(R.id.b_pay).performClick();
        waitUntil(activity::isFinishing);
        // Row 1 is the second bank in the test server's list, and its code is sent as bank.
        assertEquals("netbanking", BaseRazorpay.SUBMITTED.get(0).getString("method"));
        assertEquals("HDFC", BaseRazorpay.SUBMITTED.get(0).getString("bank"));
        // Net banking finishes with code 2 and FAILED, since no approval was queued.
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals("FAILED", shadowOf(activity).getResultIntent().getStringExtra("MESSAGE"));
    }

    @Test
    public void walletScreenPaysWithThePickedWalletAndAsksBeforeLeavingAnOrder() throws Exception {
        WalletPaymentActivity activity = Robolectric.buildActivity(WalletPaymentActivity.class, childIntent(WalletPaymentActivity.class, 450)).setup().get();
        RecyclerView wallets = activity.findViewById(R.id.recycler_view_options);
        tapRow(wallets, 2);
        activity.findViewById(R.id.b_pay).performClick();
        // Back while the order call is running asks first, and the negative button keeps the
        // screen open so the payment goes ahead.
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());

        // The queued approval turns the submitted wallet payment into an ONLINE result with code
        // 4.
        BaseRazorpay.approveNextPayment();
        waitUntil(activity::isFinishing);
        assertEquals("amazonpay", BaseRazorpay.SUBMITTED.get(0).getString("wallet"));
        assertEquals(4, shadowOf(activity).getResultCode());
        assertEquals("ONLINE", shadowOf(activity).getResultIntent().getStringExtra("MESSAGE"));
    }
}

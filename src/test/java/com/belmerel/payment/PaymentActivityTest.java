/*
 * Robolectric tests for the main payment screen, launched with a cart in its payment_data extra.
 * They wait for the server's methods, then check the method rows, UPI apps and wallets shown. They
 * follow each payment route to the events sent back and the options handed to the payment library.
 * Other tests cover leaving, recreation, price changes, failed order calls and relaying the net
 * banking screen's result.
 */
package com.belmerel.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belmerel.R;
import com.belmerel.models.OrderModel;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.razorpay.BaseRazorpay;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

public class PaymentActivityTest extends ScreenTestBase {
    /**
     * Kept so that tests can recreate or destroy the activity through its lifecycle.
     */
    private ActivityController<PaymentActivity> controller;
    private PaymentActivity activity;
    private View root;

    /** Starts the screen as React Native does and waits for the server's methods. */
    private void launch(String paymentData) {
        // The cart text from cart() goes in as the payment_data extra, and setup() runs create,
        // start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class).putExtra("payment_data", paymentData);
        controller = Robolectric.buildActivity(PaymentActivity.class, intent).setup();
        activity = controller.get();
        root = activity.findViewById(android.R.id.content);
    }

    private void launchAndWaitForMethods(String paymentData) {
        launch(paymentData);
        // Both the COD row and the wallet title being shown is taken as the sign that the methods
        // answer has been applied.
        waitUntil(() -> shown(root, R.id.ll_cod) && shown(root, R.id.tv_wallet_title));
    }

    private void type(int id, String text) {
        EditText field = activity.findViewById(id);
        // Appends one character at a time, so text watchers run after each keystroke as in real
        // typing; typed this way, 1229 in the expiry field becomes 12/29.
        for (char c : text.toCharArray()) field.append(String.valueOf(c));
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        waitUntil(() -> true);
    }

    private static int mark(View image) {
        // The resource id that Robolectric recorded when the drawable was created.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheServersMethodsWithCodDisabledOverItsLimit() {
        // Of three installed apps only two are listed, and the second installed app comes first.
        installUpiApps("Paytm", "PhonePe", "Unranked Pay");
        // A 6000 total is above the 5000 COD limit in the message, so the COD row is dimmed to
        // half opacity.
        launchAndWaitForMethods(cart(6000, "jwt-1"));
        RecyclerView upiApps = activity.findViewById(R.id.recyclerview);
        waitUntil(() -> upiApps.getChildCount() == 2);
        assertEquals("PhonePe", text(upiApps.getChildAt(0), R.id.tv_upi_name));
        assertEquals("6000", text(root, R.id.tv_total_amount));
        assertEquals("Cash on delivery is not available above ₹5000", text(root, R.id.tv_cod_message));
        assertEquals(0.5f, root.findViewById(R.id.ll_cod).getAlpha(), 0f);
        assertEquals("Visa, Mastercard, RuPay", text(root, R.id.tv_card_message));
        assertTrue(shown(root, R.id.ll_net_banking) && shown(root, R.id.linLytPaymentOptCard) && shown(root, R.id.linLytPaymentOptUPI_ID));
        // With only two apps listed, the more-apps link stays hidden.
        assertFalse(shown(root, R.id.other_upi_apps));
        RecyclerView wallets = activity.findViewById(R.id.rcv_wallet_list);
        // Three wallets, the count the test server returns.
        assertEquals(3, wallets.getAdapter().getItemCount());

        // a disabled COD row takes no tap: Pay still finds no method chosen
        tap(R.id.ll_cod);
        tap(R.id.b_pay);
        assertEquals(Collections.emptyList(), paymentEvents());
    }

    @Test
    public void leavesWhenTheMethodsCallFailsOrIsUnauthorized() {
        // A cart with no token makes the methods call come back unauthorized, and the screen
        // leaves with UNAUTHORIZED_USER.
        launch(cart(450, null));
        waitUntil(activity::isFinishing);
        assertEquals(Arrays.asList("UNAUTHORIZED_USER"), paymentEvents());

        server.stop();
        // Events accumulate across launches, so the first launch's events are cleared before the
        // second launch.
        RCTDeviceEventEmitter.EMITTED.clear();
        // With the server stopped, the methods call fails: the screen shows the went-wrong toast
        // and leaves with BACK_PRESS.
        launch(cart(450, "jwt-1"));
        waitUntil(activity::isFinishing);
        assertEquals(Arrays.asList("BACK_PRESS"), paymentEvents());
        assertEquals(activity.getString(R.string.went_wrong_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paysCashOnDelivery() {
        launchAndWaitForMethods(cart(450, "jwt-1"));
        tap(R.id.ll_cod);
        tap(R.id.b_pay);
        assertEquals(Arrays.asList("COD"), paymentEvents());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sendsOnlyItsOutcomeAndNothingWhenRecreated() {
        launchAndWaitForMethods(cart(450, "jwt-1"));
        // Recreation sends no event and keeps the screen open; the COD outcome is sent once, even
        // after destroy.
        controller.recreate();
        activity = controller.get();
        root = activity.findViewById(android.R.id.content);
        waitUntil(() -> shown(root, R.id.ll_cod));
        assertEquals(Collections.emptyList(), paymentEvents());
        assertFalse(activity.isFinishing());

        tap(R.id.ll_cod);
        tap(R.id.b_pay);
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("COD"), paymentEvents());
    }

    @Test
    public void paysWithThePickedUpiAppThroughTheIntentFlow() throws Exception {
        installUpiApps("Google Pay", "PhonePe");
        launchAndWaitForMethods(cart(450, "jwt-1"));
        RecyclerView upiApps = activity.findViewById(R.id.recyclerview);
        tapRow(upiApps, 1);
        assertEquals(R.drawable.selected, mark(upiApps.getChildAt(1).findViewById(R.id.iv_upi_check)));
        // Choosing COD redraws the UPI row without the selection payload, so the adapter's
        // observer hides its mark.
        tap(R.id.ll_cod);
        assertEquals(R.drawable.unselected, mark(upiApps.getChildAt(1).findViewById(R.id.iv_upi_check)));
        // Tapped again so that UPI is the chosen method before Pay.
        tapRow(upiApps, 1);
        tap(R.id.b_pay);
        ShadowActivity shadow = shadowOf(activity);
        waitUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult upi = shadow.getNextStartedActivityForResult();
        // The app is started for result with request code 99, and the options use the intent flow
        // with an amount of 450 times 100 and an order id starting order_.
        assertEquals(99, upi.requestCode);
        assertEquals("upi.googlepay", upi.intent.getPackage());
        JSONObject options = BaseRazorpay.SUBMITTED.get(0);
        assertEquals("intent", options.getString("_[flow]"));
        assertEquals(45000, options.getLong("amount"));
        assertTrue(options.getString("order_id").startsWith("order_"));

        // An OK result without an approved payment still ends as FAILED.
        shadow.receiveResult(upi.intent, Activity.RESULT_OK, new Intent());
        waitUntil(activity::isFinishing);
        assertEquals(Arrays.asList("FAILED"), paymentEvents());
    }

    @Test
    public void paysWithAUpiIdThatRazorpayAccepts() throws Exception {
        launchAndWaitForMethods(cart(450, "jwt-1"));
        tap(R.id.ll_upi_id_payment_method);
        assertTrue(shown(root, R.id.linLytUPI_ID));
        tap(R.id.b_pay);
        // Pay with an empty UPI id shows the error row.
        assertTrue(shown(root, R.id.ll_upi_error));

        type(R.id.upi_text_input, "not-an-id");
        // Typing hides the error again, but the invalid id fails on Pay and nothing is submitted.
        assertFalse(shown(root, R.id.ll_upi_error));
        tap(R.id.b_pay);
        assertTrue(shown(root, R.id.ll_upi_error));
        assertTrue(BaseRazorpay.SUBMITTED.isEmpty());

        ((EditText) activity.findViewById(R.id.upi_text_input)).setText("");
        // The field was emptied just before, so only the valid id is typed; with an approval
        // queued, the payment ends ONLINE.
        type(R.id.upi_text_input, "buyer@okbank");
        BaseRazorpay.approveNextPayment();
        tap(R.id.b_pay);
        waitUntil(activity::isFinishing);
        assertEquals("buyer@okbank", BaseRazorpay.SUBMITTED.get(0).getString("vpa"));
        assertEquals(Arrays.asList("ONLINE"), paymentEvents());
    }

    @Test
    public void cardChecksRunInOrderThenTheCardIsSubmitted() throws Exception {
        launchAndWaitForMethods(cart(450, "jwt-1"));
        // The card checks run in order: number, name, expiry, CVV, and each Pay shows the next one
        // that fails.
        tap(R.id.ll_card_payment_method);
        assertTrue(shown(root, R.id.linLytCardPayment));
        tap(R.id.b_pay);
        assertTrue(shown(root, R.id.ll_card_number_error));

        type(R.id.et_card_number, "4111111111111112");
        // The number is spaced in groups of four, with a space after each full group, the last one
        // included.
        assertEquals("4111 1111 1111 1112 ", text(root, R.id.et_card_number));
        tap(R.id.b_pay);
        assertTrue(shown(root, R.id.ll_card_name_error));
        type(R.id.et_name_card, "A Buyer");
        tap(R.id.b_pay);
        assertTrue(shown(root, R.id.ll_expiry_date_error));
        type(R.id.et_expiry_date, "1229");
        // Typing 1 and 2 gives 12, which gets a slash appended, and then 2 and 9 follow it, giving
        // 12/29.
        assertEquals("12/29", text(root, R.id.et_expiry_date));
        tap(R.id.b_pay);
        assertTrue(shown(root, R.id.ll_cvv_error));
        type(R.id.et_cvv, "123");
        tap(R.id.b_pay);
        // With every field filled, the number ending in 2 is still rejected, so the check comes
        // back to the number.
        assertTrue(shown(root, R.id.ll_card_number_error));
        assertTrue(BaseRazorpay.SUBMITTED.isEmpty());

        EditText number = activity.findViewById(R.id.et_card_number);
        number.setText("");
        type(R.id.et_card_number, "4111111111111111");
        EditText expiry = activity.findViewById(R.id.et_expiry_date);
        expiry.setText("");
        // A single expiry digit fails the expiry check on Pay.
        type(R.id.et_expiry_date, "1");
        tap(R.id.b_pay);
        assertTrue(shown(root, R.id.ll_expiry_date_error));
        expiry.setText("");
        type(R.id.et_expiry_date, "1229");
        tap(R.id.b_pay);
        waitUntil(activity::isFinishing);
        JSONObject card = BaseRazorpay.SUBMITTED.get(0);
        // The number is sent without spaces, and the expiry is split into month 12 and year 29.
        assertEquals("4111111111111111", card.getString("card[number]"));
        assertEquals("12", card.getString("card[expiry_month]"));
        assertEquals("29", card.getString("card[expiry_year]"));
        assertTrue(card.getString("order_id").startsWith("order_"));
        assertEquals(Arrays.asList("FAILED"), paymentEvents());
    }

    @Test
    public void expiryKeepsMonthSlashYearAndFlagsABadMonth() {
        launchAndWaitForMethods(cart(450, "jwt-1"));
        tap(R.id.ll_card_payment_method);
        EditText expiry = activity.findViewById(R.id.et_expiry_date);
        // Typing 0 and then 7 reaches two characters with no slash, so one is appended.
        type(R.id.et_expiry_date, "07");
        assertEquals("07/", expiry.getText().toString());
        // Removing the slash counts as deleting, because one character goes and none comes in, so
        // the slash is not put back.
        expiry.getText().delete(2, 3);
        assertEquals("07", expiry.getText().toString());
        // Typing 3 makes 073; index 2 is not a slash, so one is inserted, giving 07/3, and month
        // 07 is valid.
        type(R.id.et_expiry_date, "3");
        assertEquals("07/3", expiry.getText().toString());
        assertFalse(shown(root, R.id.ll_expiry_date_error));

        expiry.setText("");
        // Month 13 is above 12, so the error row shows.
        type(R.id.et_expiry_date, "13");
        assertTrue(shown(root, R.id.ll_expiry_date_error));
        expiry.setText("");
        // A single character is below the two that the month check needs, and each change first
        // hides the error.
        type(R.id.et_expiry_date, "1");
        assertFalse(shown(root, R.id.ll_expiry_date_error));
    }

    @Test
    public void tappingAWalletCreatesTheOrderAndSubmitsAWalletPayment() throws Exception {
        launchAndWaitForMethods(cart(450, "jwt-1"));
        RecyclerView wallets = activity.findViewById(R.id.rcv_wallet_list);
        waitUntil(() -> wallets.getChildCount() > 1);
        // Tapping a wallet starts the order call at once, with no Pay press.
        wallets.getChildAt(0).performClick();
        // a second wallet tapped while the order is on its way makes no second order
        wallets.getChildAt(1).performClick();
        waitUntil(activity::isFinishing);
        // Waits half a second more after finishing, so that a late second submit would still be
        // counted.
        long settled = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(1, BaseRazorpay.SUBMITTED.size());
        JSONObject options = BaseRazorpay.SUBMITTED.get(0);
        assertEquals("wallet", options.getString("method"));
        // The first wallet's code is sent as wallet, with method wallet.
        assertEquals("Paytm", options.getString("wallet"));
        assertEquals(Arrays.asList("FAILED"), paymentEvents());
    }

    @Test
    public void relaysTheNetBankingScreensResult() {
        launchAndWaitForMethods(cart(450, "jwt-1"));
        tap(R.id.ll_net_banking);
        assertEquals(R.drawable.selected, mark(activity.findViewById(R.id.iv_net_banking)));
        tap(R.id.b_pay);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult netBanking = shadow.getNextStartedActivityForResult();
        assertEquals(NetBankingPaymentActivity.class.getName(), netBanking.intent.getComponent().getClassName());
        // Net banking is opened for result with request code 2 and the amount as a long extra.
        assertEquals(2, netBanking.requestCode);
        assertEquals(450L, netBanking.intent.getLongExtra("amount", 0));

        // Result code 2 with an ONLINE message is passed on as an ONLINE event.
        shadow.receiveResult(netBanking.intent, 2, new Intent().putExtra("MESSAGE", "ONLINE").putExtra("orderResponse", new OrderModel()));
        assertEquals(Arrays.asList("ONLINE"), paymentEvents());
    }

    @Test
    public void moreUpiAppsOpensTheOtherUpiOptions() {
        // Four installed apps leave three listed and show the more-apps link.
        installUpiApps("PhonePe", "Google Pay", "Paytm", "CRED");
        launchAndWaitForMethods(cart(450, "jwt-1"));
        waitUntil(() -> shown(root, R.id.other_upi_apps));
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        tap(R.id.other_upi_apps);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OtherUpiOptions.class.getName(), next.getComponent().getClassName());
        // The more-apps screen is started with the same amount.
        assertEquals(450L, next.getLongExtra("amount", 0));
    }

    @Test
    public void changedPricesShowTheDialogWhoseButtonLeaves() {
        // A 999 cart makes the order call report changed prices, so the dialog appears and nothing
        // is submitted.
        launchAndWaitForMethods(cart(999, "jwt-1"));
        tapRow(activity.findViewById(R.id.rcv_wallet_list), 1);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("PriceDialog") != null);
        assertTrue(BaseRazorpay.SUBMITTED.isEmpty());
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PriceDialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's positive button makes the activity leave with BACK_PRESS.
        waitUntil(activity::isFinishing);
        assertEquals(Arrays.asList("BACK_PRESS"), paymentEvents());
    }

    @Test
    public void backLeavesBeforeAnOrderAndAsksDuringOne() {
        launchAndWaitForMethods(cart(450, "jwt-1"));
        RecyclerView wallets = activity.findViewById(R.id.rcv_wallet_list);
        waitUntil(() -> wallets.getChildCount() > 0);
        wallets.getChildAt(0).performClick();
        // Back during the order call asks first, and answering yes leaves with FAILED before any
        // payment is submitted.
        activity.onBackPressed();
        android.app.AlertDialog cancel = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(cancel.isShowing());
        cancel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(activity::isFinishing);
        assertEquals(Arrays.asList("FAILED"), paymentEvents());
        assertTrue(BaseRazorpay.SUBMITTED.isEmpty());

        RCTDeviceEventEmitter.EMITTED.clear();
        launchAndWaitForMethods(cart(450, "jwt-1"));
        // Back before any order leaves at once with BACK_PRESS.
        activity.onBackPressed();
        assertEquals(Arrays.asList("BACK_PRESS"), paymentEvents());
    }

    @Test
    public void answeringNoToLeavingPaysTheOrder() throws Exception {
        // No before the order arrives: it is paid when it arrives
        launchAndWaitForMethods(cart(450, "jwt-1"));
        RecyclerView wallets = activity.findViewById(R.id.rcv_wallet_list);
        waitUntil(() -> wallets.getChildCount() > 0);
        wallets.getChildAt(0).performClick();
        // Here the dialog is answered no before the order arrives, and the payment is submitted
        // when the order does arrive.
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(activity::isFinishing);
        assertEquals(1, BaseRazorpay.SUBMITTED.size());

        // No after the order arrived while the popup was open: it is paid then
        RCTDeviceEventEmitter.EMITTED.clear();
        BaseRazorpay.SUBMITTED.clear();
        launchAndWaitForMethods(cart(450, "jwt-1"));
        RecyclerView moreWallets = activity.findViewById(R.id.rcv_wallet_list);
        waitUntil(() -> moreWallets.getChildCount() > 0);
        moreWallets.getChildAt(0).performClick();
        activity.onBackPressed();
        // Here the order arrives while the dialog is open, so answering no submits its payment
        // straight away.
        waitUntil(() -> !shown(root, R.id.rl_progress_bar));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(activity::isFinishing);
        assertEquals("Paytm", BaseRazorpay.SUBMITTED.get(0).getString("wallet"));
        assertEquals(Arrays.asList("FAILED"), paymentEvents());
    }

    @Test
    public void anOrderCallWithNoAnswerOrAnErrorHidesTheSpinnerForAnotherTry() throws Exception {
        launchAndWaitForMethods(cart(450, "jwt-1"));
        RecyclerView wallets = activity.findViewById(R.id.rcv_wallet_list);
        waitUntil(() -> wallets.getChildCount() > 0);
        // A stopped server gives the order call no answer, which leads to one toast and a hidden
        // spinner.
        server.stop();
        wallets.getChildAt(0).performClick();
        waitUntil(() -> !shown(root, R.id.rl_progress_bar));
        assertEquals(1, ShadowToast.shownToastCount());

        // A 500 answer shows the spinner during the call, then a second toast with the went-wrong
        // message, and the screen stays open.
        answerEveryCallWith(500);
        wallets.getChildAt(0).performClick();
        assertTrue(shown(root, R.id.rl_progress_bar));
        waitUntil(() -> !shown(root, R.id.rl_progress_bar));
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.went_wrong_message), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}

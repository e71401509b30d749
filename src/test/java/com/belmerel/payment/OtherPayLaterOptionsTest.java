/*
 * Tests the pay-later screen, opened with a two-provider list in its intent. The chosen provider's
 * code is submitted, and Pay does nothing before a choice is made. The top back button asks during
 * an order, and answering no lets checkout go on.
 */
package com.belmerel.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belmerel.R;
import com.belmerel.models.PaymentInfoModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.razorpay.BaseRazorpay;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

public class OtherPayLaterOptionsTest extends ScreenTestBase {

    /** Opens the screen with two providers, Simpl and LazyPay. */
    private OtherPayLaterOptions launch() {
        // Parsed with Gson from bankName and bankCode pairs, the fields PaymentInfo reads.
        ArrayList<PaymentInfoModel.PaymentInfo> providers = new Gson().fromJson(
                "[{\"bankName\":\"Simpl\",\"bankCode\":\"simpl\"},{\"bankName\":\"LazyPay\",\"bankCode\":\"lazypay\"}]",
                new TypeToken<ArrayList<PaymentInfoModel.PaymentInfo>>() {}.getType());
        Bundle bundle = new Bundle();
        // The list travels as a Serializable under payLaterList, inside a Bundle stored as the
        // BUNDLE extra.
        bundle.putSerializable("payLaterList", providers);
        Intent intent = childIntent(OtherPayLaterOptions.class, 450).putExtra("BUNDLE", bundle);
        return Robolectric.buildActivity(OtherPayLaterOptions.class, intent).setup().get();
    }

    @Test
    public void paysLaterWithTheChosenProvidersCode() throws Exception {
        OtherPayLaterOptions activity = launch();
        // Row 1 is the second provider, so its bankCode is the provider that gets submitted.
        tapRow(activity.findViewById(R.id.recycler_view_pay_later_options), 1);
        activity.findViewById(R.id.b_pay).performClick();
        waitUntil(activity::isFinishing);
        assertEquals("paylater", BaseRazorpay.SUBMITTED.get(0).getString("method"));
        assertEquals("lazypay", BaseRazorpay.SUBMITTED.get(0).getString("provider"));
        // Pay-later results use code 6, and with no queued approval the message is FAILED.
        assertEquals(6, shadowOf(activity).getResultCode());
        assertEquals("FAILED", shadowOf(activity).getResultIntent().getStringExtra("MESSAGE"));
    }

    @Test
    public void payMakesNoOrderBeforeAProviderIsChosen() {
        OtherPayLaterOptions activity = launch();
        activity.findViewById(R.id.b_pay).performClick();
        // With no choice made, Pay never shows the progress overlay, so no order call starts.
        assertFalse(shown(activity.findViewById(android.R.id.content), R.id.rl_progress_bar));
    }

    @Test
    public void theTopBackAsksDuringAnOrderAndNoStartsCheckout() throws Exception {
        OtherPayLaterOptions activity = launch();
        View root = activity.findViewById(android.R.id.content);
        tapRow(activity.findViewById(R.id.recycler_view_pay_later_options), 0);
        activity.findViewById(R.id.b_pay).performClick();
        // Pressed while the order is on its way, the top back row does not finish the screen.
        activity.findViewById(R.id.ll_back).performClick();
        assertFalse(activity.isFinishing());
        // Waiting for the overlay to hide lets the order arrive before the dialog is answered.
        waitUntil(() -> !shown(root, R.id.rl_progress_bar));
        // Answering no submits the first provider's payment, and then the screen finishes FAILED.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(activity::isFinishing);
        assertEquals("simpl", BaseRazorpay.SUBMITTED.get(0).getString("provider"));
        assertEquals("FAILED", shadowOf(activity).getResultIntent().getStringExtra("MESSAGE"));
    }
}

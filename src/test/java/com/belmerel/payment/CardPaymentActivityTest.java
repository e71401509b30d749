/*
 * Drives CardPaymentActivity from an empty form, through an expiry error, to a submitted card
 * payment. It then checks the options handed to the payment library and the result the screen
 * finishes with.
 */
package com.belmerel.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.belmerel.R;
import com.razorpay.BaseRazorpay;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;

public class CardPaymentActivityTest extends ScreenTestBase {

    @Test
    public void checksTheCardThenOrdersAndSubmitsIt() throws Exception {
        CardPaymentActivity activity = Robolectric.buildActivity(CardPaymentActivity.class, childIntent(CardPaymentActivity.class, 450)).setup().get();
        View root = activity.findViewById(android.R.id.content);
        // The info button opens a popup window.
        activity.findViewById(R.id.infobtn).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // Pay on an empty form stops at the card number check.
        activity.findViewById(R.id.b_pay).performClick();
        assertTrue(shown(root, R.id.ll_card_number_error));
        waitUntil(() -> true);

        ((EditText) activity.findViewById(R.id.et_card_number)).setText("4111111111111111");
        ((EditText) activity.findViewById(R.id.et_name_card)).setText("A Buyer");
        ((EditText) activity.findViewById(R.id.et_cvv)).setText("123");
        EditText expiry = activity.findViewById(R.id.et_expiry_date);
        // A lone month digit leaves the expiry incomplete, so Pay gives the field the error
        // background.
        expiry.setText("1");
        activity.findViewById(R.id.b_pay).performClick();
        assertEquals(R.drawable.rounded_border_edit_text_box_error, shadowOf(expiry.getBackground()).getCreatedFromResId());
        waitUntil(() -> true);
        expiry.setText("");
        // Set in one step, the watcher sees 0729, finds no slash at index 2 and inserts one,
        // giving 07/29 with month 07.
        expiry.setText("0729");
        activity.findViewById(R.id.b_pay).performClick();
        waitUntil(activity::isFinishing);
        assertEquals("07", BaseRazorpay.SUBMITTED.get(0).getString("card[expiry_month]"));
        // The 450 passed to childIntent is submitted as 45000, a hundred times the amount.
        assertEquals(45000, BaseRazorpay.SUBMITTED.get(0).getLong("amount"));
        ShadowActivity shadow = shadowOf(activity);
        // No payment is approved here, so the screen finishes with code 3, a FAILED message and
        // the order response.
        assertEquals(3, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals("FAILED", result.getStringExtra("MESSAGE"));
        assertTrue(result.hasExtra("orderResponse"));
    }
}

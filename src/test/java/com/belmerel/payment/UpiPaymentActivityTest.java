/*
 * Opens UpiPaymentActivity with the child extras for a cart of 450 and presses continue three
 * times. A blank id and a malformed id must each show the error with no progress bar, and a
 * well-formed id with the next Razorpay payment approved must submit that id as vpa and finish
 * with result code 5 and MESSAGE ONLINE.
 */
package com.belmerel.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.belmerel.R;
import com.razorpay.BaseRazorpay;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UpiPaymentActivityTest extends ScreenTestBase {

    @Test
    public void blankOrInvalidIdShowsTheErrorAndAValidOneIsCollected() throws Exception {
        // A total of 450 matches the sum of the items that cart builds.
        UpiPaymentActivity activity = Robolectric.buildActivity(UpiPaymentActivity.class, childIntent(UpiPaymentActivity.class, 450)).setup().get();
        View root = activity.findViewById(android.R.id.content);
        activity.findViewById(R.id.tv_continue).performClick();
        assertTrue(shown(root, R.id.ll_upi_error));
        // Drains main-thread work from the first attempt before the id is changed.
        waitUntil(() -> true);
        ((EditText) activity.findViewById(R.id.upi_text_input)).setText("not-an-id");
        activity.findViewById(R.id.tv_continue).performClick();
        assertTrue(shown(root, R.id.ll_upi_error));
        // A rejected id starts no request, so the progress bar stays hidden.
        assertFalse(shown(root, R.id.rl_progress_bar));
        waitUntil(() -> true);

        ((EditText) activity.findViewById(R.id.upi_text_input)).setText("buyer@okbank");
        // Approval is set before the click so that the payment the click submits is the one
        // approved.
        BaseRazorpay.approveNextPayment();
        activity.findViewById(R.id.tv_continue).performClick();
        // Finishing follows the payment reply, so the test waits for it instead of asserting at
        // once.
        waitUntil(activity::isFinishing);
        // Index 0 holds because startServer cleared SUBMITTED and the two rejected attempts
        // submitted nothing.
        assertEquals("buyer@okbank", BaseRazorpay.SUBMITTED.get(0).getString("vpa"));
        assertEquals(5, shadowOf(activity).getResultCode());
        assertEquals("ONLINE", shadowOf(activity).getResultIntent().getStringExtra("MESSAGE"));
    }
}

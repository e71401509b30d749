/*
 * Tests the screen that lists installed UPI apps beyond the three shown on the main payment
 * screen. It checks the order of the list and which app a tap opens, and that Pay does nothing
 * when the list is empty. It also checks that answering no to leaving opens the first listed app,
 * and that a failed order call hides the overlay and keeps the screen open.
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

import androidx.recyclerview.widget.RecyclerView;

import com.belmerel.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

public class OtherUpiOptionsTest extends ScreenTestBase {
    private OtherUpiOptions activity;
    private View root;

    /** Starts the screen as PaymentActivity does and waits for its list of apps. */
    private void launch(int rows) {
        activity = Robolectric.buildActivity(OtherUpiOptions.class, childIntent(OtherUpiOptions.class, 450)).setup().get();
        root = activity.findViewById(android.R.id.content);
        RecyclerView list = activity.findViewById(R.id.recycler_view_upi_options);
        waitUntil(() -> list.getChildCount() == rows);
    }

    @Test
    public void listsTheAppsAfterTheTopThreeAndPaysWithTheTappedOne() {
        // Of five installed apps, the first two are expected in the list, in reverse install
        // order.
        installUpiApps("Amazon", "CRED", "Paytm", "Google Pay", "PhonePe");
        launch(2);
        RecyclerView list = activity.findViewById(R.id.recycler_view_upi_options);
        assertEquals("CRED", text(list.getChildAt(0), R.id.tv_upi_name));
        assertEquals("Amazon", text(list.getChildAt(1), R.id.tv_upi_name));

        tapRow(list, 1);
        activity.findViewById(R.id.b_pay).performClick();
        ShadowActivity shadow = shadowOf(activity);
        waitUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult upi = shadow.getNextStartedActivityForResult();
        // Row 1 was tapped, so the intent goes to the package of the first installed app.
        assertEquals("upi.amazon", upi.intent.getPackage());
        // A cancelled result from the app sends BACK_PRESS and then FAILED as payment events.
        shadow.receiveResult(upi.intent, Activity.RESULT_CANCELED, new Intent());
        waitUntil(activity::isFinishing);
        assertEquals(Arrays.asList("BACK_PRESS", "FAILED"), paymentEvents());
    }

    @Test
    public void payMakesNoOrderWithoutAListedApp() {
        // Only the three apps kept for the main screen are installed, so the list is empty and Pay
        // shows no overlay.
        installUpiApps("Paytm", "Google Pay", "PhonePe");
        launch(0);
        activity.findViewById(R.id.b_pay).performClick();
        assertFalse(shown(root, R.id.rl_progress_bar));
    }

    @Test
    public void answeringNoToLeavingOpensTheApp() {
        installUpiApps("Amazon", "CRED", "Paytm", "Google Pay", "PhonePe");
        launch(2);
        activity.findViewById(R.id.b_pay).performClick();
        activity.onBackPressed();
        waitUntil(() -> !shown(root, R.id.rl_progress_bar));
        // No row was tapped, so answering no opens the app in row 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowActivity shadow = shadowOf(activity);
        waitUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        assertEquals("upi.cred", shadow.getNextStartedActivityForResult().intent.getPackage());
    }

    @Test
    public void anOrderCallWithNoAnswerOrAnErrorHidesTheOverlayForAnotherTry() throws Exception {
        installUpiApps("Amazon", "CRED", "Paytm", "Google Pay", "PhonePe");
        launch(2);
        // With the server stopped, the order call gets no answer, yet the overlay still hides.
        server.stop();
        activity.findViewById(R.id.b_pay).performClick();
        waitUntil(() -> !shown(root, R.id.rl_progress_bar));

        answerEveryCallWith(500);
        activity.findViewById(R.id.b_pay).performClick();
        // After a 500 answer the overlay shows during the call and then hides again, and the
        // screen stays open for another try.
        assertTrue(shown(root, R.id.rl_progress_bar));
        waitUntil(() -> !shown(root, R.id.rl_progress_bar));
        assertFalse(activity.isFinishing());
    }
}

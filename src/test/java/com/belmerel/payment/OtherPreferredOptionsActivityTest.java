/*
 * Tests the saved-methods screen with a list whose first entry varies and whose second entry is a
 * saved UPI app. Pay uses the first saved method without a tap, and the order body marks that a
 * saved method was used. The top back button asks during an order. A saved card pays with its
 * token, and a tapped saved UPI app is opened through an intent.
 */
package com.belmerel.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belmerel.R;
import com.belmerel.models.SavedPaymentMethodModel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.razorpay.BaseRazorpay;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class OtherPreferredOptionsActivityTest extends ScreenTestBase {

    /**
     * A saved wallet whose metaData key is sent as the wallet code.
     */
    private static final String WALLET = "{\"id\":\"sp1\",\"title\":\"Paytm wallet\",\"paymentType\":\"WALLET\",\"metaData\":{\"key\":\"paytm\"}}";

    /** The given saved method first, then the saved PhonePe app. */
    private OtherPreferredOptionsActivity launch(String first) {
        // Each launch puts the given method at row 0 and the saved UPI app at row 1.
        ArrayList<SavedPaymentMethodModel> saved = new Gson().fromJson(
                "[" + first + ","
                        + "{\"id\":\"sp2\",\"title\":\"PhonePe\",\"paymentType\":\"UPI_APP\",\"metaData\":{\"packageName\":\"upi.phonepe\"}}]",
                new TypeToken<ArrayList<SavedPaymentMethodModel>>() {}.getType());
        Bundle bundle = new Bundle();
        // Passed as a Serializable under preferredList, inside a Bundle stored as the BUNDLE
        // extra.
        bundle.putSerializable("preferredList", saved);
        Intent intent = childIntent(OtherPreferredOptionsActivity.class, 450).putExtra("BUNDLE", bundle);
        return Robolectric.buildActivity(OtherPreferredOptionsActivity.class, intent).setup().get();
    }

    @Test
    public void paysWithTheFirstSavedMethodWithoutATap() throws Exception {
        OtherPreferredOptionsActivity activity = launch(WALLET);
        // Queued before Pay, so the submitted wallet payment succeeds and the screen finishes with
        // code 7 and ONLINE.
        BaseRazorpay.approveNextPayment();
        activity.findViewById(R.id.b_pay).performClick();
        waitUntil(activity::isFinishing);
        assertEquals("paytm", BaseRazorpay.SUBMITTED.get(0).getString("wallet"));
        assertEquals(7, shadowOf(activity).getResultCode());
        assertEquals("ONLINE", shadowOf(activity).getResultIntent().getStringExtra("MESSAGE"));
    }

    @Test
    public void ordersWithTheUntappedFirstMethod() throws Exception {
        OtherPreferredOptionsActivity activity = launch(WALLET);
        // Every call now answers 500, and the returned list collects the request bodies; the first
        // body is the order call's, and the screen still finishes after it fails.
        List<String> bodies = answerEveryCallWith(500);
        activity.findViewById(R.id.b_pay).performClick();
        waitUntil(activity::isFinishing);
        // The order body carries the saved method under paymentMethodModel, with its id, its type
        // and a flag saying a saved method was used.
        JsonObject method = JsonParser.parseString(bodies.get(0)).getAsJsonObject().getAsJsonObject("paymentMethodModel");
        assertEquals("sp1", method.get("id").getAsString());
        assertEquals("WALLET", method.get("paymentType").getAsString());
        assertTrue(method.get("isSavedPaymentMethodUsed").getAsBoolean());
    }

    @Test
    public void theTopBackAsksDuringAnOrderAndNoOpensItsPayment() throws Exception {
        OtherPreferredOptionsActivity activity = launch(WALLET);
        View root = activity.findViewById(android.R.id.content);
        activity.findViewById(R.id.b_pay).performClick();
        // Top back during the order call leaves the screen open.
        activity.findViewById(R.id.ll_back).performClick();
        assertFalse(activity.isFinishing());
        // Once the overlay hides the order has arrived, and answering no then submits its wallet
        // payment and the screen finishes FAILED.
        waitUntil(() -> !shown(root, R.id.rl_progress_bar));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(activity::isFinishing);
        assertEquals("paytm", BaseRazorpay.SUBMITTED.get(0).getString("wallet"));
        assertEquals("FAILED", shadowOf(activity).getResultIntent().getStringExtra("MESSAGE"));
    }

    @Test
    public void paysWithAFirstSavedCardsTokenWithoutATap() throws Exception {
        // A saved card with no title, whose metaData tokenId is sent as token with method card.
        OtherPreferredOptionsActivity activity = launch("{\"id\":\"sp3\",\"paymentType\":\"CARD\",\"metaData\":{\"tokenId\":\"token_card_A\"}}");
        activity.findViewById(R.id.b_pay).performClick();
        waitUntil(activity::isFinishing);
        assertEquals("card", BaseRazorpay.SUBMITTED.get(0).getString("method"));
        assertEquals("token_card_A", BaseRazorpay.SUBMITTED.get(0).getString("token"));
    }

    @Test
    public void paysWithATappedSavedUpiApp() {
        OtherPreferredOptionsActivity activity = launch(WALLET);
        // Tapping row 1 picks the saved UPI app, and its packageName becomes the package of the
        // intent started for result.
        tapRow(activity.findViewById(R.id.recycler_view_preferred_options), 1);
        activity.findViewById(R.id.b_pay).performClick();
        ShadowActivity shadow = shadowOf(activity);
        waitUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult upi = shadow.getNextStartedActivityForResult();
        assertEquals("upi.phonepe", upi.intent.getPackage());
        // Even an OK result from the app finishes with code 7 and FAILED, since no payment was
        // approved.
        shadow.receiveResult(upi.intent, Activity.RESULT_OK, new Intent());
        waitUntil(activity::isFinishing);
        assertEquals(7, shadow.getResultCode());
        assertEquals("FAILED", shadow.getResultIntent().getStringExtra("MESSAGE"));
    }
}

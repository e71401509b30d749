package com.belmerel.payment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.belmerel.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

public class OtherUpiOptionsTest extends ScreenTestBase {

    @Test
    public void listsTheAppsAfterTheTopThreeAndPaysWithTheTappedOne() {
        installUpiApps("Amazon", "CRED", "Paytm", "Google Pay", "PhonePe");
        OtherUpiOptions activity = Robolectric.buildActivity(OtherUpiOptions.class, childIntent(OtherUpiOptions.class, 450)).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view_upi_options);
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("CRED", text(list.getChildAt(0), R.id.tv_upi_name));
        assertEquals("Amazon", text(list.getChildAt(1), R.id.tv_upi_name));

        tapRow(list, 1);
        activity.findViewById(R.id.b_pay).performClick();
        ShadowActivity shadow = shadowOf(activity);
        waitUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult upi = shadow.getNextStartedActivityForResult();
        assertEquals("upi.amazon", upi.intent.getPackage());
        shadow.receiveResult(upi.intent, Activity.RESULT_CANCELED, new Intent());
        waitUntil(activity::isFinishing);
        assertEquals(Arrays.asList("BACK_PRESS", "FAILED"), paymentEvents());
    }
}

package com.belmerel.payment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.belmerel.R;
import com.belmerel.models.PaymentInfoModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.razorpay.BaseRazorpay;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class OtherPayLaterOptionsTest extends ScreenTestBase {

    @Test
    public void paysLaterWithTheChosenProvidersCode() throws Exception {
        ArrayList<PaymentInfoModel.PaymentInfo> providers = new Gson().fromJson(
                "[{\"bankName\":\"Simpl\",\"bankCode\":\"simpl\"},{\"bankName\":\"LazyPay\",\"bankCode\":\"lazypay\"}]",
                new TypeToken<ArrayList<PaymentInfoModel.PaymentInfo>>() {}.getType());
        Bundle bundle = new Bundle();
        bundle.putSerializable("payLaterList", providers);
        Intent intent = childIntent(OtherPayLaterOptions.class, 450).putExtra("BUNDLE", bundle);
        OtherPayLaterOptions activity = Robolectric.buildActivity(OtherPayLaterOptions.class, intent).setup().get();

        tapRow(activity.findViewById(R.id.recycler_view_pay_later_options), 1);
        activity.findViewById(R.id.b_pay).performClick();
        waitUntil(activity::isFinishing);
        assertEquals("paylater", BaseRazorpay.SUBMITTED.get(0).getString("method"));
        assertEquals("lazypay", BaseRazorpay.SUBMITTED.get(0).getString("provider"));
        assertEquals(6, shadowOf(activity).getResultCode());
        assertEquals("FAILED", shadowOf(activity).getResultIntent().getStringExtra("MESSAGE"));
    }
}

/*
 * Checks that RestController.handleResponse delivers a success, a server error and a network
 * failure to a RetrofitCallback on the main thread. Each answer is recorded as a string that
 * starts with whether it arrived on the main looper. The test waits for each answer before making
 * the next call, so their order is fixed.
 */
package com.belmerel.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.belmerel.models.CartModel;
import com.belmerel.models.PaymentInfoModel;
import com.belmerel.payment.ScreenTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class RestControllerTest extends ScreenTestBase {
    /**
     * Filled by the callbacks and read by waitUntil and by the final assertion.
     */
    private final List<String> answers = new ArrayList<>();

    /** Records each answer with whether it came on the main thread. */
    private <T> RetrofitCallback<T> recorder() {
        return new RetrofitCallback<T>(RuntimeEnvironment.getApplication()) {
            @Override
            public void onSuccess(T success) {
                // A PaymentInfoModel is recorded as its wallet count, so the supported-methods
                // answer reads as success 3.
                answers.add(onMain() + " success " + (success instanceof PaymentInfoModel ? ((PaymentInfoModel) success).getWallets().size() : success));
            }

            @Override
            public void onError(String errorCode) {
                answers.add(onMain() + " error " + errorCode);
            }

            @Override
            public void onFailure(Throwable failure) {
                answers.add(onMain() + " failure");
            }
        };
    }

    private static boolean onMain() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @Test
    public void answersSuccessErrorAndFailureOnTheMainThread() {
        RestController rest = RestController.getInstance(RuntimeEnvironment.getApplication());
        rest.handleResponse(rest.getApiService().getSupportedPaymentMethods(), recorder());
        waitUntil(() -> answers.size() == 1);
        // The expected error 401 shows that the test server answers this order call with that
        // code.
        rest.handleResponse(rest.getApiService().createCodOrder("System", "System123", "en", null, null, null, new CartModel()), recorder());
        waitUntil(() -> answers.size() == 2);
        // With the mock server stopped, the next call cannot connect and ends in onFailure.
        server.stop();
        rest.handleResponse(rest.getApiService().getSupportedPaymentMethods(), recorder());
        waitUntil(() -> answers.size() == 3);
        assertEquals(List.of("true success 3", "true error 401", "true failure"), answers);
    }
}

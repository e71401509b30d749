package utils;

import static org.junit.Assert.assertNotNull;

import com.clevertap.android.sdk.CleverTapAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CleverTapUtilsTest {

    @Test
    public void pushesEventsWithAndWithoutProperties() {
        HashMap<String, Object> props = new HashMap<>();
        props.put("payment_method", "cod");
        CleverTapUtils.sendEvent("PROCEED_TO_PAY", props, RuntimeEnvironment.getApplication());
        CleverTapUtils.sendEvent("PAYMENT_SCREEN", null, RuntimeEnvironment.getApplication());
        assertNotNull(CleverTapAPI.getDefaultInstance(RuntimeEnvironment.getApplication()));
    }
}

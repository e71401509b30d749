package utils;

import com.belmerel.payment.ScreenTestBase;
import com.clevertap.android.sdk.CleverTapAPI;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

public class CleverTapUtilsTest extends ScreenTestBase {

    @Test
    public void pushesEventsWithAndWithoutProperties() {
        HashMap<String, Object> props = new HashMap<>();
        props.put("payment_method", "cod");
        // names no screen sends, since the SDK's instance and its event log outlive each test
        CleverTapUtils.sendEvent("TEST_WITH_PROPS", props, RuntimeEnvironment.getApplication());
        CleverTapUtils.sendEvent("TEST_WITHOUT_PROPS", null, RuntimeEnvironment.getApplication());
        CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(RuntimeEnvironment.getApplication());
        // the SDK records each pushed event on its own background queue
        waitUntil(() -> cleverTap.getUserEventLogCount("TEST_WITH_PROPS") == 1 && cleverTap.getUserEventLogCount("TEST_WITHOUT_PROPS") == 1);
    }
}

/*
 * Checks that CommonUtils.sortUpiBasedOnRank keeps only apps with a known rank and orders them by
 * that rank. The ranked helper wraps each name as an app with package upi.<name> and a blank icon,
 * then flattens the result to name:rank:package strings so whole lists can be compared.
 */
package utils;

import static org.junit.Assert.assertEquals;

import com.belmerel.models.UpiDetails;
import com.razorpay.ApplicationDetails;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommonUtilsTest {

    private static List<String> ranked(String... names) {
        List<ApplicationDetails> apps = new ArrayList<>();
        for (String name : names) apps.add(new ApplicationDetails(name, "upi." + name, ""));
        List<String> out = new ArrayList<>();
        for (UpiDetails details : CommonUtils.sortUpiBasedOnRank(apps)) out.add(details.getAppName() + ":" + details.getRank() + ":" + details.getPackageName());
        return out;
    }

    @Test
    public void keepsRankedAppsInRankOrderForFewAndManyApps() {
        // Names are expected to match in exact case: lowercase phonepe and BHIM get no entry, so
        // only PhonePe and CRED remain.
        assertEquals(List.of("PhonePe:1:upi.PhonePe", "CRED:5:upi.CRED"), ranked("CRED", "phonepe", "PhonePe", "BHIM"));
        assertEquals(List.of("PhonePe:1:upi.PhonePe", "Google Pay:2:upi.Google Pay", "Paytm:4:upi.Paytm", "Airtel:11:upi.Airtel"),
                ranked("Airtel", "Paytm", "Some Bank", "Google Pay", "PhonePe"));
        assertEquals(Collections.emptyList(), ranked());
    }
}

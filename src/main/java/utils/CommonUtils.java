/*
 * Converts the Razorpay ApplicationDetails list into UpiDetails for only those apps whose name is
 * in a fixed rank table, then orders them by ascending rank. Apps whose names are missing from the
 * table are dropped. The result is a new list, which may be empty.
 */
package utils;

import com.belmerel.models.UpiDetails;
import com.google.android.gms.common.util.CollectionUtils;
import com.razorpay.ApplicationDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonUtils {
    public static List<UpiDetails> sortUpiBasedOnRank(List<ApplicationDetails> appDetails){
        // Names must match these keys exactly, including case. A lower number sorts earlier, and
        // "Google Pay" and "GPay" have separate ranks.
        Map<String,Integer> upiRankMap = new HashMap<>();
        upiRankMap.put("PhonePe", 1);
        upiRankMap.put("Google Pay",2);
        upiRankMap.put("GPay",3);
        upiRankMap.put("Paytm",4);
        upiRankMap.put("CRED",5);
        upiRankMap.put("Amazon",6);
        upiRankMap.put("ICICI Imobile",7);
        upiRankMap.put("WhatsApp",8);
        upiRankMap.put("WhatsApp Business",9);
        upiRankMap.put("Mobikwik",10);
        upiRankMap.put("Airtel",11);
        List<UpiDetails> upiDetails = new ArrayList<>();
        // Non-empty lists of more than four apps take this branch and all others take the else
        // branch. Both copy the name, icon and package and set the rank the same way.
        if(!CollectionUtils.isEmpty(appDetails) && appDetails.size() > 4) {
            for (ApplicationDetails app : appDetails) {
                if (upiRankMap.containsKey(app.getAppName())) {
                    UpiDetails details = new UpiDetails();
                    details.setAppName(app.getAppName());
                    details.setIconBase64(app.getIconBase64());
                    details.setPackageName(app.getPackageName());
                    details.setRank(upiRankMap.get(app.getAppName()));
                    upiDetails.add(details);
                }
            }
            // Example: an input of Paytm, Foo, PhonePe yields PhonePe (rank 1) then Paytm (rank
            // 4), and Foo is removed.
            Collections.sort(upiDetails, (u1, u2) -> u1.getRank().compareTo(u2.getRank()));
        }else{
            for(ApplicationDetails app : appDetails){
                if(upiRankMap.containsKey(app.getAppName())){
                    UpiDetails details = new UpiDetails();
                    details.setAppName(app.getAppName());
                    details.setIconBase64(app.getIconBase64());
                    details.setPackageName(app.getPackageName());
                    details.setRank(upiRankMap.get(app.getAppName()));
                    upiDetails.add(details);
                }
            }
            Collections.sort(upiDetails, (u1, u2) -> u1.getRank().compareTo(u2.getRank()));
        }
        return upiDetails;
    }
}

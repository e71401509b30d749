/*
 * Stand-in callback type for BaseRazorpay.getAppsWhichSupportUpi: receives the UPI apps found.
 */
package com.razorpay;

import java.util.List;

public interface UpiAppsCallback {
    void onReceive(List<ApplicationDetails> apps);
}

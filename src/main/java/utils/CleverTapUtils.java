/*
 * Pushes a named event to the default CleverTap instance, attaching the property map only when one
 * is given.
 */
package utils;

import android.content.Context;

import com.clevertap.android.sdk.CleverTapAPI;

import java.util.HashMap;

public class CleverTapUtils {

    public static void sendEvent(String eventName, HashMap<String,Object> props, Context context){
        // The application context is used for the lookup, so any Context, such as an Activity, can
        // be passed in.
        CleverTapAPI cleverTapDefaultInstance = CleverTapAPI.getDefaultInstance(context.getApplicationContext());
        if(props == null){
            cleverTapDefaultInstance.pushEvent(eventName);
        } else {
            cleverTapDefaultInstance.pushEvent(eventName, props);
        }
    }

}

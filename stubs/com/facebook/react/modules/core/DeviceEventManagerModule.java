/*
 * Stand-in for React Native's DeviceEventManagerModule. Its emitter does the JavaScript side's
 * part: it keeps every event emitted (name and data), in order, and logs it.
 */
package com.facebook.react.modules.core;

import android.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeviceEventManagerModule {

    public static class RCTDeviceEventEmitter {
        /** Every event emitted so far, oldest first: the event's name and its data. */
        public static final List<Map.Entry<String, Object>> EMITTED = new ArrayList<>();

        public void emit(String eventName, Object data) {
            Log.i("RCTDeviceEventEmitter", eventName + " " + data);
            EMITTED.add(new AbstractMap.SimpleEntry<>(eventName, data));
        }
    }
}

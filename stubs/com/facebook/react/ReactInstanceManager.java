/*
 * Stand-in for React Native's ReactInstanceManager: the JavaScript side counts as loaded, so a
 * React context is always current.
 */
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.ReactContext;

public class ReactInstanceManager {
    private final ReactContext currentReactContext;

    ReactInstanceManager(Application application) {
        currentReactContext = new ReactContext(application);
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }
}

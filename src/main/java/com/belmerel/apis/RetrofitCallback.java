package com.belmerel.apis;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

/**
 * What a screen does with the answer of one call. It wraps the screen's Context, so a screen's
 * subclass can show toasts and read resources from inside the callback.
 */
public abstract class RetrofitCallback<T> extends ContextWrapper {
    private static final String TAG = RetrofitCallback.class.getName();

    public RetrofitCallback(Context context) {
        super(context);
    }

    /** A 2xx answer with its body. */
    public abstract void onSuccess(T success);

    /** Any other status, as its code, e.g. "401". */
    public void onError(String errorCode) {
        Log.e(TAG, "onError: " + errorCode);
    }

    /** No answer: the request could not be made or read. */
    public void onFailure(Throwable failure) {
        Log.e(TAG, "onFailure: " + failure);
    }
}

package com.belmerel.apis;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belmerel.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit client of the app. Its base URL is the api_base_url setting; the system
 * property of the same name overrides it.
 */
public class RestController {
    private static RestController instance;
    private final ApiService apiService;

    private RestController(Context context) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("api_base_url", context.getString(R.string.api_base_url)))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainThread::post)
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    public static synchronized RestController getInstance(Context context) {
        if (instance == null) {
            instance = new RestController(context.getApplicationContext());
        }
        return instance;
    }

    public ApiService getApiService() {
        return apiService;
    }

    /**
     * Sends the call and answers on the main thread: a 2xx status gives onSuccess with the body,
     * any other status onError with the code, no answer at all onFailure.
     */
    public <T> void handleResponse(Call<T> call, RetrofitCallback<T> callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.isSuccessful()) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError(String.valueOf(response.code()));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                callback.onFailure(t);
            }
        });
    }
}

/*
 * Shared Robolectric base for the screen tests and the screen example. Before each test it clears
 * the recorded device events and Razorpay submissions and starts ShopApiServer on the app's API
 * address with stubs/shop-data.json; after each test it stops that server and any replacement.
 * Helpers let a test replace the shop with a server answering one status, register UPI handlers,
 * pump the main looper until a condition holds, read select_payment events, and build cart JSON
 * and child-screen intents. Server replies arrive on other threads, so a test must call waitUntil
 * or tapRow before asserting on anything a reply changes.
 */
package com.belmerel.payment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmerel.R;
import com.belmerel.models.CartModel;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.google.gson.Gson;
import com.razorpay.BaseRazorpay;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import shopapi.ShopApiServer;

/**
 * What every screen test and the screen example share: the stand-in shop server on the app's API
 * address, UPI apps on the device, and waiting for answers on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
    protected ShopApiServer server;
    /**
     * Kept so answerEveryCallWith can bind its replacement server to the same port.
     */
    private String baseUrl;
    /**
     * Stays null unless answerEveryCallWith ran, which is why stopServer checks it.
     */
    private HttpServer failingServer;

    @Before
    public void startServer() throws Exception {
        // These recording lists are static and outlive each test, so clearing them lets
        // paymentEvents and SUBMITTED.get(0) see only this test's calls.
        RCTDeviceEventEmitter.EMITTED.clear();
        BaseRazorpay.SUBMITTED.clear();
        Context context = RuntimeEnvironment.getApplication();
        // A -Dapi_base_url property overrides the address from the app's string resource.
        baseUrl = System.getProperty("api_base_url", context.getString(R.string.api_base_url));
        server = ShopApiServer.start(baseUrl, "stubs/shop-data.json");
    }

    @After
    public void stopServer() {
        server.stop();
        if (failingServer != null) failingServer.stop(0);
    }

    /** Puts a server that answers every call with this status in the shop's place; its list keeps each request body. */
    protected List<String> answerEveryCallWith(int status) throws IOException {
        // The shop server is stopped first to free its port; binding the same port while it still
        // listens would throw.
        server.stop();
        List<String> bodies = new CopyOnWriteArrayList<>();
        // A backlog of 0 asks for the system default.
        failingServer = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(baseUrl).getPort()), 0);
        failingServer.createContext("/", exchange -> {
            // The handler runs on the server's thread while the test reads on the main thread,
            // hence the copy-on-write list; the body is read before replying.
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        failingServer.start();
        return bodies;
    }

    /** Installs apps that handle upi://pay, under the given names. */
    protected static void installUpiApps(String... names) {
        Context context = RuntimeEnvironment.getApplication();
        for (String name : names) {
            ResolveInfo info = new ResolveInfo();
            info.nonLocalizedLabel = name;
            info.activityInfo = new ActivityInfo();
            // A name like "Some App" gives package upi.someapp and activity
            // upi.someapp.PayActivity.
            info.activityInfo.packageName = "upi." + name.toLowerCase().replace(" ", "");
            info.activityInfo.name = info.activityInfo.packageName + ".PayActivity";
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = info.activityInfo.packageName;
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay")), info);
        }
    }

    /** Runs the main thread until the condition holds; the server answers on other threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        // The 10 second deadline turns a condition that never holds into a test failure.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // idleFor advances the paused main looper by 10 ms and runs the tasks that come due;
            // the sleep gives server threads real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle runs even when the condition held at once, so waitUntil(() -> true) just
        // drains main-thread work due within 10 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** The payment_methods of every select_payment event, oldest first. */
    protected static List<String> paymentEvents() {
        List<String> modes = new ArrayList<>();
        // Events are read in the order they were recorded; entries with any other key are skipped
        // and select_payment values are cast to WritableMap.
        for (Map.Entry<String, Object> event : RCTDeviceEventEmitter.EMITTED) {
            if (event.getKey().equals("select_payment")) modes.add(((WritableMap) event.getValue()).getString("payment_methods"));
        }
        return modes;
    }

    /** A cart whose total is the sum of its items unless total says otherwise. */
    protected static String cart(long total, String jwt) {
        // The items sum to 100 × 2 + 250 × 1 = 450, so cart(450, ...) agrees with its items while
        // any other total overrides them; a null jwt becomes the JSON literal null, otherwise it
        // is quoted without escaping.
        return "{\"totalAmount\":" + total + ",\"lang\":\"en\",\"userPhone\":\"9999999999\",\"jwtToken\":" + (jwt == null ? "null" : "\"" + jwt + "\"")
                + ",\"cartItems\":[{\"productId\":\"p1\",\"price\":100,\"quantity\":2},{\"productId\":\"p2\",\"price\":" + 250 + ",\"quantity\":1}]}";
    }

    /** The extras PaymentActivity hands to the screens it opens, for a cart of the given total. */
    protected static Intent childIntent(Class<?> screen, long total) {
        // The cart inside always carries the token jwt-1, and amount is put as a long matching
        // total.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("amount", total).putExtra("userPhone", "9999999999")
                .putExtra("lang", "en").putExtra("cartModel", new Gson().fromJson(cart(total, "jwt-1"), CartModel.class));
    }

    protected static void tapRow(RecyclerView list, int position) {
        // The row may not be laid out yet, so the click waits until its view holder exists, then
        // the final wait drains what the click posted.
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        waitUntil(() -> true);
    }

    protected static String text(View root, int id) {
        // The id must name a TextView under root, or the cast or the null lookup fails.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static boolean shown(View root, int id) {
        // Only VISIBLE counts, so INVISIBLE and GONE both give false; the visibility of ancestors
        // is not checked.
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }
}

/*
 * Opens one screen of com.belmerel.payment under Robolectric and prints what it shows, with the
 * screen and its extras picked by the screen and intent system properties. The JSON object in the
 * intent file becomes Intent extras through putExtra, and the activity is then set up with that
 * intent. Each view named in the tap property is clicked in order, and settle runs after setup and
 * after every tap so that server replies on other threads can reach the main thread. It then
 * prints the shown texts, the select_payment events and any finished result, and draws the window
 * into a PNG; the base class starts and stops the shop server around run.
 */
package com.belmerel.payment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmerel.models.CartModel;
import com.belmerel.models.PaymentInfoModel;
import com.belmerel.models.SavedPaymentMethodModel;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Map;

/**
 * The start command (README): opens one screen the way its caller does, with the extras of an
 * intent file, against the stand-in server, and shows what a user would see. Not named like a
 * test, so `mvn test` leaves it out; `-Dtest=ScreenExample` runs it.
 *   -Dscreen=PaymentActivity  the screen's class in com.belmerel.payment
 *   -Dintent=examples/PaymentActivity.json  its extras
 *   -Dtap=ll_cod,b_pay  views to tap in order, by id; list#2 taps row 2 of a list
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenExample extends ScreenTestBase {
    /**
     * One Gson instance serves every conversion of a JSON extra to a model object.
     */
    private static final Gson GSON = new Gson();

    @Test
    public void run() throws Exception {
        String screen = System.getProperty("screen", "PaymentActivity");
        // The intent file defaults to examples/<screen>.json, so -Dscreen=X alone reads
        // examples/X.json.
        String intentFile = System.getProperty("intent", "examples/" + screen + ".json");
        installUpiApps("PhonePe", "Google Pay", "Paytm", "CRED", "Amazon");
        // Class.forName throws ClassNotFoundException for an unknown screen name, and asSubclass
        // throws ClassCastException if the class is not an Activity.
        Class<? extends Activity> screenClass = Class.forName("com.belmerel.payment." + screen).asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screenClass);
        // The file must hold a JSON object at the top level, or getAsJsonObject throws.
        JsonObject extras = JsonParser.parseString(Files.readString(Paths.get(intentFile))).getAsJsonObject();
        for (Map.Entry<String, JsonElement> extra : extras.entrySet()) putExtra(intent, extra.getKey(), extra.getValue());
        Activity activity = Robolectric.buildActivity(screenClass, intent).setup().get();
        settle();
        // Without -Dtap the default empty string splits into one empty entry, which the isEmpty
        // check skips, so no view is tapped.
        for (String tap : System.getProperty("tap", "").split(",")) {
            if (tap.isEmpty()) continue;
            // "list#2" splits into ["list", "2"] and taps row 2; "b_pay" stays a single entry and
            // is clicked directly.
            String[] idAndRow = tap.split("#");
            // The id name is resolved at run time within the app's own package.
            View view = activity.findViewById(activity.getResources().getIdentifier(idAndRow[0], "id", activity.getPackageName()));
            System.out.println("> tap " + tap);
            // A row tap needs the view to be a RecyclerView, and tapRow waits until that row is
            // bound before clicking it.
            if (idAndRow.length > 1) tapRow((RecyclerView) view, Integer.parseInt(idAndRow[1]));
            else view.performClick();
            settle();
        }

        System.out.println("== " + screen + (activity.isFinishing() ? " (finished)" : ""));
        printTexts(activity.getWindow().getDecorView(), "  ");
        System.out.println("== select_payment events: " + paymentEvents());
        // The result line is printed only when the screen is finishing and has set a result
        // intent.
        if (activity.isFinishing() && shadowOf(activity).getResultIntent() != null) {
            System.out.println("== result " + shadowOf(activity).getResultCode() + ": MESSAGE " + shadowOf(activity).getResultIntent().getStringExtra("MESSAGE"));
        }
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; native graphics mode lets draw paint
        // real pixels into it.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File png = new File("target/screenshots/" + screen + ".png");
        // mkdirs creates target/screenshots on the first run, and each run overwrites the PNG
        // named after its screen.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot " + png);
    }

    /** Extras as the callers put them: the cart as JSON text or as a CartModel, lists in BUNDLE. */
    private static void putExtra(Intent intent, String key, JsonElement value) {
        // payment_data is handed over as the compact JSON text of its value, not as a parsed
        // object.
        if (key.equals("payment_data")) {
            intent.putExtra(key, value.toString());
        } else if (key.equals("cartModel")) {
            intent.putExtra(key, GSON.fromJson(value, CartModel.class));
        } else if (key.equals("BUNDLE")) {
            // Only the payLaterList and preferredList keys of the BUNDLE object are read; any
            // others are dropped.
            Bundle bundle = new Bundle();
            JsonObject lists = value.getAsJsonObject();
            if (lists.has("payLaterList")) {
                // The TypeToken keeps the element type, so Gson builds PaymentInfo objects instead
                // of generic maps.
                bundle.putSerializable("payLaterList", GSON.<ArrayList<PaymentInfoModel.PaymentInfo>>fromJson(lists.get("payLaterList"),
                        new TypeToken<ArrayList<PaymentInfoModel.PaymentInfo>>() {}.getType()));
            }
            if (lists.has("preferredList")) {
                bundle.putSerializable("preferredList", GSON.<ArrayList<SavedPaymentMethodModel>>fromJson(lists.get("preferredList"),
                        new TypeToken<ArrayList<SavedPaymentMethodModel>>() {}.getType()));
            }
            intent.putExtra(key, bundle);
        } else if (value.getAsJsonPrimitive().isNumber()) {
            intent.putExtra(key, value.getAsLong());
        } else {
            // Strings and booleans land here, so true is put as the string "true".
            intent.putExtra(key, value.getAsString());
        }
    }

    /** Lets the server's answers arrive and the main thread run them. */
    private static void settle() {
        // Waits a fixed 1.5 seconds instead of a condition, well under the 10 second limit in
        // waitUntil, so it never fails.
        long end = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /**
     * Walks the tree depth first with the same indent at every level, so output is a flat list; a
     * view that is not shown hides its whole subtree.
     */
    private static void printTexts(View view, String indent) {
        if (!view.isShown()) return;
        // EditText is checked first because it is also a TextView; it prints its text in brackets,
        // or its hint when empty, which prints as null if no hint is set.
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            System.out.println(indent + "[" + (field.getText().length() > 0 ? field.getText() : field.getHint()) + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
